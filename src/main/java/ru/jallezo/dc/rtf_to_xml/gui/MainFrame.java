/*
 * Builds the main window from the converter's context and an OptionsManager that keeps options and
 * recent lists. The manager is filled first; its stored values then select the plug-in, format,
 * log level and template box. Buttons and combo boxes send their action commands to
 * actionPerformed, which opens dialogs or calls convert. convert and exit both copy the controls
 * back into the manager through passOptions. convert then hands the work to the StartDialog, and
 * exit saves the options before quitting.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.objects.FileList;
import ru.jallezo.dc.core.objects.OptionsManager;
import ru.jallezo.dc.core.objects.OutputPlugin;
import ru.jallezo.dc.core.swing.FileChooserFilter;
import ru.jallezo.dc.core.swing.JService;
import ru.jallezo.dc.core.swing.SmartFileChooser;
import ru.jallezo.dc.rtf_to_xml.RTF_TO_XMLContext;

/**
 * The main window: the input file and the output folder with their recent lists, the output
 * plug-in and its format, prepare-template and the log level. Its buttons open the dialogs, and
 * the options are saved on exit.
 */
public class MainFrame extends JFrame implements ActionListener {

	private OptionsManager manager;
	/**
	 * Recent input files and output folders, handed to the manager with the options.
	 */
	private FileList inputs = new FileList("input-file.", 10, false);
	private FileList outputs = new FileList("output-dir.", 10, true);
	JComboBox input = new JComboBox(), output = new JComboBox(), plugin, format = new JComboBox();
	/**
	 * The six levels that RTF_TO_XMLContext.newLogger understands.
	 */
	private JComboBox logLevel = new JComboBox(new String[] {"0", "1", "2", "3", "4", "5"});
	JCheckBox template;
	private String pluginDir, pluginExtension;
	private FileChooserFilter filter = new FileChooserFilter("*.rtf", "RTF documents");
	private StartDialog log;
	private BatchFileDialog batch;

	public MainFrame() {
		super("RTF TO XML");
		RTF_TO_XMLContext context = RTF_TO_XMLContext.prepareContext(System.out);
		// The first names are context options the manager keeps; the second are this window's own
		// settings, such as the last input folder.
		manager = new OptionsManager(context, new String[] {"batch-logging", "log-name", "encoding",
				"xml-indent", "xml-line-width", "font-substitution", "fo-file-extension",
				"fo-template-extension", "fo-data-extension", "prepare-template", "output-plugin",
				"output-format"},
			new String[] {"input_dir", "log-level", "recourse", "skip-existing-files", "stop-on-error"},
			new FileList[] {inputs, outputs});
		// A missing plug-in folder gives an empty list of plug-ins.
		pluginDir = IOService.findFile(context.homePath(), context.getOption("plugin-path"));
		// Plug-in files are found by name plus this extension in pluginDir.
		pluginExtension = context.pluginExtension();
		// Runs each conversion; see convert.
		log = new StartDialog(this);
		batch = new BatchFileDialog(this, "Batch Conversion", new FileChooserFilter[] {filter}, "Convert", manager);

		// Both grids have four rows, so each label lines up with its field.
		JPanel labels = new JPanel(new GridLayout(4, 1, 0, 4));
		JPanel fields = new JPanel(new GridLayout(4, 1, 0, 4));
		input.setEditable(true);
		output.setEditable(true);
		// The lists are shown before the rows are built.
		fill(input, inputs);
		fill(output, outputs);
		addRow(labels, fields, "Input file", input, "browse-input");
		addRow(labels, fields, "Output folder", output, "browse-output");
		plugin = new JComboBox(OutputPlugin.getPluginsNames(pluginDir, pluginExtension));
		// The empty first item stands for no plug-in, the stored default.
		plugin.insertItemAt("", 0);
		plugin.setSelectedItem(manager.getOption("output-plugin", ""));
		// Formats are filled before the listener is added, so this selection fires no action.
		showFormats();
		plugin.setActionCommand("plugin");
		plugin.addActionListener(this);
		Box box = addRow(labels, fields, "Output plug-in", plugin, null);
		box.add(new JLabel(" Format "));
		box.add(format);
		// Level 1 is the default.
		logLevel.setSelectedItem(manager.getOption("log-level", "1"));
		// Keeps the box from stretching across the row.
		logLevel.setMaximumSize(logLevel.getPreferredSize());
		box = addRow(labels, fields, "Log level", logLevel, null);
		box.add(Box.createHorizontalStrut(20));
		template = JService.addCheckBox(box, "Prepare template", "template", null, true, false);
		template.setSelected(manager.isTrue("prepare-template"));
		box.add(Box.createHorizontalGlue());

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		JService.addButton(buttons, "Convert", "convert", this, true, false);
		JService.addButton(buttons, "Batch...", "batch", this, true, false);
		JService.addButton(buttons, "Options...", "options", this, true, false);
		JService.addButton(buttons, "About...", "about", this, true, false);
		JService.addButton(buttons, "Exit", "exit", this, true, false);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(8, 0));
		((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
		contentPane.add(labels, BorderLayout.WEST);
		contentPane.add(fields, BorderLayout.CENTER);
		contentPane.add(buttons, BorderLayout.SOUTH);
		setSize(560, 200);
		setLocationRelativeTo(null);
		// Closing the window goes through exit, so the options are saved.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}

	public static void main(String[] args) {
		MainFrame frame = new MainFrame();
		// The evaluation notice comes first; its Exit quits.
		new EvalDialog(frame).show();
		frame.show();
	}

	/**
	 * Returns the row's box so callers can append more controls after the field.
	 */
	private Box addRow(JPanel labels, JPanel fields, String label, JComponent field, String command) {
		labels.add(new JLabel(label));
		Box box = Box.createHorizontalBox();
		box.add(field);
		if (command != null) {
			JService.addButton(box, "Browse", command, this, true, false);
		}
		fields.add(box);
		return box;
	}

	private static void fill(JComboBox box, FileList list) {
		// A fresh model shows the list's current order.
		box.setModel(new DefaultComboBoxModel(list.items()));
	}

	/**
	 * Lists the formats of the chosen plug-in and selects the stored output-format among them.
	 */
	private void showFormats() {
		format.removeAllItems();
		String name = (String) plugin.getSelectedItem();
		// No plug-in, or one whose file cannot be loaded, leaves the format list empty.
		OutputPlugin p = name.length() == 0 ? null : OutputPlugin.load(IOService.findFile(pluginDir, name + pluginExtension));
		ArrayList formats = p == null ? null : p.getOutputFormats();
		for (int i = 0; formats != null && i < formats.size(); i++) {
			FormatListItem item = new FormatListItem((String) formats.get(i), null);
			format.addItem(item);
			// When nothing matches, the combo box keeps the first added format selected.
			if (item.getFormat().equals(manager.getOption("output-format"))) {
				format.setSelectedItem(item);
			}
		}
	}

	private void passOptions() {
		// Null when the plug-in has no formats, stored as "".
		FormatListItem item = (FormatListItem) format.getSelectedItem();
		manager.setOption("prepare-template", template.isSelected() ? "true" : "false");
		manager.setOption("output-plugin", (String) plugin.getSelectedItem());
		manager.setOption("output-format", item == null ? "" : item.getFormat());
		manager.setOption("log-level", (String) logLevel.getSelectedItem());
	}

	/**
	 * The input and the output folder go to the front of their lists, and stay there once they
	 * are found to exist after the conversion.
	 */
	private void convert(String path, boolean batchSelected) {
		// The editor text is read so a typed folder counts, not only a list item.
		String dir = ((String) output.getEditor().getItem()).trim();
		passOptions();
		// Browse dialogs start in the folder of the last input.
		manager.setOption("input_dir", new File(path).getAbsoluteFile().getParent());
		if (!batchSelected) {
			// Batch selections are not added to the input list.
			inputs.selectItem(path);
		}
		if (dir.length() != 0) {
			outputs.selectItem(dir);
		}
		// An empty folder field is passed as null.
		log.convert(path, manager, batchSelected, dir.length() == 0 ? null : dir);
		inputs.setSelectionPermanent();
		outputs.setSelectionPermanent();
		// Refilled so the new order of the lists is shown.
		fill(input, inputs);
		fill(output, outputs);
		output.setSelectedItem(dir); // an emptied field stays empty
	}

	private void exit() {
		passOptions();
		manager.saveOptions();
		// Exits only after the options are saved.
		System.exit(0);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		String path;
		if (command.equals("browse-input")) {
			// Opens in the last input folder, filtered to RTF files.
			path = SmartFileChooser.selectPath(this, manager.getOption("input_dir"), "Select RTF file", "Select", filter, true, true);
			if (path != null) {
				input.setSelectedItem(path);
			}
		} else if (command.equals("browse-output")) {
			// The output folder dialog also starts from the last input folder and has no filter.
			path = SmartFileChooser.selectPath(this, manager.getOption("input_dir"), "Select output folder", "Select", null, false, false);
			if (path != null) {
				output.setSelectedItem(path);
			}
		} else if (command.equals("plugin")) {
			showFormats();
		} else if (command.equals("convert")) {
			convert(((String) input.getEditor().getItem()).trim(), false);
		} else if (command.equals("batch")) {
			// Null means the user picked nothing, so no conversion runs.
			path = batch.selectFiles(manager.getOption("input_dir", ""));
			if (path != null) {
				convert(path, true);
			}
		} else if (command.equals("options")) {
			// The dialog gets the template box's current state, not the stored option.
			new OptionsDialog(this, template.isSelected(), manager).show();
		} else if (command.equals("about")) {
			new AboutDialog(this).show();
		} else if (command.equals("exit")) {
			exit();
		}
	}
}

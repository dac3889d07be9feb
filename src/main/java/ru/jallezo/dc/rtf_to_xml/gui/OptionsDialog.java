/*
 * Modal dialog that edits the converter's stored output options through an OptionsManager. Each
 * text field is loaded from its option name, with an empty string when the option is missing. OK
 * writes all fields back and saves. Cancel, or closing the window, reloads the fields from the
 * manager, so unsaved edits are dropped before the dialog hides. The font substitution path can't
 * be typed in: Browse picks an XML file and Default clears it. When templates are disabled, the
 * template and data extension fields are locked, but OK still writes back their loaded values.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.jallezo.dc.core.objects.OptionsManager;
import ru.jallezo.dc.core.swing.FileChooserFilter;
import ru.jallezo.dc.core.swing.JService;
import ru.jallezo.dc.core.swing.SmartFileChooser;

/**
 * Acts as the listener for all four buttons; the command strings given to JService.addButton are
 * the ones actionPerformed compares.
 */
public class OptionsDialog extends JDialog implements ActionListener {

	private MainFrame frame;
	private OptionsManager manager;
	private JTextField foFileExtension = new JTextField("", 10);
	private JTextField foTemplateExtension = new JTextField("", 10);
	private JTextField foDataExtension = new JTextField("", 10);
	private JTextField xmlIndent = new JTextField("", 10);
	private JTextField xmlLineWidth = new JTextField("", 10);
	private JTextField encoding = new JTextField("",10);
	private JTextField fontSubstitution = new JTextField("",20);

	/**
	 * Fields are filled before the panels are built, and a window close is routed to cancel so it
	 * acts like the Cancel button.
	 */
	public OptionsDialog(MainFrame owner, boolean templatesEnabled, OptionsManager manager) {
		super(owner, "RTF TO XML Configuration Options", true);
		this.manager = manager;
		frame = owner;
		setOptions();
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout() );
		contentPane.add(createFontSubstitution(), BorderLayout.NORTH);
		contentPane.add(createOutputProperties(templatesEnabled), BorderLayout.CENTER);
		contentPane.add(createQuitButtons(), BorderLayout.SOUTH);
		setSize(380, 300);
		setResizable(false);
		setLocationRelativeTo(owner);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}
	
	public void setOptions() {
		setTextField(fontSubstitution, "font-substitution");
		setTextField(foFileExtension, "fo-file-extension");
		setTextField(foTemplateExtension, "fo-template-extension");
		setTextField(foDataExtension, "fo-data-extension");
		setTextField(xmlIndent, "xml-indent");
		setTextField(xmlLineWidth, "xml-line-width");
		setTextField(encoding, "encoding");
	}
	
	private final void setTextField(JTextField txt, String name) {
		// An option absent from the manager shows as an empty field.
		txt.setText(manager.getOption(name,""));
	}
	
	private JComponent createFontSubstitution() {
		// Not editable, so the path changes only through Browse or Default; the dialog background
		// makes it look inactive.
		fontSubstitution.setEditable(false);
		fontSubstitution.setBackground(this.getBackground());
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createTitledBorder("Font substitution file"));
		Box hbox = Box.createHorizontalBox();
		hbox.add(fontSubstitution);
		hbox.add( Box.createHorizontalStrut(2) );
		JService.addButton(hbox, "Browse", "browse", this, true, false);
		JService.addButton(hbox, "Default", "default", this, true, false);
		panel.add(hbox);
		panel.add(Box.createVerticalStrut(3));
		return panel;
	}

	private JComponent createOutputProperties(boolean templatesEnabled) {
		// Locked fields keep their loaded text, which close still writes back unchanged.
		if( !templatesEnabled ) {
			Color disabled = this.getBackground();
			foTemplateExtension.setEditable(false);
			foTemplateExtension.setBackground(disabled);
			foDataExtension.setEditable(false);
			foDataExtension.setBackground(disabled);
		}
		// Six rows of label and field pairs in two columns, with 3 pixels between rows.
		JPanel panel = new JPanel(new GridLayout(6, 2, 0, 3));
		panel.setBorder( BorderFactory.createTitledBorder("XML output properties") );
		panel.add( new JLabel("fo-file-extension") );
		panel.add(foFileExtension);
		JLabel label = new JLabel("fo-template-extension");
		label.setEnabled(templatesEnabled);
		panel.add(label);
		panel.add(foTemplateExtension);
		label = new JLabel("fo-data-extension");
		label.setEnabled(templatesEnabled);
		panel.add(label);
		panel.add(foDataExtension);
		panel.add( new JLabel("xml-indent") );
		panel.add(xmlIndent);
		panel.add( new JLabel("xml-line-width") );
		panel.add(xmlLineWidth);
		panel.add( new JLabel("encoding") );
		panel.add(encoding);
		return panel;
	}

	private Component createQuitButtons() {
		Box box = Box.createHorizontalBox();
		box.add(Box.createHorizontalGlue());
		JService.addButton(box, "OK", "close", this, true, false);
		box.add(Box.createHorizontalGlue());
		box.add(Box.createHorizontalGlue());
		JService.addButton(box, "Cancel","cancel", this, true, false);
		box.add(Box.createHorizontalGlue());
		return box;
	}


	public void actionPerformed(ActionEvent e) {
		String name = e.getActionCommand();
		if( name.equals("close")) {
			close();
		} else if( name.equals("cancel")) {
			cancel();
		} else if( name.equals("browse")) {
			selectFontSubstitution();
		} else if( name.equals("default")) {
			// Clearing the path makes close remove the font-substitution option.
			fontSubstitution.setText("");
		}
	}

	private void close() {
		// A blank or whitespace-only path removes the option instead of storing an empty value;
		// the other fields are stored exactly as typed, untrimmed.
		String value = fontSubstitution.getText().trim();
		if( value.equals("")) {
			manager.removeOption("font-substitution");
		} else {
			manager.setOption("font-substitution", value);
		}
		manager.setOption("fo-file-extension", foFileExtension.getText());
		manager.setOption("fo-template-extension", foTemplateExtension.getText());
		manager.setOption("fo-data-extension", foDataExtension.getText());
		manager.setOption("xml-indent", xmlIndent.getText());
		manager.setOption("xml-line-width", xmlLineWidth.getText());
		manager.setOption("encoding", encoding.getText());
		// Saving comes only after every option has been set.
		manager.saveOptions();
		hide();
	}

	final void cancel() {
		// Reloading before hiding means the next show reflects the saved options, not the
		// discarded edits.
		setOptions();
		hide();
	}

	private void selectFontSubstitution() {
		// The chooser starts at the input_dir option and offers XML files.
		String path = SmartFileChooser.selectPath(this,
					manager.getOption("input_dir"),	"Select font substitution file", "Select", 
					new FileChooserFilter("*.xml", "XML data files"), true, true);
		// A null path means no file was chosen, so the current text is kept.
		if( path == null) {
			return;
		}
		fontSubstitution.setText(path);
	}
}

/*
 * Modal log window that runs one conversion on a worker thread and streams its output into a text
 * area. convert stores the request, disables Close and starts the thread before show. show blocks
 * until the dialog hides, so convert returns the result the worker recorded. The worker builds a
 * ConversionTask from the manager's options and logs through a writer that buffers lines. Each
 * complete line is appended on the event thread, and Close is enabled again once the task ends.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import ru.jallezo.dc.core.objects.OptionsManager;
import ru.jallezo.dc.core.objects.WriterPrintStream;
import ru.jallezo.dc.core.swing.ComponentResizeListener;
import ru.jallezo.dc.rtf_to_xml.ConversionTask;

public class StartDialog extends JDialog implements ActionListener, Runnable {

	private JLabel state;
	JTextArea console;
	private JButton ok;
	private OptionsManager manager;
	private String path;
	private String outputDir;
	private boolean batchSelected;
	/**
	 * Written by the worker thread and read by convert after the modal show returns.
	 */
	private boolean result;
	private Process process = null;

	public StartDialog(Frame owner) {
		super(owner, "Conversion Log", true);
		console = new JTextArea();
		console.setEditable(false);
		console.setLineWrap(true);
		JPanel bottom = new JPanel( new BorderLayout() );
		bottom.setBorder( BorderFactory.createEmptyBorder(8,5,5,5) );
		state = new JLabel();
		bottom.add(state, BorderLayout.WEST);
		ok = new JButton("Close");
		ok.setRequestFocusEnabled(false);
		ok.setActionCommand("quit");
		ok.addActionListener(this);
		bottom.add(ok, BorderLayout.EAST);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add( new JScrollPane(console), BorderLayout.CENTER);
		contentPane.add( bottom, BorderLayout.SOUTH);
		pack();
		// Pins the button to the size pack gave it, so later layout changes keep it fixed.
		ok.setPreferredSize( ok.getSize() );
		setSize(400,450);
		setLocationRelativeTo(owner);
		// Like Close, the window's close control waits for the conversion to finish.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if( ok.isEnabled() ) {
					hide();
				}
			}
		} );
		addComponentListener( new ComponentResizeListener(300, 150) );
	}

	public boolean convert(String path, OptionsManager manager, boolean batchSelected, String outputDir) {
		this.manager = manager;
		this.batchSelected = batchSelected;
		this.path = path;
		this.outputDir = outputDir;
		console.setText("");
		// Reset for each run, so a conversion that throws reports false.
		result = false;
		ok.setEnabled(false);
		new Thread(this).start();
		// Blocks here because the dialog is modal; the worker keeps running, and Close hides the
		// dialog once it is enabled.
		show();
		return result;
	}

	public void run() {
		// Text is collected until a newline and then handed to the event thread as a whole line,
		// so the console is updated only there.
		PrintStream ps = new WriterPrintStream(new Writer() {
			StringBuffer buffer = new StringBuffer();
			
			public void close() {
				flush();
			}

			public void write(char[] cbuf, int offset, int len) {
				while( len-- > 0 ) {
					char c;
					buffer.append( c = cbuf[offset++] );
					if( c == '\n') {
						flush();
					}
				}
			}

			public void flush() {
				if( buffer.length() != 0 ) {
					// The text is copied out before the buffer is cleared, because the posted
					// runnable runs later.
					final String text = buffer.toString();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							console.append(text);
							// Moving the caret to the end keeps the newest line in view.
							console.setCaretPosition( console.getText().length() );
						}
					});
					buffer.setLength(0);
				}
			}
		} );
		showState("Prepare conversion task...", false);
		ConversionTask task = new ConversionTask(ps);
		task.addPath(path);
		manager.applyOptions( task.context() );
		// log-level defaults to 1 when unset.
		task.setLogLevel( Integer.parseInt( manager.getOption("log-level", "1")) );
		if( outputDir != null ) {
			task.setDestinationPath(outputDir);
		}
		// Recursion, skipping existing files, stopping on errors and batch logging apply only to
		// batch runs.
		if( batchSelected ) {
			if( manager.isTrue("recourse") ) {
				task.useRecursion();
			}
			if( manager.isTrue("skip-existing-files") ) {
				task.skipExistingFiles();
			}
			if( manager.isTrue("stop-on-error") ) {
				task.stopOnErrors();
			}
			// Batch logging without an explicit output directory sets the destination to the
			// input_dir option.
			if( manager.isTrue("batch-logging") && outputDir == null) {
				task.setDestinationPath( manager.getOption("input_dir") );
			}
		}
		showState("Convert ...", false);
		try {
			result = task.convert();
		} catch(Exception ex) {
			// Any exception goes to the log, and result stays false.
			ex.printStackTrace(ps);
		}
		// Flushing here lets the writer post a last line that has no newline before the completion
		// state is queued.
		ps.flush();
		showState("Conversion complete", true);
	}

	/**
	 * The worker thread shows its state on the event thread, after the log lines it wrote before.
	 */
	private void showState(final String text, final boolean complete) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				state.setText(text);
				ok.setEnabled(complete);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		if( e.getActionCommand().equals("quit") ) {
			hide();
		}
	}
}

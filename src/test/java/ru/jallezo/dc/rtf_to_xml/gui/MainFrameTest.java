/*
 * Drives the Swing GUI from the test thread: main window, evaluation notice, file choosers,
 * options, about and log windows, all against a temporary program home and a fresh user home per
 * test. Widgets are changed on the event thread with invokeAndWait, buttons are pressed with
 * click, and the test thread then polls with await or finish until the expected window shows or
 * the conversion log completes, so every wait is bounded only by the Timeout rule. Components are
 * located by walking window trees with all, find and field, and exits blocks System.exit with a
 * SecurityManager so Exit buttons can be checked without ending the JVM. After each test every
 * window is disposed so later lookups cannot find stale ones.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** Drives the real window and dialogs; needs a display (Xvfb). */
public class MainFrameTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Every polling loop waits without limit, so this per-test timeout is what ends a hung test.
	 */
	@Rule public Timeout timeout = Timeout.seconds(60);
	/**
	 * The original values are read once at class load so restore can put them back afterwards.
	 */
	private static String home = System.getProperty("rtf_to_xml.home"), userHome = System.getProperty("user.home");
	private File dir, rtf;

	@BeforeClass public static void prepareHome() throws Exception {
		// A home with a config folder and a plug-in that copies x.fo to x.<format>.
		File h = tmp.newFolder();
		// Starts from the real home's nsdc.properties and appends a data-path pointing at the real
		// home's data folder, since only conf, config and plugins are created in the temporary
		// home.
		write(new File(h, "conf/nsdc.properties"), new String(Files.readAllBytes(new File(home, "conf/nsdc.properties").toPath()))
				+ "\nnsdc.data-path=" + home + "/data\n");
		new File(h, "config").mkdir();
		write(new File(h, "plugins/copy.plugin"), "type=output\ncommand=cp\nparameters=%I %i.%o\noutput-formats=a, b\n");
		// An output plug-in that only sleeps two seconds, keeping a conversion running long enough
		// to try closing its log window.
		write(new File(h, "plugins/wait.plugin"), "type=output\ncommand=sleep\nparameters=2\noutput-formats=a\n");
		// Set only after all files exist, so the GUI sees the finished temporary home.
		System.setProperty("rtf_to_xml.home", h.getPath());
	}

	@AfterClass public static void restore() {
		System.setProperty("rtf_to_xml.home", home);
		System.setProperty("user.home", userHome);
	}

	@Before public void prepare() throws Exception {
		dir = tmp.newFolder();
		// A new user.home per test means preferences start empty and what one test saves cannot
		// leak into the next.
		System.setProperty("user.home", dir.getPath());
		write(rtf = new File(dir, "a.rtf"), "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\ftnbj\\pard Hello world.\\par}");
	}

	@After public void dispose() throws Exception {
		// Disposes every window, hidden ones too, on the event thread, so showing and await in the
		// next test find only that test's windows.
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	@Test public void startShowsTheEvaluationNoticeFirst() throws Exception {
		// main runs on its own thread so the test thread stays free to poll for the notice.
		new Thread(() -> MainFrame.main(null)).start();
		EvalDialog eval = await(EvalDialog.class);
		assertTrue(find(eval, JEditorPane.class, null).getText().contains("evaluation version"));
		// The main window must not be showing while the notice is open.
		assertNull(showing(MainFrame.class));
		assertTrue(exits(find(eval, JButton.class, "Exit")));
		click(eval.getOKButton());
		await(MainFrame.class);
	}

	@Test public void convertsTheChosenFile() throws Exception {
		MainFrame f = frame();
		click(find(f, JButton.class, "Browse"));
		JFileChooser chooser = await(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(rtf); chooser.approveSelection(); });
		while (!rtf.getPath().equals(f.input.getSelectedItem())) Thread.sleep(50);
		File out = new File(dir, "out");
		out.mkdir();
		SwingUtilities.invokeAndWait(() -> f.output.setSelectedItem(out.getPath()));
		click(find(f, JButton.class, "Convert"));
		assertTrue(finish().contains("a.fo\" successful"));
		assertTrue(new File(out, "a.fo").delete());
		// An emptied output folder stays empty: both Converts write beside the input.
		SwingUtilities.invokeAndWait(() -> f.output.setSelectedItem(""));
		for (int i = 0; i < 2; i++) {
			click(find(f, JButton.class, "Convert"));
			finish();
			// delete returns false for a missing file, so each pass proves that Convert wrote a.fo
			// beside the input.
			assertTrue(new File(dir, "a.fo").delete());
		}
		assertFalse(new File(out, "a.fo").exists());
	}

	@Test public void closingTheLogWindowWaitsForTheConversion() throws Exception {
		MainFrame f = frame();
		SwingUtilities.invokeAndWait(() -> { f.plugin.setSelectedItem("wait"); f.input.setSelectedItem(rtf.getPath()); });
		click(find(f, JButton.class, "Convert"));
		StartDialog d = await(StartDialog.class);
		// The close request arrives while the sleeping plug-in still runs; invokeAndWait ensures
		// it has been handled before the next check.
		SwingUtilities.invokeAndWait(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		// The log window must stay open while the conversion is busy.
		assertTrue(d.isShowing());
		assertTrue(finish().contains("a.fo\" successful"));
	}

	@Test public void batchConvertsTheMaskedFilesOfAFolder() throws Exception {
		write(new File(dir, "sub/b.rtf"), new String(Files.readAllBytes(rtf.toPath())));
		write(new File(dir, "c.txt"), "not RTF");
		click(find(frame(), JButton.class, "Batch..."));
		JFileChooser chooser = await(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// The subdirectory checkbox sits in the chooser's dialog outside the chooser itself,
			// hence the search from its window ancestor.
			find(SwingUtilities.getWindowAncestor(chooser), AbstractButton.class, "Recourse into subdirectories").setSelected(true);
			chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		});
		// Only the RTF filter's mask: c.txt is not tried.
		assertTrue(finish().contains("2 file(s) found"));
		assertTrue(new File(dir, "a.fo").exists() && new File(dir, "sub/b.fo").exists());
	}

	@Test public void optionsOkSavesAndCancelDrops() throws Exception {
		MainFrame f = frame();
		// The first pass sets 7 and presses OK, the second sets 9 and presses Cancel; after each
		// pass the saved indent must be 7.
		for (String value : new String[] {"7", "9"}) {
			click(find(f, JButton.class, "Options..."));
			OptionsDialog d = await(OptionsDialog.class);
			// Text fields are picked by position in the dialog's component tree: the third must be
			// read-only, the fifth takes the indent.
			assertFalse(field(d, 2).isEditable());
			SwingUtilities.invokeAndWait(() -> field(d, 4).setText(value));
			click(find(d, JButton.class, value.equals("7") ? "OK" : "Cancel"));
			while (d.isShowing()) Thread.sleep(50);
			assertEquals("7", prefs().getProperty("xml-indent"));
		}
		// Exiting must not store the cancelled 9 either.
		assertTrue(exits(find(f, JButton.class, "Exit")));
		assertEquals("7", prefs().getProperty("xml-indent"));
	}

	@Test public void pluginFormatTemplateAndRecentFilesReachTheConversion() throws Exception {
		MainFrame f = frame();
		SwingUtilities.invokeAndWait(() -> {
			f.plugin.setSelectedItem("copy");
			// Index 1 picks format b from the copy plug-in's list "a, b", so the copy lands in
			// a.b.
			f.format.setSelectedIndex(1);
			f.input.setSelectedItem(rtf.getPath());
		});
		click(find(f, JButton.class, "Convert"));
		finish();
		assertTrue(new File(dir, "a.b").exists());
		SwingUtilities.invokeAndWait(() -> f.template.setSelected(true));
		click(find(f, JButton.class, "Convert"));
		finish();
		// With the template box ticked, the run writes stylesheet and data files.
		assertTrue(new File(dir, "a.xsl").exists() && new File(dir, "a.xml").exists());
		assertTrue(exits(find(f, JButton.class, "Exit")));
		// A second frame must restore the input file, format and template choice saved on Exit.
		MainFrame g = frame();
		assertEquals(rtf.getPath(), g.input.getSelectedItem());
		assertEquals("b", g.format.getSelectedItem().toString());
		assertTrue(g.template.isSelected());
	}

	@Test public void aboutShowsTheJavaVersion() throws Exception {
		click(find(frame(), JButton.class, "About..."));
		AboutDialog d = await(AboutDialog.class);
		assertTrue(find(d, JEditorPane.class, null).getText().contains("Java version: " + System.getProperty("java.version")));
		click(find(d, JButton.class, "OK"));
	}

	static void write(File f, String s) throws Exception {
		// Parent folders are created first, so nested paths such as conf/nsdc.properties work; the
		// bytes use the platform default charset.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes());
	}

	static Properties prefs() throws Exception {
		Properties p = new Properties();
		// Reads the preferences file from whatever user.home is set at the time of the call.
		p.load(new FileInputStream(new File(System.getProperty("user.home"), ".rtf_to_xml.properties")));
		return p;
	}

	static MainFrame frame() {
		MainFrame f = new MainFrame();
		f.setVisible(true);
		return f;
	}

	/**
	 * Preorder walk: each component is added before its children, so lookups return the outermost
	 * match first.
	 */
	static List<Component> all(Component c, List<Component> out) {
		out.add(c);
		if (c instanceof Container) for (Component k : ((Container) c).getComponents()) all(k, out);
		return out;
	}

	static <T> T find(Component root, Class<T> type, String text) {
		for (Component c : all(root, new ArrayList<>()))
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
		return null;
	}

	static JTextField field(Component root, int index) {
		// Text fields are counted in preorder; an index past the last one throws.
		return (JTextField) all(root, new ArrayList<>()).stream().filter(JTextField.class::isInstance).toArray()[index];
	}

	static <T> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			// Hidden windows are skipped, and the window itself can match because all includes the
			// root.
			T c = w.isShowing() ? find(w, type, null) : null;
			if (c != null) return c;
		}
		return null;
	}

	static <T> T await(Class<T> type) throws Exception {
		T c;
		while ((c = showing(type)) == null) Thread.sleep(50);
		return c;
	}

	/** Clicks later on the event thread, since the button may open a modal dialog. */
	static void click(AbstractButton b) {
		// The call returns at once; callers wait for the effect with await or finish.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits for the log window to finish, closes it and returns the log. */
	static String finish() throws Exception {
		StartDialog d = await(StartDialog.class);
		JButton close = find(d, JButton.class, "Close");
		while (d.console.getText().length() == 0 || !close.isEnabled()) Thread.sleep(50);
		click(close);
		while (d.isShowing()) Thread.sleep(50);
		// The text stays readable after the dialog is hidden.
		return d.console.getText();
	}

	/** Clicks the button with System.exit blocked and tells whether it tried to quit. */
	static boolean exits(AbstractButton b) throws Exception {
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only exit attempts are refused.
			public void checkPermission(Permission p) {}
			public void checkExit(int status) { throw new SecurityException(); }
		});
		try {
			SwingUtilities.invokeAndWait(b::doClick);
			return false;
		} catch (InvocationTargetException e) {
			// A System.exit call during the click throws SecurityException on the event thread,
			// which invokeAndWait rethrows wrapped; a click that finishes normally means no exit
			// was tried.
			return e.getCause() instanceof SecurityException;
		} finally {
			// The manager is removed even when the click fails, so later code can exit normally.
			System.setSecurityManager(null);
		}
	}
}

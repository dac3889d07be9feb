/*
 * Runs the converter end to end with external plug-ins: fop turning the produced XSL-FO into PDF,
 * pandoc turning other document types into RTF before conversion, and the handling of unknown
 * plug-in names. Each test writes its input into a fresh temporary folder, calls ConvertTest.run
 * with command-line options, and checks both the returned log text and the files written beside
 * the input. Tests that need fop or pandoc are skipped, not failed, when the program is not found
 * on the PATH.
 */
package ru.jallezo.dc.rtf_to_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static ru.jallezo.dc.rtf_to_xml.ConvertTest.run;
import static ru.jallezo.dc.rtf_to_xml.ConvertTest.write;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-ins of the home folder: fop.plugin (output) and pandoc.plugin (input).
 */
public class PluginsTest {

    /**
     * Smallest RTF the tests convert: one font and one paragraph of plain text.
     */
    static final String RTF = "{\\rtf1\\ansi\\deff0\\ftnbj{\\fonttbl{\\f0 Times;}}\\pard Plug-in text\\par}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void home() {
        // Runs before every test, so user.home always names that test's own empty temporary
        // folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
    }

    static void assumeProgram(String name) {
        String[] dirs = System.getenv("PATH").split(File.pathSeparator);
        boolean found = false;
        for (int i = 0; i < dirs.length; i++)
            found |= new File(dirs[i], name).canExecute();
        // assumeTrue marks the test as skipped rather than failed when no entry holds the program.
        assumeTrue(name + " is not installed", found);
    }

    static String read(File f) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so binary output such as a PDF can be
        // read and checked by its prefix without decoding errors.
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    @Test
    public void outputPluginRunsFopOnTheFo() throws Exception {
        assumeProgram("fop");
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        String out = run(new String[] { "-output-plugin:fop", "-output-format:PDF", rtf.getPath() });
        // The log must show the fop command line, with the canonical path of the intermediate x.fo
        // and the -pdf switch.
        assertTrue(out, out.contains("fop -fo " + new File(tmp.getRoot(), "x.fo").getCanonicalPath() + " -pdf "));
        assertTrue(read(new File(tmp.getRoot(), "x.pdf")).startsWith("%PDF"));
    }

    @Test
    public void noOutputFormatTakesTheFirstListed() throws Exception {
        assumeProgram("fop");
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        // Without -output-format the plug-in's first listed format is used, which the assertion
        // expects to be PDF.
        run(new String[] { "-output-plugin:fop", rtf.getPath() });
        assertTrue(new File(tmp.getRoot(), "x.pdf").exists());
    }

    @Test
    public void missingPluginsAreReportedAndTheConversionGoesOn() throws Exception {
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        String out = run(new String[] { "-output-plugin:none", "-input-plugin:none", rtf.getPath() });
        // Both unknown names are reported, yet plain conversion still writes x.fo.
        assertTrue(out, out.contains("Cannot find the output plug-in \"none\""));
        assertTrue(out, out.contains("Cannot find the input plug-in \"none\""));
        assertTrue(new File(tmp.getRoot(), "x.fo").exists());
    }

    @Test
    public void inputPluginTurnsHtmlIntoRtfThenFo() throws Exception {
        assumeProgram("pandoc");
        File html = write(tmp.getRoot(), "d.html", "<p>Text from <b>HTML</b></p>");
        run(new String[] { "-input-plugin:pandoc", html.getPath() });
        assertTrue(read(new File(tmp.getRoot(), "d.rtf")).startsWith("{\\rtf1"));
        // Bold HTML text must survive through the intermediate RTF into the FO.
        assertTrue(read(new File(tmp.getRoot(), "d.fo")).contains("font-weight=\"bold\""));
        // An RTF input is rewritten in place, and that file is converted.
        File rtf = write(tmp.getRoot(), "r.rtf", RTF);
        run(new String[] { "-input-plugin:pandoc", rtf.getPath() });
        assertTrue(new File(tmp.getRoot(), "r.fo").exists());
    }

    /** The RTF file is left alone, and a failing program's output reaches the log. */
    @Test
    public void detectFileTypeConvertsEachKind() throws Exception {
        assumeProgram("pandoc");
        File rtf = write(tmp.getRoot(), "r.rtf", RTF);
        write(tmp.getRoot(), "h.html", "<p>web</p>");
        write(tmp.getRoot(), "bad.docx", "not a zip");
        String out = run(new String[] { "-detect-file-type", tmp.getRoot().getPath() + "/*" });
        assertEquals(RTF, read(rtf));
        assertTrue(new File(tmp.getRoot(), "r.fo").exists());
        assertTrue(new File(tmp.getRoot(), "h.fo").exists());
        // A log line starting with pandoc: is expected from bad.docx, whose content is not a ZIP
        // archive.
        assertTrue(out, out.contains("\npandoc: "));
    }
}

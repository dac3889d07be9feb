/*
 * Runs Convert.main end to end on RTF written into a temporary folder and checks the console
 * summary, which files appear and the FO XML produced. setUp points user.home at the temporary
 * root before each test, so user preferences loaded by -u come from there, and it creates the src
 * folder that write and path resolve against. run and parse reuse ConvertTest's helpers, so
 * console capture and XML parsing work the same way in both classes.
 */
package ru.jallezo.dc.rtf_to_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * Batch conversion, option sets (-o, -u) and the layout sets of the options XML, run through
 * Convert.main.
 */
public class BatchAndOptionSetsTest {

    /**
     * A small valid document, used wherever a test only needs to know whether a file converts and
     * where its output goes.
     */
    private static final String RTF = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\froman Times New Roman;}}"
            + "\\ftnbj\\pard Some text.\\par}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File src;

    @Before
    public void setUp() throws IOException {
        // user.home is a JVM-wide system property and is reset before each test.
        // userPreferencesApply writes its .rtf_to_xml.properties at this root.
        System.setProperty("user.home", tmp.getRoot().getPath());
        src = tmp.newFolder("src");
    }

    /**
     * Encodes the text as ISO-8859-1, so each char of the RTF literal becomes one byte. It creates
     * parent folders first, which lets names such as sub/c.rtf and ../src2/e.rtf work.
     */
    private File write(String name, String text) throws IOException {
        File f = new File(src, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    /**
     * Builds a path under src without touching the disk, so masks such as *.rtf can be passed as
     * arguments.
     */
    private String path(String name) {
        return new File(src, name).getPath();
    }

    private static String run(String[] args) {
        return ConvertTest.run(args);
    }

    private static Element parse(File fo) throws Exception {
        return ConvertTest.parse(fo).getDocumentElement();
    }

    private static int count(Element root, String tag) {
        return root.getElementsByTagName(tag).getLength();
    }

    @Test
    public void masksAndSeveralPathsConvertEachMatchingFileOnce() throws IOException {
        write("a.rtf", RTF);
        write("B.RTF", RTF);
        write("notes.txt", RTF);
        write("sub/c.rtf", RTF);
        write("sub/not-rtf.rtf", "plain text");
        // Trace of the count: *.rtf matches a.rtf and B.RTF, so the mask is expected to ignore
        // case. The repeated a.rtf is counted once, ?.rtf adds c.rtf and n* adds not-rtf.rtf,
        // which makes 4 found. Only 3 convert, because not-rtf.rtf holds plain text, and notes.txt
        // matches no mask.
        String out = run(new String[] {path("*.rtf"), path("a.rtf"), path("sub/?.rtf"), path("sub/n*")});
        assertTrue(out, out.contains("4 file(s) found"));
        assertTrue(out, out.contains("3 file(s) converted"));
        assertTrue(new File(src, "B.fo").isFile() && new File(src, "sub/c.fo").isFile());
        assertFalse(new File(src, "notes.fo").exists());
    }

    @Test
    public void recursionWithSourceAndDestinationMirrorsTheTree() throws IOException {
        write("a.rtf", RTF);
        write("sub/deep/d.rtf", RTF);
        // A folder beside src whose name begins with src's is not under src: its file keeps its place.
        write("../src2/e.rtf", RTF);
        File dest = new File(tmp.getRoot(), "out");
        // -r searches subfolders, and the folder given with -s is the root whose relative layout
        // is rebuilt under -d. The 3 converted files are a.rtf, sub/deep/d.rtf (found through -r)
        // and src2/e.rtf.
        String out = run(new String[] {"-r", "-s", src.getPath(), "-d", dest.getPath(), path("*.rtf"), path("../src2/*.rtf")});
        assertTrue(out, out.contains("3 file(s) converted"));
        assertTrue(new File(dest, "a.fo").isFile());
        assertTrue(new File(dest, "sub/deep/d.fo").isFile());
        // Once -d is given, nothing is written beside sources that lie under -s.
        assertFalse(new File(src, "a.fo").exists());
        assertTrue(new File(tmp.getRoot(), "src2/e.fo").isFile());
    }

    @Test
    public void skipExistingLeavesConvertedOutputs() throws IOException {
        write("a.rtf", RTF);
        write("b.rtf", RTF);
        // -S leaves the existing a.fo alone. a.rtf still counts as found but not as converted, and
        // the placeholder text stays unchanged.
        File old = write("a.fo", "old");
        String out = run(new String[] {"-S", path("*.rtf")});
        assertTrue(out, out.contains("2 file(s) found"));
        assertTrue(out, out.contains("1 file(s) converted"));
        assertEquals("old", new String(Files.readAllBytes(old.toPath())));
        assertTrue(new File(src, "b.fo").isFile());
    }

    @Test
    public void stopOnErrorsEndsTheBatchAtTheFirstFailure() throws IOException {
        // The unbalanced braces make this conversion fail. -r would also reach sub/good.rtf, but
        // -E is expected to stop the batch so early that only 1 file is reported as found and
        // good.fo never appears.
        write("broken.rtf", "{\\rtf1\\ansi\\pard broken{{");
        write("sub/good.rtf", RTF);
        String out = run(new String[] {"-r", "-E", path("*.rtf")});
        assertTrue(out, out.contains("Conversion failed"));
        assertTrue(out, out.contains("1 file(s) found"));
        assertFalse(new File(src, "sub/good.fo").exists());
    }

    @Test
    public void batchLoggingWritesOneLogForTheBatch() throws IOException {
        write("a.rtf", RTF);
        write("b.rtf", RTF);
        File dest = new File(tmp.getRoot(), "out");
        // -batch-logging with -v2 is expected to put every file's log and the batch summary into
        // one rtf_to_xml.log in the destination, with no per-file a.log.
        run(new String[] {"-batch-logging", "-v2", "-d", dest.getPath(), path("*.rtf")});
        String log = new String(Files.readAllBytes(new File(dest, "rtf_to_xml.log").toPath()));
        assertTrue(log, log.contains("a.rtf") && log.contains("b.rtf") && log.contains("2 file(s) converted"));
        assertFalse(new File(dest, "a.log").exists());
    }

    @Test
    public void optionSetForOldFopGivesPlainFontsAndSimpleTables() throws Exception {
        File rtf = write("t.rtf", "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\froman Times New Roman;}}\\ftnbj"
                + "\\trowd\\trleft720\\cellx3000\\pard\\intbl A\\cell\\row\\pard\\par}");
        // Selects the fop-0.20.5 option set by name. The table must then come out without
        // fo:table-and-caption.
        run(new String[] {"-o", "fop-0.20.5", rtf.getPath()});
        Element fo = parse(new File(src, "t.fo"));
        assertEquals(0, count(fo, "fo:table-and-caption"));
        assertEquals(2, count(fo, "fo:table"));
        // A font-family without a comma means a single family name, with no generic family
        // appended after it.
        assertFalse(((Element) fo.getElementsByTagName("fo:inline").item(0)).getAttribute("font-family").contains(","));
    }

    @Test
    public void unknownOptionSetIsReportedAndNothingConverted() throws IOException {
        File rtf = write("a.rtf", RTF);
        // An -o name that has no options file is reported with the name in quotes, and the run
        // ends before any conversion.
        String out = run(new String[] {"-o", "fop-9", rtf.getPath()});
        assertTrue(out, out.contains("Cannot find the file of options \"fop-9\""));
        assertFalse(new File(src, "a.fo").exists());
    }

    @Test
    public void userPreferencesApply() throws IOException {
        File rtf = write("a.rtf", RTF);
        Properties p = new Properties();
        p.setProperty("fo-file-extension", ".xfo");
        p.setProperty("skip-existing-files", "true");
        // Stores the properties at the user.home root set in setUp. -u makes Convert read them, so
        // the FO takes the .xfo extension.
        FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), ".rtf_to_xml.properties"));
        p.store(out, "User Preferences");
        out.close();
        run(new String[] {"-u", rtf.getPath()});
        assertTrue(new File(src, "a.xfo").isFile());
    }

    /** Facing pages put the right header on odd pages; the simple layout takes a left header
     * as the header of one-sided pages and measures it, a line break too. */
    @Test
    public void facingPagesAndAlternateHeadersReachTheirPages() throws Exception {
        File rtf = write("f.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\facingp{\\headerl\\pard L\\par}{\\headerr\\pard R\\par}\\pard B\\par}");
        run(new String[] {rtf.getPath()});
        Element master = (Element) parse(new File(src, "f.fo")).getElementsByTagName("fo:simple-page-master").item(0);
        // With \facingp the first page master is the odd one, and its region-before is named for
        // the right-hand header.
        assertEquals("pm0-odd", master.getAttribute("master-name"));
        assertEquals("header-right", ((Element) master.getElementsByTagName("fo:region-before").item(0)).getAttribute("region-name"));
        rtf = write("s.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}{\\headerl\\pard\\fs96 Left\\line Two\\par}\\pard B\\par}");
        // The simple layout has one header region: the \headerl text becomes flow "header", and
        // its extent must account for the \fs96 text (48pt, since \fs counts half-points) and the
        // line break.
        run(new String[] {"-page-layout:simple", rtf.getPath()});
        Element fo = parse(new File(src, "s.fo"));
        assertEquals("header", ((Element) fo.getElementsByTagName("fo:static-content").item(0)).getAttribute("flow-name"));
        assertEquals("54.7pt", ((Element) fo.getElementsByTagName("fo:region-before").item(0)).getAttribute("extent"));
    }

    @Test
    public void eachLayoutSetGivesWellFormedFO() throws Exception {
        File rtf = write("l.rtf", "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Times;}}\\ftnbj"
                + "\\pard One{\\super\\chftn{\\footnote\\pard\\chftn Note\\par}}\\par"
                + "\\trowd\\trleft720\\cellx3000\\pard\\intbl A\\cell\\row"
                + "\\sect\\sectd\\sbknone\\cols2\\pard Two\\par\\sect\\sectd\\sbknone\\pard One\\par}");
        // sets and marks pair up by index. base must give fo:table-and-caption, simple fo:table
        // and rx the rx:flow-section for the two-column section.
        String[] sets = {"base", "simple", "rx"};
        String[] marks = {"fo:table-and-caption", "fo:table", "rx:flow-section"};
        for (int i = 0; i < sets.length; i++) {
            File dest = new File(tmp.getRoot(), sets[i]);
            run(new String[] {"-page-layout:" + sets[i], "-table-layout:" + sets[i], "-d", dest.getPath(), rtf.getPath()});
            Element fo = parse(new File(dest, "l.fo"));
            assertEquals(sets[i], 1, count(fo, "fo:footnote"));
            // Each set must give exactly one footnote. The simple set needs more than one
            // fo:table, and the others need at least one of their marks.
            assertTrue(sets[i], count(fo, marks[i]) > (i == 1 ? 1 : 0));
        }
    }
}

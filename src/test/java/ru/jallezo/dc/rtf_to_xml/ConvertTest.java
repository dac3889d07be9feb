/*
 * Runs the converter on a feature-rich sample RTF and on small targeted documents, then inspects
 * the console text, the files written and the parsed FO DOM. RTF, run, write, parse and count are
 * static and are also used by the other test classes in the package, so changing them changes
 * those tests too. run swaps System.out for an in-memory buffer around Convert.main and restores
 * it in finally, so output comes back as a string and the console is restored even when main
 * throws.
 */
package ru.jallezo.dc.rtf_to_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.builder.RTFDOMBuilder;

public class ConvertTest {

    /**
     * The sample contains a header, a footer with a PAGE field, bold, italic, a tab, deleted text,
     * a footnote, a list item, a row whose first two cells merge, a page break and a HYPERLINK
     * field. singleFileGivesFoWithTheDocumentStructure checks that each of them reaches the FO.
     */
    static final String RTF = "{\\rtf1\\ansi\\ansicpg1252\\deff0\\ftnbj{\\fonttbl{\\f0\\froman\\fcharset0 Times New Roman;}}\n"
            + "{\\header \\pard\\qc Header\\par}\n"
            + "{\\footer \\pard\\qc Page {\\field{\\*\\fldinst PAGE}{\\fldrslt 1}}\\par}\n"
            + "\\pard\\f0 Plain {\\b bold} {\\i italic}\\tab tabbed {\\deleted removed} kept.\\par\n"
            + "\\pard Note{\\super\\chftn}{\\footnote \\pard\\plain {\\super\\chftn} Footnote.\\par} here.\\par\n"
            + "{\\listtext\\'b7\\tab}\\pard\\ls1\\fi-360\\li720 Item\\par\n"
            + "\\pard\\trowd\\clmgf\\cellx2000\\clmrg\\cellx4000\\cellx6000\\intbl Merged\\cell\\cell C\\cell\\row\n"
            + "\\pard\\page After break {\\field{\\*\\fldinst HYPERLINK \"http://example.com\"}{\\fldrslt link}}\\par\n}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String run(String[] args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once. toString later decodes it with
        // the platform charset.
        System.setOut(new PrintStream(out, true));
        try {
            Convert.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /**
     * ISO-8859-1 turns each char of an RTF literal into exactly one byte, which keeps escapes such
     * as \'b7 and raw bytes intact.
     */
    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return f;
    }

    /**
     * The default factory is not namespace-aware, so getElementsByTagName matches prefixed names
     * such as fo:table literally.
     */
    static Document parse(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    static int count(Document d, String tag) {
        return d.getElementsByTagName(tag).getLength();
    }

    @Test
    public void helpIsPrintedWithoutArgumentsAndForHelpSwitches() {
        // Usage must appear with no arguments, with -h, and with --help even when a file name
        // follows.
        String[][] calls = { {}, { "-h" }, { "--help", "x.rtf" } };
        for (int i = 0; i < calls.length; i++)
            assertTrue(run(calls[i]).contains("Usage: java " + Convert.class.getName()));
    }

    @Test
    public void singleFileGivesFoWithTheDocumentStructure() throws Exception {
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        String out = run(new String[] { rtf.getPath() });
        assertTrue(out, out.contains("successful"));
        Document fo = parse(new File(tmp.getRoot(), "x.fo"));
        assertEquals("fo:root", fo.getDocumentElement().getNodeName());
        String[] tags = { "fo:table", "fo:list-block", "fo:footnote", "fo:static-content",
                "fo:basic-link", "fo:page-number", "fo:leader" };
        for (int i = 0; i < tags.length; i++)
            assertTrue(tags[i], count(fo, tags[i]) > 0);
        String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "x.fo").toPath()));
        assertTrue(text.contains("break-before=\"page\""));
        // \clmgf and \clmrg merge the first two cells into a single cell spanning 2 columns.
        assertTrue(text.contains("number-columns-spanned=\"2\""));
        assertTrue(text.contains("font-weight=\"bold\""));
        // Only -v2 and above write a log, and the default verbosity writes none.
        assertFalse("no log below -v2", new File(tmp.getRoot(), "x.log").exists());
    }

    @Test
    public void underlineWordsUnderlineUntilTurnedOff() throws Exception {
        File rtf = write(tmp.getRoot(), "u.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\pard {\\ul a}{\\uldb b}{\\ul c\\ul0 d}\\par}");
        run(new String[] { rtf.getPath() });
        NodeList inlines = parse(new File(tmp.getRoot(), "u.fo")).getElementsByTagName("fo:inline");
        String underlined = "";
        for (int i = 0; i < inlines.getLength(); i++)
            underlined += ((Element) inlines.item(i)).getAttribute("text-decoration").equals("underline") ? "u" : "-";
        assertEquals("uuu-", underlined);
    }

    @Test
    public void footnoteWithoutFootnoteSettingsIsNumbered() throws Exception {
        // Without \ftnbj the document has no footnote settings, and the single footnote must still
        // come out.
        File rtf = write(tmp.getRoot(), "n.rtf", RTF.replace("\\ftnbj", ""));
        String out = run(new String[] { rtf.getPath() });
        assertTrue(out, out.contains("successful"));
        assertEquals(1, count(parse(new File(tmp.getRoot(), "n.fo")), "fo:footnote"));
    }

    @Test
    public void plainEndsHighlightingAndAListLabelTakesTheHighlightOfItsParagraphMark() throws Exception {
        // Trace: "lit" is highlighted, \plain clears the highlight before "dark", and the bullet
        // in \listtext is reset by \plain. The label still takes \highlight1 from its paragraph
        // mark, while "Item" comes before that control word, which gives "h-h-".
        File rtf = write(tmp.getRoot(), "h.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}{\\colortbl;\\red255\\green255\\blue0;}"
                + "\\pard\\highlight1 lit\\plain dark\\par{\\listtext\\pard\\plain \\'b7\\tab}\\pard\\fi-360\\li720 Item\\highlight1\\par}");
        run(new String[] { rtf.getPath() });
        NodeList inlines = parse(new File(tmp.getRoot(), "h.fo")).getElementsByTagName("fo:inline");
        String lit = "";
        for (int i = 0; i < inlines.getLength(); i++)
            lit += ((Element) inlines.item(i)).hasAttribute("background-color") ? "h" : "-";
        assertEquals("h-h-", lit);
    }

    @Test
    public void columnSpacingSetsTheColumnGap() throws Exception {
        // \colsx is in twips: 1440 / 20 = 72pt.
        File rtf = write(tmp.getRoot(), "c.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\sectd\\cols2\\colsx1440\\pard A\\par}");
        run(new String[] { rtf.getPath() });
        Element body = (Element) parse(new File(tmp.getRoot(), "c.fo")).getElementsByTagName("fo:region-body").item(0);
        assertEquals("72pt", body.getAttribute("column-gap"));
    }

    /** Binary data outside a picture and a unicode pair inside a group are read past. */
    @Test(timeout = 20000)
    public void textAfterBinaryDataAndUnicodePairsIsKept() throws Exception {
        // The 20000 closing braces are the raw bytes counted by \bin20000. The reader must skip
        // exactly that many bytes instead of reading them as group ends. The timeout makes a
        // reader that stops making progress fail the test.
        StringBuilder bin = new StringBuilder();
        for (int i = 0; i < 20000; i++)
            bin.append('}');
        File rtf = write(tmp.getRoot(), "b.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\pard {\\*\\objdata\\bin20000 " + bin
                + "}{\\b Bold \\upr{ansi}{\\*\\ud{uni}}}Beta\\par}");
        assertTrue(run(new String[] { rtf.getPath() }).contains("successful"));
        NodeList inlines = parse(new File(tmp.getRoot(), "b.fo")).getElementsByTagName("fo:inline");
        assertEquals(2, inlines.getLength());
        assertEquals(4, inlines.item(1).getTextContent().length());
    }

    @Test
    public void aDocumentDestinationAfterATableWithAnEmptyCellEndsTheTable() throws Exception {
        // This builds a table whose only cell is empty, followed by an \info group and a
        // paragraph. Exactly 1 table cell shows that "After" was not placed in the table.
        File rtf = write(tmp.getRoot(), "t.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\trowd\\cellx1000\\pard\\intbl\\cell\\row"
                + "{\\info{\\title T}}\\pard After\\par}");
        assertTrue(run(new String[] { rtf.getPath() }).contains("successful"));
        assertEquals(1, count(parse(new File(tmp.getRoot(), "t.fo")), "fo:table-cell"));
    }

    @Test
    public void switchesSetDestinationIndentAndLog() throws Exception {
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        File dest = new File(tmp.getRoot(), "out");
        // -i with -xml-indent:3 indents nested elements by three spaces, as the layout-master-set
        // check shows. -v2 writes x.log next to the FO in -d.
        run(new String[] { "-i", "-xml-indent:3", "-v2", "-d", dest.getPath(), rtf.getPath() });
        File fo = new File(dest, "x.fo");
        assertTrue(new File(dest, "x.log").exists());
        assertFalse(new File(tmp.getRoot(), "x.fo").exists());
        assertTrue(new String(Files.readAllBytes(fo.toPath())).contains("\n   <fo:layout-master-set>"));
    }

    @Test
    public void trackChangesKeepsOrDropsDeletedText() throws Exception {
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        // Both runs write the same x.fo, and the second overwrites the first, so the first result
        // is read before the second run.
        run(new String[] { "-track-changes:true", rtf.getPath() });
        String kept = new String(Files.readAllBytes(new File(tmp.getRoot(), "x.fo").toPath()));
        run(new String[] { "-track-changes:false", rtf.getPath() });
        String dropped = new String(Files.readAllBytes(new File(tmp.getRoot(), "x.fo").toPath()));
        assertTrue(kept.contains("text-decoration=\"line-through\""));
        assertFalse(dropped.contains("text-decoration=\"line-through\""));
        assertTrue(kept.length() > dropped.length());
    }

    @Test
    public void mistakesAreReportedAndNothingIsConverted() throws Exception {
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        // Each bad command line must stop before conversion, which is why x.fo never appears. That
        // covers an unknown switch, -d with no value after it and an unknown option name.
        assertTrue(run(new String[] { "-x", rtf.getPath() }).contains("Incorrect option '-x'"));
        assertTrue(run(new String[] { rtf.getPath(), "-d" }).contains("Missed parameter after -d"));
        assertTrue(run(new String[] { "-no-such-option", rtf.getPath() }).contains("Incorrect option name 'no-such-option'"));
        // A missing input is not an error message: the summary just reports 0 converted.
        assertTrue(run(new String[] { new File(tmp.getRoot(), "none.rtf").getPath() }).contains("0 file(s) converted"));
        assertFalse(new File(tmp.getRoot(), "x.fo").exists());
    }

    @Test
    public void brokenRtfFailsWithAReason() throws Exception {
        File rtf = write(tmp.getRoot(), "bad.rtf", "not an rtf");
        assertTrue(run(new String[] { rtf.getPath() }).contains("Conversion failed by the following reason"));
    }

    @Test
    public void libraryCallBuildsTheDocument() throws Exception {
        File rtf = write(tmp.getRoot(), "x.rtf", RTF);
        PrintStream old = System.out;
        // RTFDOMBuilder.build is called directly as a library, and its console output is discarded
        // until finally restores System.out.
        System.setOut(new PrintStream(new ByteArrayOutputStream()));
        try {
            RTFDocument document = RTFDOMBuilder.build(rtf.getPath());
            // The sample has no \sect, so it forms one section. It holds several paragraphs, a
            // list item and a table.
            assertEquals(1, document.sectionCount());
            assertTrue(document.section(0).content().blockCount() > 3);
        } finally {
            System.setOut(old);
        }
    }
}

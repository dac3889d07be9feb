/*
 * Checks template output: with -prepare-template the converter writes an XSLT stylesheet t.xsl and
 * a data file t.xml in place of t.fo, and applying that stylesheet to the data, possibly edited,
 * must yield XSL-FO. Every template test converts one shared RTF sample through convert, which
 * builds the command line and asserts success, then inspects the data with ConvertTest's DOM
 * helpers or renders it through transform. The options under test choose which texts, styled
 * paragraphs, document fields, list items and table rows become editable data. Two further tests
 * check that a cycle marker alone still gives plain FO and that an existing data file keeps a file
 * out of a batch.
 */
package ru.jallezo.dc.rtf_to_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TemplateOutputTest {

    /**
     * Sample document: three paragraph styles, a Client user property, heading and data paragraphs
     * alternating in styles 1 and 2, a DOCPROPERTY field whose result is ACME Ltd, a bulleted list
     * item reading ROW, and three two-cell table rows: one starting with ROW, one with fixed text,
     * and one whose first cell is empty.
     */
    static final String RTF = "{\\rtf1\\ansi\\deff0\\ftnbj{\\fonttbl{\\f0\\froman Times New Roman;}}\n"
            + "{\\stylesheet{\\s0 Normal;}{\\s1 Heading;}{\\s2 Body Data;}}\n"
            + "{\\*\\userprops {\\propname Client}\\proptype30{\\staticval ACME Ltd}}\n"
            + "\\pard\\s1 Title one\\par\\pard\\s2 Data one\\par\\pard\\s1 Title two\\par\\pard\\s2 Data two\\par\n"
            + "\\pard\\s0 Client: {\\field{\\*\\fldinst DOCPROPERTY Client \\\\* MERGEFORMAT}{\\fldrslt ACME Ltd}}\\par\n"
            + "{\\pntext \\'b7\\tab}\\pard\\fi-360\\li720{\\*\\pn\\pnlvlblt{\\pntxtb \\'b7}}ROW\\par\n"
            + "\\trowd\\cellx2000\\cellx4000\\pard\\intbl ROW\\cell\\cell\\row\n"
            + "\\trowd\\cellx2000\\cellx4000\\pard\\intbl Fixed\\cell cell\\cell\\row\n"
            + "\\trowd\\cellx2000\\cellx4000\\pard\\intbl\\cell Kept\\cell\\row\\pard\\par}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File convert(String[] options) throws Exception {
        // user.home is set before each conversion so preferences come from this test's empty
        // temporary folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
        File rtf = ConvertTest.write(tmp.getRoot(), "t.rtf", RTF);
        // Leaves room for -prepare-template in front and the RTF path at the end; for options
        // {"-extract-data"}, args becomes {"-prepare-template", "-extract-data", path of t.rtf}.
        String[] args = new String[options.length + 2];
        args[0] = "-prepare-template";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = rtf.getPath();
        String out = ConvertTest.run(args);
        // The log must report t.xml as written; the returned file is the data, with t.xsl beside
        // it.
        assertTrue(out, out.contains("t.xml\" successful"));
        return new File(tmp.getRoot(), "t.xml");
    }

    private static String text(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** Applies t.xsl to the given data text and returns the XSL-FO. */
    private String transform(String data) throws Exception {
        File xml = new File(tmp.getRoot(), "filled.xml");
        // The data goes to a separate file, so t.xml itself stays unchanged by edits made for a
        // transform.
        Files.write(xml.toPath(), data.getBytes("UTF-8"));
        StringWriter fo = new StringWriter();
        // Uses the JAXP default XSLT processor, reading t.xsl from the same temporary folder.
        TransformerFactory.newInstance().newTransformer(
                new StreamSource(new File(tmp.getRoot(), "t.xsl"))).transform(
                new StreamSource(xml), new StreamResult(fo));
        assertTrue(fo.toString().contains("<fo:root"));
        // Any leftover xsl: text would mean template instructions were copied into the output
        // instead of being executed.
        assertFalse(fo.toString().contains("xsl:"));
        return fo.toString();
    }

    @Test
    public void prepareTemplateWritesStylesheetAndDataInsteadOfFo() throws Exception {
        File xml = convert(new String[0]);
        Document xsl = ConvertTest.parse(new File(tmp.getRoot(), "t.xsl"));
        assertEquals("xsl:stylesheet", xsl.getDocumentElement().getNodeName());
        assertEquals(1, ConvertTest.count(xsl, "fo:root"));
        assertEquals("nsdc:data", ConvertTest.parse(xml).getDocumentElement().getNodeName());
        // Template mode replaces the FO output, so no t.fo may appear.
        assertFalse(new File(tmp.getRoot(), "t.fo").exists());
        // Unedited data must already render the table.
        assertTrue(transform(text(xml)).contains("<fo:table-cell"));
    }

    @Test
    public void aRowWithAnEmptyFirstCellIsNoCycleWithoutAMarker() throws Exception {
        String fo = transform(text(convert(new String[0])));
        // Splitting on the row tag gives one more part than there are rows, so 3 means each of the
        // three sample rows appears once; with no -create-cycles-at option even the row with an
        // empty first cell stays a plain row.
        assertEquals(3, fo.split("<fo:table-row").length - 1);
    }

    @Test
    public void extractDataMovesEverySecondTextIntoTheData() throws Exception {
        File xml = convert(new String[] { "-extract-data" });
        Document data = ConvertTest.parse(xml);
        int texts = ConvertTest.count(data, "nsdc:text");
        // More than two texts must be extracted, numbered from 1.
        assertTrue(texts > 2);
        Element first = (Element) data.getElementsByTagName("nsdc:text").item(0);
        assertEquals("1", first.getAttribute("id"));
        // The regex swaps the content of text 1 up to its next tag, so the rendered FO shows
        // Replaced only if the stylesheet takes that text from the data.
        String fo = transform(text(xml).replaceFirst("id=\"1\">[^<]*<", "id=\"1\">Replaced<"));
        assertTrue(fo.contains(">Replaced<"));
    }

    @Test
    public void extractDataWithStyleTakesTheListedStylesAndShowsLocation() throws Exception {
        // Lists one style name, Body Data, the name of style 2 in the sample.
        ConvertTest.write(tmp.getRoot(), "styles.xml", "<styles><style name=\"Body Data\"/></styles>");
        File xml = convert(new String[] { "-show-data-location",
                "-extract-data-with-style:" + new File(tmp.getRoot(), "styles.xml").getPath() });
        Document data = ConvertTest.parse(xml);
        // Exactly one data text is expected, and it carries its style name as an attribute.
        assertEquals(1, ConvertTest.count(data, "nsdc:text"));
        assertEquals("Body Data", ((Element) data.getElementsByTagName("nsdc:text").item(0)).getAttribute("style"));
    }

    @Test
    public void extractFieldsMakesDocPropertyData() throws Exception {
        File xml = convert(new String[] { "-extract-fields" });
        Element field = (Element) ConvertTest.parse(xml).getElementsByTagName("nsdc:field").item(0);
        // The DOCPROPERTY field becomes a data field named after the property and holding its
        // current result.
        assertEquals("Client", field.getAttribute("name"));
        assertEquals("ACME Ltd", field.getTextContent());
        // Editing the value in the data must change the rendered FO.
        assertTrue(transform(text(xml).replaceFirst("ACME Ltd", "Other Ltd")).contains("Other Ltd"));
    }

    @Test
    public void cyclesRepeatListItemsAndTableRowsWithNamespacedAttributes() throws Exception {
        // ROW marks the list item and the first table row as cycles; the second option prefixes
        // data attributes with nsdc:.
        File xml = convert(new String[] { "-create-cycles-at:ROW", "-data-attributes-with-namespace" });
        String data = text(xml);
        assertTrue(data.contains("<nsdc:list-cycle nsdc:id=\"1\""));
        // The table cycle records the number of cells per row, 2 in the sample.
        assertTrue(data.contains("<nsdc:table-cycle nsdc:cell-count=\"2\" nsdc:id=\"1\">"));
        // The placeholder comments in the data are replaced by two list items, the first with its
        // own label, and by two rows whose cells are given by number.
        String fo = transform(data
                .replaceFirst("<!--Insert list items[^>]*>", "<nsdc:item nsdc:label=\"#\">Item A</nsdc:item><nsdc:item>Item B</nsdc:item>")
                .replaceFirst("<!--Insert rows[^>]*>", "<nsdc:row><nsdc:cell nsdc:no=\"2\">Cell B</nsdc:cell></nsdc:row>"
                        + "<nsdc:row><nsdc:cell nsdc:no=\"1\">Cell C</nsdc:cell></nsdc:row>"));
        assertTrue(fo.contains(">#<"));
        assertTrue(fo.contains(">Item A<") && fo.contains(">Item B<"));
        assertTrue(fo.contains(">Cell B<") && fo.contains(">Cell C<"));
        // The marker text itself must not reach the output.
        assertFalse(fo.contains(">ROW<"));
    }

    @Test
    public void aCycleMarkerWithoutTemplateOutputGivesPlainFo() throws Exception {
        System.setProperty("user.home", tmp.getRoot().getPath());
        File rtf = ConvertTest.write(tmp.getRoot(), "t.rtf", RTF);
        String out = ConvertTest.run(new String[] { "-create-cycles-at:ROW", rtf.getPath() });
        assertTrue(out, out.contains("t.fo\" successful"));
        // Without -prepare-template the ROW marker changes nothing: the bulleted item is one
        // ordinary list block in t.fo.
        assertEquals(1, ConvertTest.count(ConvertTest.parse(new File(tmp.getRoot(), "t.fo")), "fo:list-block"));
    }

    @Test
    public void batchSkipsAFileWhoseDataExists() throws Exception {
        System.setProperty("user.home", tmp.getRoot().getPath());
        ConvertTest.write(tmp.getRoot(), "a.rtf", RTF);
        ConvertTest.write(tmp.getRoot(), "b.rtf", RTF);
        // An existing a.xml, even an empty one, is enough for the batch to skip a.rtf.
        ConvertTest.write(tmp.getRoot(), "a.xml", "");
        String out = ConvertTest.run(new String[] { "-S", "-prepare-template", tmp.getRoot().getPath() + "/*.rtf" });
        assertTrue(out, out.contains("1 file(s) converted"));
        assertFalse(new File(tmp.getRoot(), "a.xsl").exists());
        // Only b.rtf is converted, so only b.xsl is written.
        assertTrue(new File(tmp.getRoot(), "b.xsl").exists());
    }
}

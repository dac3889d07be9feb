/*
 * Checks font handling in the FO: font-family values with and without a substitution file, and
 * Symbol and ZapfDingbats bytes turned into Unicode characters. convert runs Convert on the
 * five-paragraph RTF and returns a flat list holding, for each fo:inline in order, its font-family
 * then its text. Index 2k is the family and 2k+1 the text of the k-th inline. optionsWith copies
 * the installed options.xml with one directive changed, and the tests pass it through
 * -options-definition.
 */
package ru.jallezo.dc.rtf_to_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FontsTest {

    /**
     * Fonts f0 to f4 each fill one paragraph in order, so list indexes 0, 2, 4, 6 and 8 are their
     * families, and 7 and 9 hold the Symbol and ZapfDingbats text.
     */
    static final String RTF = "{\\rtf1\\ansi\\deff0\\ftnbj{\\fonttbl{\\f0\\froman Times New Roman;}"
            + "{\\f1\\fswiss Arial;}{\\f2\\fmodern Courier New;}{\\f3\\froman\\fcharset2 Symbol;}"
            + "{\\f4\\fdecor\\fcharset2 ZapfDingbats;}}\n"
            + "\\pard\\f0 Times\\par\\pard\\f1 Arial\\par\\pard\\f2 Courier\\par\n"
            + "\\pard\\f3 \\'61\\'62\\'67\\'64\\'80\\par\\pard\\f4 \\'34\\'34\\'34\\par}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Converts RTF with the options and returns font-family and text of each fo:inline. */
    private List convert(String option) throws Exception {
        // Each call resets user.home and rewrites f.rtf, then overwrites f.fo, so results from an
        // earlier call in the same test are not mixed in.
        System.setProperty("user.home", tmp.getRoot().getPath());
        File rtf = ConvertTest.write(tmp.getRoot(), "f.rtf", RTF);
        ConvertTest.run(option == null ? new String[] { rtf.getPath() } : new String[] { option, rtf.getPath() });
        NodeList inlines = ConvertTest.parse(new File(tmp.getRoot(), "f.fo")).getElementsByTagName("fo:inline");
        List result = new ArrayList();
        for (int i = 0; i < inlines.getLength(); i++) {
            Element inline = (Element) inlines.item(i);
            result.add(inline.getAttribute("font-family"));
            result.add(inline.getTextContent());
        }
        return result;
    }

    private File optionsWith(String directive, String value) throws Exception {
        // Requires the rtf_to_xml.home system property to point at the installation. replaceFirst
        // changes only the first directive="..." whose value is all lowercase letters.
        File home = new File(System.getProperty("rtf_to_xml.home"));
        String options = new String(Files.readAllBytes(new File(home, "data/options.xml").toPath()), "UTF-8");
        return ConvertTest.write(tmp.getRoot(), "options.xml",
                options.replaceFirst(directive + "=\"[a-z]*\"", directive + "=\"" + value + "\""));
    }

    @Test
    public void fontSubstitutionFileChangesFontFamily() throws Exception {
        // The Arial entry gives a family list, which is expected verbatim before the generic
        // family.
        ConvertTest.write(tmp.getRoot(), "fonts.xml", "<fonts>"
                + "<font template=\"Times New Roman\" family=\"Times\" generic-family=\"serif\"/>"
                + "<font template=\"Arial\" name=\"DejaVu Sans\" family=\"Helvetica, Arial\" generic-family=\"sans-serif\"/>"
                + "<font template=\"Courier\" family=\"Courier\" generic-family=\"monospace\"/></fonts>");
        List plain = convert(null);
        // Without a substitution file, the RTF font name is followed by the generic family that
        // matches \froman.
        assertEquals("Times New Roman, serif", plain.get(0));
        List fonts = convert("-font-substitution:" + new File(tmp.getRoot(), "fonts.xml").getPath());
        assertEquals("Times, serif", fonts.get(0));
        assertEquals("Helvetica, Arial, sans-serif", fonts.get(2));
        assertEquals("Courier, monospace", fonts.get(4));
    }

    @Test
    public void symbolAndDingbatBytesBecomeUnicodeWithTransformSymbols() throws Exception {
        List fonts = convert(null);
        String symbol = (String) fonts.get(7);
        // The five Symbol bytes must become four characters, each a Greek letter or one of , . -.
        // The three ZapfDingbats bytes must become three check marks or such punctuation.
        assertEquals(4, symbol.length());
        assertTrue(symbol, symbol.matches("[\u03b1,.-][\u03b2,.-][\u03b3,.-][\u03b4,.-]"));
        assertTrue(((String) fonts.get(9)).matches("[\u2714,.-]{3}"));

        fonts = convert("-options-definition:" + optionsWith("transform-symbols", "false").getPath());
        // With transform-symbols off, all five bytes stay as the characters they are in
        // ISO-8859-1.
        assertTrue(((String) fonts.get(7)).matches("[ab,.-][ab,.-][gd,.-][gd,.-][\u0080,.-]"));
    }

    @Test
    public void simpleFontFamilyWritesTheGenericFamilyAndForSymbolFontsTheName() throws Exception {
        // Symbol keeps its name with simple-font-family, while the text fonts shrink to their
        // generic family alone.
        assertEquals("Symbol, serif", convert(null).get(6));
        List fonts = convert("-options-definition:" + optionsWith("simple-font-family", "true").getPath());
        assertEquals("serif", fonts.get(0));
        assertEquals("sans-serif", fonts.get(2));
        assertEquals("monospace", fonts.get(4));
        assertEquals("Symbol", fonts.get(6));
    }
}

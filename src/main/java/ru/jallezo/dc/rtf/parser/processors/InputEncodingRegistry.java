/*
 * Maps RTF code page numbers and font charset numbers to Java encoding names. The constructor
 * fills two separate tables with defaults, and the register methods add to them or override
 * entries, including from a Properties object. Lookups return the name registered last for a
 * number, or null when none was registered.
 */
package ru.jallezo.dc.rtf.parser.processors;

import java.util.Hashtable;
import java.util.Properties;

import ru.jallezo.dc.core.StringEnumeration;

public final class InputEncodingRegistry {
    /**
     * Code page number to encoding name, keyed by Integer.
     */
    private Hashtable cpgMapping = new Hashtable(30);
    /**
     * Font charset number to encoding name, keyed by Integer.
     */
    private Hashtable charsetMapping = new Hashtable(20);

    public InputEncodingRegistry() {
        registerCodePage(437, "Cp437");
        registerCodePage(819, "ISO8859_1");
        registerCodePage(850, "Cp850");
        registerCodePage(852, "Cp852");
        registerCodePage(860, "Cp860");
        registerCodePage(862, "Cp862");
        registerCodePage(863, "Cp863");
        registerCodePage(864, "Cp864");
        registerCodePage(865, "Cp865");
        registerCodePage(866, "Cp866");
        registerCodePage(874, "Cp874");
        registerCodePage(932, "SJIS");
        registerCodePage(936, "GB2312");
        registerCodePage(1250, "Cp1250");
        registerCodePage(1251, "Cp1251");
        registerCodePage(1252, "Cp1252");
        registerCodePage(1253, "Cp1253");
        registerCodePage(1254, "Cp1254");
        registerCodePage(1255, "Cp1255");
        registerCodePage(1256, "Cp1256");
        registerCodePage(1257, "Cp1257");
        registerCodePage(1258, "Cp1258");

        registerFontCharset(0, "Cp1252");
        registerFontCharset(128, "SJIS");
        registerFontCharset(134, "GB2312");
        registerFontCharset(161, "Cp1253");
        registerFontCharset(162, "Cp1254");
        registerFontCharset(163, "Cp1258");
        registerFontCharset(177, "Cp1255");
        registerFontCharset(178, "Cp1256");
        registerFontCharset(186, "Cp1257");
        registerFontCharset(204, "Cp1251");
        registerFontCharset(222, "Cp874");
        registerFontCharset(238, "Cp1250");
        registerFontCharset(254, "Cp437");
    }

    /**
     * A later call for the same number replaces the earlier name.
     */
    public final void registerCodePage(int cpg, String enc) {
        cpgMapping.put(new Integer(cpg), enc);
    }
    

    /**
     * Returns null for a code page that has not been registered.
     */
    public final String codePageEncoding(int cpg) {
        return (String) cpgMapping.get(new Integer(cpg));
    }

    public final void registerFontCharset(int fcharset, String enc) {
        if (fcharset < 1 || fcharset > 3) /* charsets 1-3 are never mapped */
            charsetMapping.put(new Integer(fcharset), enc);
    }

    /**
     * Returns null for any unregistered charset, including 1 to 3, which are never stored.
     */
    public final String fontCharsetEncoding(int fcharset) {
        return (String) charsetMapping.get(new Integer(fcharset));
    }
    
    /**
     * Walks the property keys that match base, using the trimmed key string from nextTrimmedString
     * to choose the table and fullString() to read the value. A key string of codepage1250
     * registers code page 1250, and charset204 registers charset 204; the number is whatever
     * follows the 8 or 7 letters of the prefix. Blank values, keys with neither prefix and
     * suffixes that are not integers are skipped without error.
     */
    public void register(Properties properties, String base) {
        StringEnumeration keys = new StringEnumeration(properties.keys(), base);
        while (keys.hasMoreMatchingStrings()) {
            String key = keys.nextTrimmedString();
            String enc = properties.getProperty(keys.fullString()).trim();
            if (enc.length() == 0)
                continue;
            try {
                if (key.startsWith("codepage"))
                    registerCodePage(Integer.parseInt(key.substring(8)), enc);
                else if (key.startsWith("charset"))
                    registerFontCharset(Integer.parseInt(key.substring(7)), enc);
            }
            catch (NumberFormatException ex) {
            }
        }
    }
}

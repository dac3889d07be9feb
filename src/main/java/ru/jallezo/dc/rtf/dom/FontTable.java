/*
 * Keeps a document's fonts in a hash table keyed by each font's index, along with a default font
 * index and default encoding. Callers add fonts with addFont and look them up by index. The table
 * can be written out as a debug string or as an rtf:font-table DOM element, where each font writes
 * its own child element. Enumeration order follows the Hashtable, not insertion order.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.RTFFont;

/**
 * Collects all fonts appearing in document text.
 */

public class FontTable {
    private int defaultFontIndex = 0;
    private String defaultEncoding = null;

    private Hashtable fonts;

    /**
     * Creates a font table.
     *
     * @param initialCapacity Expected number of fonts. Table can
     *        grow dynamically without limits.
     */
    public FontTable (int initialCapacity) {
        fonts = new Hashtable(initialCapacity);
    }

    /**
     * Adds a new font to table.
     */
    public final void addFont (RTFFont font) {
        // The key is font.index() at the moment of adding, and a font whose index is already
        // present replaces the earlier one.
        fonts.put(new Integer(font.index()),font);
    }

    /**
     * Returns font with specified index.
     */
    public final RTFFont font(int index) {
        // Returns null when no font has that index.
        return (RTFFont) fonts.get(new Integer(index));
    }

    /**
     * Returns all fonts in the table.
     */
    public final Enumeration fonts() {
        return fonts.elements();
    }

    public final void setDefaultFontIndex (int value)      { defaultFontIndex = value; }
    public final int getDefaultFontIndex ()                { return defaultFontIndex; }

    public final void setDefaultEncoding (String value)    { defaultEncoding = value; }
    public final String getDefaultEncoding ()              { return defaultEncoding; }

    public String toString() {
        // Reserves 40 characters for the header plus 80 per font, so 3 fonts reserve 280; the
        // buffer grows if that is exceeded.
        StringBuffer buf = new StringBuffer(40 + fonts.size()*80);
        buf.append("FONTTABLE:")
                   .append("\tdeffont:").append(defaultFontIndex)
                   .append("\tdefenc:"). append(Utilities.toANSIString(defaultEncoding))
                   .append("\tsize:").append(fonts.size());
        for (Enumeration en=fonts(); en.hasMoreElements(); )
            buf.append("\n\t").append(en.nextElement());
        return buf.toString();
    }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Interface to external world         //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    public void exportTo(Element elem, boolean usedOnly) {
        // elem is rebound to the new child, so the attributes and font elements below go on
        // rtf:font-table rather than on the caller's element.
        elem = DOMService.createChildElement(elem,"rtf:font-table");
        elem.setAttribute("default-font-index",String.valueOf(defaultFontIndex));
        // The encoding attribute is omitted when unset, while default-font-index is always written
        // and is 0 unless set.
        if (defaultEncoding != null) elem.setAttribute("default-encoding",defaultEncoding);
        for (Enumeration en=fonts(); en.hasMoreElements(); )
            ((RTFFont) en.nextElement()).exportTo(elem,usedOnly);
    }
}

package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;

/**
 * Этот класс содержит представление тэга шрифта \f.
 * Синтаксис:
 * <pre>{\fontemb&para;&nbsp;&nbsp;&nbsp;&nbsp;{\fontfile&para;&nbsp;&nbsp;&nbsp;&nbsp;{\fonttype&para;}&para;&nbsp;&nbsp;&nbsp;&nbsp;&lang;font text&gt;&para;}
 * </pre>
 * 
 */
public class RTFFont {
    /**
     * These are family codes stored in family; only the export and toString switches below map
     * them to names.
     */
    public static final byte NIL = 0;
    public static final byte ROMAN = 1;
    public static final byte SWISS = 2;
    public static final byte MODERN = 3;
    public static final byte SCRIPT = 4;
    public static final byte DECOR = 5;
    public static final byte TECH = 6;
    public static final byte BIDI = 7;

    private int index;
    private boolean inUse = false;
    private byte family = NIL;
    private byte pitch = 0;
    /**
     * A charset of -1 and a code page of 0 mean "not set", and both toString and exportTo omit
     * them.
     */
    private short charset = -1;
    private short codePage = 0;
    private Panose panose = null;

    private String name = null;
    private String altName = null;
    private String fName = null;

    /** Constructor
	 * @param index Значение \fN тэга шрифта
	 * */
    public RTFFont(int index) {
	// The index is the N of the font's \fN tag.
	this.index = index;
    }	
    
    /** Returns font index.
	 * @returns font index 	 
	 * */
    public final int index() { return index; }

    /** Set in-use flag of the font.
	 * @param value in-use flag value
	 * */
    public final void setInUse(boolean value) { inUse = value; }

    /** Returns in-use flag of the font.
	 * @returns in-use flag of the font
	 * */
    public final boolean inUse() { return inUse; }

    /** Sets font family.
	 * @param value font family
	 * */    
    public final void setFamily(int value) { family = (byte)value; }

    /** Gets font family.
	 * @returns font family
	 * */
    public final int getFamily() { return family; }

    /** Sets font charset.
	 * @param value font charset
	 * */
    public final void setCharset(int value) { charset = (short)value; }

    /** Gets font charset.
	 * @returns font charset
	 * */
    public final int getCharset() { return charset; }

    /** Sets font codePage.
	 * @param value font codePage
	 * */
    public final void setCodePage(int value) { codePage = (short)value; }

    /** Gets font codePage.
	 * @returns font codePage
	 * */
    public final int getCodePage() { return codePage; }

    /** Sets font pitch.
	 * @param value font pitch
	 * */
    public final void setPitch(int value) { pitch = (byte)value; }

    /** Gets font pitch.
	 * @returns font pitch
	 * */
    public final int getPitch() { return pitch; }

    /** Sets panose classifier.
	 * @param value in panose classifier
	 * */
    public final void setPanoseClassifier(Panose value) { panose = value; }

    /** Gets panose classifier.
	 * @returns panose classifier
	 * */
    public final Panose getPanoseClassifier() { return panose; }

    /** Set font name.
	 * @param value font name
	 * */
    public final void setName(String value) { name = value; }

    /** Returns font name.
	 * @returns font name
	 * */
    public final String getName() { return name; }

    /** Set alternative font name.
	 * @param value font name
	 * */
    public final void setAltName(String value) { altName = value; }

    /** Returns alternative font name.
	 * @returns altenative font name
	 * */
    public final String getAltName() { return altName; }

    /** Set non-tagged name.
	 * @param value non-tagged name
	 * */
    public final void setNontaggedName(String value) { fName = value; }

    /** Returns non-tagged name.
	 * @returns non-tagged name
	 * */
    public final String getNontaggedName() { return fName; }

    /** Returns string representation of the font table item.
	 * @returns string representation of the font table item
	 * */
    public String toString() {
	StringBuffer buf = new StringBuffer(100);
	buf.append("FONT:\t" + index);
	// Families without a case here, TECH included, add no family text.
	switch(family) {
	case NIL:
	    buf.append("\tNIL");
	    break;
	case ROMAN:
	    buf.append("\tROMAN");
	    break;
	case SWISS:
	    buf.append("\tSWISS");
	    break;
	case MODERN:
	    buf.append("\tMODERN");
	    break;
	case SCRIPT:
	    buf.append("\tSCRIPT");
	    break;
	case DECOR:
	    buf.append("\tDECOR");
	    break;
	case BIDI:
	    buf.append("\tBIDI");
	    break;
	}
	buf.append("\tpitch:" + pitch);
	buf.append("\tname:" + Utilities.toANSIString(name));
	// The -1 and 0 sentinels keep unset charset and code page out of the output.
	if (charset != -1)
	    buf.append("\tcharset:" + charset);
	if (codePage != 0)
	    buf.append("\tcodepage:" + codePage);
	if (panose != null)
	    buf.append("\tpanose-1:" + panose);
	if (altName != null)
	    buf.append("\taltname:" + Utilities.toANSIString(altName));
	if (fName != null)
	    buf.append("\tfname:" + Utilities.toANSIString(fName));
	
	return buf.toString();
    }

    /**
	 * @param elem Element to export this font to	 
	 * @param usedOnly Export font if and only if it is used in the rtf document.
	 */
    public void exportTo(Element elem, boolean usedOnly) {
	// With usedOnly, fonts never marked in use produce no element at all.
	if (usedOnly && !inUse)
	    return;
	// From here on, elem refers to the new rtf:font child, not the caller's element.
	elem = DOMService.createChildElement(elem, "rtf:font");
	elem.setAttribute("font-index", String.valueOf(index));
	// Any family without a case below, TECH included, is exported as "nil".
	String f = "nil";
	switch (family) {
	case ROMAN:
	    f = "roman";
	    break;
	case SWISS:
	    f = "swiss";
	    break;
	case MODERN:
	    f = "modern";
	    break;
	case SCRIPT:
	    f = "script";
	    break;
	case DECOR:
	    f = "decor";
	    break;
	case BIDI:
	    f = "bidi";
	    break;
	}
	
	elem.setAttribute("family", f);
	elem.setAttribute("pitch", String.valueOf(pitch));
	elem.setAttribute("font-name", name);
	if (charset != -1) {
	    elem.setAttribute("charset", String.valueOf(charset));
	}

	if (codePage != 0) {
	    elem.setAttribute("codepage", String.valueOf(codePage));
	}

	if (panose != null) {
	    elem.setAttribute("panose-1", panose.toString());
	}

	if (altName != null) {
	    elem.setAttribute("alt-name", altName);
	}

	if (fName != null) {
	    elem.setAttribute("family-name", fName);
	}
    }
}

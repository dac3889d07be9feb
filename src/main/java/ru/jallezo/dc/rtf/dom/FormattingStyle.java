package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.core.util.Values;

/**
 * Some styles are to be used for paragraph formatting. Some others
 * are meant for character formatting and therefore even the same
 * style can have different context. Some patterns are used internally
 * by email readers. This class equally handles all types of styles. Unlike
 * in other cases type of style is specified explicitly by type and
 * the same set of parameters can be used for any type of style.
 */

public  class FormattingStyle {
    /**
     * Bit set of flags whose bit numbers are CHARACTER through EMAIL_REPLY; a short holds 16 bits,
     * matching the 16-bit scan in exportType.
     */
    private short  type  = 0;
    private String name  = null;
    /**
     * Three style numbers at THIS_STYLE, NEXT_STYLE and BASE_STYLE; 222 (0xDE) is the unset value
     * that exportTo skips.
     */
    private Values style = new Values(new int[] { 222, 222, 222 });
    private CharacterContext charContext = null;
    private ParagraphContext parContext  = null;

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Constants                           //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    /** Style is used for base character/paragraph formatting. */
    public static final byte THIS_STYLE = 0;
    /** Style is used to base formatting on for next text part. */
    public static final byte NEXT_STYLE = 1;
    /** Style is used as base for other style. */
    public static final byte BASE_STYLE = 2;

    /** Style is for character formatting only. */
    public static final byte CHARACTER = 0;
    /** Additiveness flag. */
    public static final byte ADDITIVE = 1;
    /** Autoupdating flag. */
    public static final byte AUTOUPDATE = 2;
    /** Hidden in the user interface list of styles. */
    public static final byte HIDDEN = 3;
    /** Style is used by Personal E-Mail. */
    public static final byte EMAIL_PERSONAL = 4;
    /** Style is used by composing E-Mail. */
    public static final byte EMAIL_COMPOSE  = 5;
    /** Style is used by replying E-Mail. */
    public static final byte EMAIL_REPLY    = 6;

    /**
     * Sets number of style.
     */
    public final void set    (int index, int value) { style.set(index,value); }

    /**
     * Returns number of style.
     */
    public final int  get    (int index)            { return style.get(index); }

    /**
     * Sets style flag.
     */
    public final void setType  (int bitNumber)      { type |= (1 << bitNumber); }

    /**
     * Resets style flag.
     */
    public final void clearType (int bitNumber)     { type &= ~(1 << bitNumber); }

    /**
     * Checks style flag.
     */
    public final boolean hasType (int bitNumber)    { return (type & (1 << bitNumber)) != 0; }

    /**
     * Sets name of style.
     */
    public final void setName (String value)        { name = value; }

    /**
     * Returns name of style.
     */
    public final String getName ()                  { return name; }

    /**
     * Attaches character formatting context to style.
     */
    public final void attachCharacterContext (CharacterContext value) { charContext = value; }

    /**
     * Returns character formatting context.
     */
    public final CharacterContext characterContext () { return charContext; }

    /**
     * Attaches paragraph formatting context to style.
     */
    public final void attachParagraphContext  (ParagraphContext value) { parContext = value; }

    /**
     * Returns paragraph formatting context.
     */
    public final ParagraphContext paragraphContext () { return parContext; }

    /**
     * Equality looks only at the attached contexts; type flags, name and style numbers are not
     * compared.
     */
    public boolean equals(Object obj) {
        try {
            FormattingStyle style = (FormattingStyle) obj;
            return  Utilities.equal(charContext,style.charContext) &&
                    Utilities.equal(parContext,style.parContext);
        }
        catch (RuntimeException ex) {
            // A null or non-FormattingStyle argument fails the cast or field access and ends up
            // here as not equal.
            return false;
        }
    }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Interface to external world         //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    public void exportTo(Element elem) {
        // From here elem is the new style element.
        elem = DOMService.createChildElement(elem,"rtf:style");
        exportType(elem);
        if (name != null) elem.setAttribute("name",name);
        for (int i=0; i<3; ++i) {
            // Numbers still at 222, the constructor default, are treated as unset and produce no
            // attribute.
            if (style.get(i) != 0xDE)
                elem.setAttribute((
                        i==0 ? "this" : i == 1 ? "next" : i == 2 ? "base"
                      : null) + "-style",
                                  String.valueOf(style.get(i)));
        }
        // The paragraph context is exported before the character context.
        if (parContext != null) parContext.exportTo(elem);
        if (charContext != null) charContext.exportTo(elem);
    }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Private methods                     //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    private void exportType(Element elem) {
        StringBuffer sbuf = new StringBuffer();
        // With CHARACTER clear the list starts with "par", e.g. ADDITIVE and HIDDEN set give
        // "par,additive,hidden"; with CHARACTER set it starts with "char".
        if (!hasType(CHARACTER))        sbuf.append("par");
        // Scans all 16 bits; set bits above EMAIL_REPLY are exported as "unknown".
        for (int i=0; i<16; ++i)
            if (hasType(i)){
                String s;
                switch(i) {
                case CHARACTER       : s = "char"; break;
                case ADDITIVE        : s = "additive"; break;
                case AUTOUPDATE      : s = "autoupdate"; break;
                case HIDDEN          : s = "hidden"; break;
                case EMAIL_PERSONAL  : s = "email-personal"; break;
                case EMAIL_COMPOSE   : s = "email-compose"; break;
                case EMAIL_REPLY     : s = "email-reply"; break;
                default              : s = "unknown"; break;
                }

                // Commas go only between names, never before the first.
                if (sbuf.length() != 0) sbuf.append(',');
                sbuf.append(s);
            }
        elem.setAttribute("type",sbuf.toString());
    }
}

package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * Contains several properties not directly related to footnotes/endnotes
 * that nevertheless control notes appearance.
 */

public final class FootnoteContext {
    /**
     * Six slots: 0 to 2 hold footnote separators indexed by SEPARATOR, CONTINUE_SEPARATOR and
     * CONTINUE_NOTICE; 3 to 5 hold the endnote ones at the same index plus 3.
     */
    private RTFFlow separators[] = new RTFFlow[6];
    private byte feType = 0;
    private boolean fnBottom = true;
    private boolean enSection = true;
    private byte fnNumbering = 0;
    /**
     * Endnotes default to ROMAN_LOWERCASE while footnotes default to ARABIC.
     */
    private byte enNumbering = ROMAN_LOWERCASE;
    private byte fnRestart = 0;
    /**
     * -1 means the endnote restart type is unset; getEndnoteNumberingRestart then falls back to
     * the footnote setting or NO_RESTART.
     */
    private byte enRestart = -1;
    private int fnStart = 1;
    /**
     * Integer.MIN_VALUE means the endnote start is unset, so explicitly setting that value reads
     * back as unset; getEndnoteStart then falls back to fnStart or 1.
     */
    private int enStart = Integer.MIN_VALUE;

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Classes and constants               //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    /** Notes type: footnotes only. */
    public  static final byte ALLOW_FOOTNOTES = 0;
    /** Notes type: endnotes only. */
    public  static final byte ALLOW_ENDNOTES = 1;
    /** Notes type: both footnotes and endnotes. */
    public  static final byte ALLOW_BOTH  = 2;

    /** Separator flow. */
    public  static final byte SEPARATOR = 0;
    /** Continuation separator. */
    public  static final byte CONTINUE_SEPARATOR = 1;
    /** Continuation notice. */
    public  static final byte CONTINUE_NOTICE = 2;

    /** Arabic numbering (1, 2, 3, ...). */
    public  static final byte ARABIC = 0;
    /** Lower-case alphabetic numbering (a, b, c, ...). */
    public  static final byte ALPHABETIC_LOWERCASE = 1;
    /** Upper-case alphabetic numbering (A, B, C, ...). */
    public  static final byte ALPHABETIC_UPPERCASE = 2;
    /** Lower-case roman numbering (i, ii, iii, ...). */
    public  static final byte ROMAN_LOWERCASE = 3;
    /** Upper-case roman numbering (I, II, III, ...). */
    public  static final byte ROMAN_UPPERCASE = 4;
    /** Chicago style symbol numbering (*, +, !, ...). */
    public  static final byte CHICAGO = 5;
    /** Korean chosung type. */
    public  static final byte KOREAN_CHOSUNG = 6;
    /** Korean ganada type. */
    public  static final byte KOREAN_GANADA = 7;
    /** Circled numbers (Chinese alphabet might work). */
    public  static final byte CIRCLE = 8;
    /** Japanese double-byte numbers without first digit (works for Korean and Chineese too). */
    public  static final byte KANJI_WITHOUT_DIGIT = 9;
    /** Japanese double-byte numbers with first digit (works for Korean and Chineese too). */
    public  static final byte KANJI_WITH_DIGIT = 10;
    /** Japanese counting system. */
    public  static final byte KANJI_3 = 11;
    /** Japanese double byte 4 numbering system. */
    public  static final byte KANJI_4 = 12;
    /** Generic double byte numbering system. */
    public  static final byte DOUBLE_BYTE = 13;
    /** Simplified Chineese numbering system. */
    public  static final byte CHINESE_1 = 14;
    /** Simplified Chineese numbering system. */
    public  static final byte CHINESE_2 = 15;
    /** Chineese counting system. */
    public  static final byte CHINESE_3 = 16;
    /** Chineese counting system. */
    public  static final byte CHINESE_4 = 17;
    /** Chinees numbering with Taiwan/China traditional 1 (works for Japanese). */
    public  static final byte ZODIAC_1 = 18;
    /** Chinees numbering with Taiwan/China traditional 2 (works for Japanese too). */
    public  static final byte ZODIAC_2 = 19;
    /** Chinees numbering with Han characters. */
    public  static final byte ZODIAC_3 = 20;

    /** Don't restart numbering. */
    public  static final byte NO_RESTART = 0;
    /** Restarts numbering for each new section. */
    public  static final byte RESTART_EACH_SECTION = 1;
    /** Restart numbering for each new page. */
    public  static final byte RESTART_EACH_PAGE = 2;

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Methods                             //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    /**
     * Selects notes type.
     */
    public final void setNotesType   (int value) { feType = (byte) value;  }
    /**
     * Returns notes type.
     */
    public final int  getNotesType   ()         { return feType; }

    /**
     * Sets new footnote separator.
     */
    public final void setFootnoteSeparator(int index, RTFFlow value) {
        // Only negative indices are ignored; indices 3 to 5 land in the endnote slots.
        if (index < 0) return;
        separators[index]   = value;
    }

    /**
     * Returns footnote separator.
     */
    public final RTFFlow getFootnoteSeparator(int index) {
        return separators[index];
    }

    /**
     * Sets new separator for endnotes.
     */
    public final void setEndnoteSeparator   (int index, RTFFlow value) {
        // Shifted by 3 into the endnote half of the array, so index must be 0 to 2 to stay among
        // the endnote slots.
        separators[index+3] = value;
    }

    /**
     * Returns endnote separator. If none is set and only endnotes are
     * allowed, the footnote separator is used instead.
     */
    public final RTFFlow getEndnoteSeparator(int index) {
        // The fallback applies only for endnotes-only documents; with ALLOW_BOTH an empty endnote
        // slot gives null even if the footnote separator at the same index is set.
        return separators[index+3] != null ? separators[index+3]
               : feType == ALLOW_ENDNOTES ? separators[index]
               : null;
    }

    /**
     * Selects final location of footnotes.
     */
    public final void setFootnotesAtBottom      (boolean value) { fnBottom = value; }
    /**
     * Checks if footonotes are to be placed at the bottom of the page.
     */
    public final boolean areFootnotesAtBottom   ()              { return fnBottom; }

    /**
     * Select final location of endnotes. Controls wether endnotes are placed
     * at the end of each section or at the end of document.
     */
    public final void setEndnotesAtSectionEnd (boolean value)   { enSection = value; }
    /**
     * Checks if endnotes are to be placed at the end of each section rather than at the end of document.
     */
    public final boolean areEndnotesAtSectionEnd ()             { return enSection; }

    /**
     * Sets footnotes numbering style.
     */
    public final void setFootnoteNumbering      (int value)     { fnNumbering = (byte) value; }
    /**
     * Returns footnotes numbering style.
     */
    public final int  getFootnoteNumbering      ()              { return fnNumbering; }

    /**
     * Sets endnotes numbering style.
     */
    public final void setEndnoteNumbering      (int value)      { enNumbering = (byte) value; }
    /**
     * Returns endnotes numbering style.
     */
    public final int  getEndnoteNumbering      ()               { return enNumbering; }

    /**
     * Sets first footnote number. Number of the following footnotes
     * are based on first footnote's number.
     */
    public final void setFootnoteStart          (int value)     { fnStart = value; }
    /**
     * Returns first footnote number.
     */
    public final int  getFootnoteStart          ()              { return fnStart; };

    /**
     * Sets first endnote number. Numbers of following endnotes are
     * based on first endnote's number.
     */
    public final void setEndnoteStart         (int value)       { enStart = value; }
    /**
     * Returns first endnote number.
     */
    public final int  getEndnoteStart         ()
        { return enStart != Integer.MIN_VALUE ? enStart : feType == ALLOW_ENDNOTES ? fnStart : 1; }

    /**
     * Sets footnote numbering restart type.
     */
    public final void setFootnoteNumberingRestart (int value)   { fnRestart = (byte) value; }
    /**
     * Returns footnote numbering restart type.
     */
    public final int  getFootnoteNumberingRestart ()            { return fnRestart; }

    /**
     * Sets endnote numbering restart type.
     */
    public final void setEndnoteNumberingRestart  (int value)   { enRestart = (byte) value; }

    /**
     * Returns endnote numbering restart type.
     *
     */
    public final int  getEndnoteNumberingRestart  ()
        { return enRestart >= 0 ? enRestart : feType == ALLOW_ENDNOTES ? fnRestart : NO_RESTART; }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Interface to external world         //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    public void exportTo(Element elem) {
        // From here elem is the new footnote-context element that receives every attribute below.
        elem = DOMService.createChildElement(elem,"rtf:footnote-context");
        String s;
        switch (feType) {
            case ALLOW_FOOTNOTES : s = "allow-footnotes"; break;
            case ALLOW_ENDNOTES  : s = "allow-endnotes"; break;
            case ALLOW_BOTH      : s = "allow-both"; break;
            // A notes type outside 0 to 2 is exported as "unknown".
            default              : s = "unknown"; break;
        }
        elem.setAttribute("notes-type",s);
        // Footnote properties are written unless only endnotes are allowed, endnote properties
        // unless only footnotes are allowed; ALLOW_BOTH and unknown types write both.
        if (feType != ALLOW_ENDNOTES) exportFootnoteProperties(elem);
        if (feType != ALLOW_FOOTNOTES) exportEndnoteProperties(elem);
    }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Private methods                     //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    private void exportFootnoteProperties(Element elem) {
        // Visits the three footnote slots; empty slots write nothing, and slot 1 becomes
        // "rtf:footnote-continue-separator".
        for (int i=0; i<3; ++i) {
            RTFFlow flow;
            if ((flow = getFootnoteSeparator(i)) != null)
                flow.exportTo(elem,"rtf:footnote-" + separatorName(i));
        }
        elem.setAttribute("footnote-position",areFootnotesAtBottom() ?
                          "bottom-of-page" : "beneath-text");
        elem.setAttribute("footnote-numbering",numberingName(getFootnoteNumbering()));
        exportRestartType(elem,"footnote-numbering-restart",
                          getFootnoteNumberingRestart());
        elem.setAttribute("footnote-start",String.valueOf(getFootnoteStart()));
    }

    private void exportEndnoteProperties(Element elem) {
        // Goes through getEndnoteSeparator, so in endnotes-only mode footnote separators are
        // exported under endnote names when the endnote slot is empty.
        for (int i=0; i<3; ++i) {
            RTFFlow flow;
            if ((flow = getEndnoteSeparator(i)) != null)
                flow.exportTo(elem,"rtf:endnote-" + separatorName(i));
        }
        elem.setAttribute("endnote-position",areEndnotesAtSectionEnd() ?
                          "end-of-section" : "end-of-document");
        elem.setAttribute("endnote-numbering",numberingName(getEndnoteNumbering()));
        // When the endnote restart type is unset, the getter yields the footnote type in
        // endnotes-only mode and otherwise NO_RESTART, which writes no attribute.
        exportRestartType(elem,"endnote-numbering-restart",
                          getEndnoteNumberingRestart());
        // When the endnote start is unset, the getter yields the footnote start in endnotes-only
        // mode and otherwise 1.
        elem.setAttribute("endnote-start",String.valueOf(getEndnoteStart()));
    }

    private void exportRestartType(Element elem,
                                   String  attrName,
                                   int     type) {
        // NO_RESTART writes no attribute, so an absent restart attribute means numbering is not
        // restarted.
        if (type == NO_RESTART) return;
        String s;
        switch (type) {
            case RESTART_EACH_SECTION : s = "each-section"; break;
            case RESTART_EACH_PAGE    : s = "each-page"; break;
            default                   : s = "unknown"; break;
        }
        elem.setAttribute(attrName,s);
    }

    private String separatorName(int index) {
        switch (index) {
            case SEPARATOR          : return "separator";
            case CONTINUE_SEPARATOR : return "continue-separator";
            // Covers CONTINUE_NOTICE and any index above it.
            default                 : return "continue-notice";
        }
    }

    /**
     * Maps the numbering constants 0 to 20 to attribute names; any other value becomes "unknown".
     */
    private String numberingName(int index) {
        switch (index) {
            case ARABIC              : return "arabic";
            case ALPHABETIC_LOWERCASE : return "alphabetic-lowercase";
            case ALPHABETIC_UPPERCASE : return "alphabetic-uppercase";
            case ROMAN_LOWERCASE     : return "roman-lowercase";
            case ROMAN_UPPERCASE     : return "roman-uppercase";
            case CHICAGO             : return "chicago";
            case KOREAN_CHOSUNG      : return "korean-chosung";
            case KOREAN_GANADA       : return "korean-ganada";
            case CIRCLE              : return "circle";
            case KANJI_WITHOUT_DIGIT : return "kanji-without-digit";
            case KANJI_WITH_DIGIT    : return "kanji-with-digit";
            case KANJI_3             : return "kanji-3";
            case KANJI_4             : return "kanji-4";
            case DOUBLE_BYTE         : return "double-byte";
            case CHINESE_1           : return "chinese-1";
            case CHINESE_2           : return "chinese-2";
            case CHINESE_3           : return "chinese-3";
            case CHINESE_4           : return "chinese-4";
            case ZODIAC_1            : return "zodiac-1";
            case ZODIAC_2            : return "zodiac-2";
            case ZODIAC_3            : return "zodiac-3";
            default                  : return "unknown";
        }
    }

}

package ru.jallezo.dc.rtf.dom.objects;

/**
 * ActiveDocumentObject's symbols.
 */
public interface ActiveSymbols
{
    /**
     * Make text to jumping to the next tab stop or to the next cell in row.
     */
    static final byte TAB = 1;
    /**
     * Makes the text that follows it to appear as the first line of the
     * next page .
     */
    static final byte PAGE_BREAK = 2;
    /**
     * Makes the text that follows it to appear as the first line of the
     * next column .
     */
    static final byte COLUMN_BREAK = 3;
    /**
     * Makes the text that follows it to appear as the first line of the
     * next line .
     */
    static final byte LINE_BREAK = 4;
    /**
     * This document object is used as parameter of {@link LINE_BREAK}
     * symbol. The object determines type of break.
     */
    static final byte LINE_BREAK_TYPE = 5;
    /**
     * Page break in this position. You should use page break only if text must
     * be breaked by writing program and not by reading program.
     */
    static final byte SOFT_PAGE_BREAK = 6;
    /**
     * Column break in this position. You should use page break only if text must
     * be breaked by writing program and not by reading program.
     */
    static final byte SOFT_COLUMN_BREAK = 7;
    /**
     * Line break in this position. You should use page break only if text must
     * be breaked by writing program and not by reading program.
     */
    static final byte SOFT_LINE_BREAK = 8;
    /**
     * Line height is set in this position. This command is ignored
     * on reading program if {@link SOFT_PAGE_BREAK} command was occured
     * before.
     */
    static final byte SOFT_LINE_HEIGHT = 9;
    /**
     * The command {@link CURRENT_DATE} is parent of 4 commands: day, month, year, day-of-week.
     * This command makes text to displaying the number of day (1-31) with 2 characters
     * (zeros leading) in corresponding place.
     */
    static final byte CURRENT_DATE = 10;
    /**
     * The command {@link CURRENT_DATE_MEDIUM} makes text of date to displaying with
     * abbreviated day and month (3 letters).
     */
    static final byte CURRENT_DATE_MEDIUM = 11;
    /**
     * The command {@link CURRENT_DATE_LONG} makes text of date to displaying with
     * full day and month.
     */
    static final byte CURRENT_DATE_LONG = 12;
    /**
     * The command {@link CURRENT_TIME} is parent of 3 commands: hours, minutes, seconds.
     */
    static final byte CURRENT_TIME = 13;
    /**
     * Symbol codes run from 1 upward with no gaps and none is 0; a new symbol must take an unused
     * value so that no two symbols share a code.
     */
    static final byte CURRENT_PAGE_NUMBER = 14;
    static final byte CURRENT_SECTION_NUMBER = 15;
    static final byte ANNOTATION_REFERENCE = 16;
    /**
     * The footnote reference symbol.
     */
    static final byte FOOTNOTE_REFERENCE = 17;
    /**
     * The footnote anchor symbol.
     */
    static final byte FOOTNOTE_ANCHOR = 18;
    /**
     * The command of proofreading for footnotes.
     */
    static final byte FOOTNOTE_CONTINUE = 19;
    /**
     * BEGIN_FORMULA and SUBENTRY continue the same numbering; any code that stores a symbol as a
     * byte relies on every value here staying within 1 to 127.
     */
    static final byte BEGIN_FORMULA = 20;
    static final byte SUBENTRY = 21;
    /**
     * The command make text following this command to display from left to right.
     */
    static final byte LEFT_TO_RIGHT = 22;
    /**
     * The command make text following this command to display from right to left.
     */
    static final byte RIGHT_TO_LEFT = 23;
}

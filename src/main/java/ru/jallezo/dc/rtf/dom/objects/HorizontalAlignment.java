/*
 * Numbers the horizontal text alignments, from LEFT at 0 to DISTRIBUTE at 4.
 */
package ru.jallezo.dc.rtf.dom.objects;

/**
 * Styles for horizontal aligning text.
 */
public interface HorizontalAlignment
{
    static final byte LEFT = 0;
    static final byte RIGHT = 1;
    static final byte CENTER = 2;
    static final byte JUSTIFY = 3;
    static final byte DISTRIBUTE = 4;
}

/*
 * Numbers the underline styles of a formatting group, from NONE at 0 to WAVE at 17; the codes are
 * consecutive values, not bit masks.
 */
package ru.jallezo.dc.rtf.dom.objects;

/**
 * This class contains symbolic constants for definition
 * of RTF formatting group's underline parameter.
 */
public interface CharacterUnderline
{
    static final byte NONE = 0;
    static final byte WORDS_ONLY = 1;
    static final byte CONTINUOUS = 2;
    static final byte DOTTED = 3;
    static final byte DASH = 4;
    static final byte DASH_DOT = 5;
    static final byte DASH_DOT_DOT = 6;
    static final byte DOUBLE = 7;
    static final byte HEAVY_WAVE = 8;
    static final byte LONG_DASH = 9;
    static final byte THICK = 10;
    static final byte THICK_DOTTED = 11;
    static final byte THICK_DASH = 12;
    static final byte THICK_DASH_DOT = 13;
    static final byte THICK_DASH_DOT_DOT = 14;
    static final byte THICK_LONG_DASH = 15;
    static final byte DOUBLE_WAVE = 16;
    static final byte WAVE = 17;
}

/*
 * Numbers character attributes by index and gives each a matching bit mask, so a set of attributes
 * can be held as flags in one int.
 */
package ru.jallezo.dc.rtf.dom.objects;

/**
 * This interface describe symbolic constants defining character attributes.
 */
public interface CharacterShape
{
    static final byte BOLD = 0;
    static final byte ITALIC = 1;
    static final byte SMALL_CAPS = 2;
    static final byte ALL_CAPS = 3;
    static final byte OUTLINE = 4;
    static final byte SHADOW = 5;
    static final byte EMBOSS = 6;
    static final byte ENGRAVE = 7;
    static final byte STRIKE = 8;
    static final byte DOUBLE_STRIKE = 9;
    static final byte SUBSCRIPT = 10;
    static final byte SUPERSCRIPT = 11;
    static final byte HIDDEN = 12;
    static final byte WEB_HIDDEN = 13;
    static final byte DELETED = 14;
    static final byte AS_IS = 15;
    static final byte REVISED = 16;

    /**
     * Each mask is 1 shifted left by the matching index above: BOLD is index 0 and 0x0001,
     * SUPERSCRIPT is index 11 and 0x0800, and REVISED is index 16 and 0x10000.
     */
    static final int M_BOLD = 0x0001;
    static final int M_ITALIC = 0x0002;
    static final int M_SMALL_CAPS = 0x0004;
    static final int M_ALL_CAPS = 0x0008;
    static final int M_OUTLINE = 0x0010;
    static final int M_SHADOW = 0x0020;
    static final int M_EMBOSS = 0x0040;
    static final int M_ENGRAVE = 0x0080;
    static final int M_STRIKE = 0x0100;
    static final int M_DOUBLE_STRIKE = 0x0200;
    static final int M_SUBSCRIPT = 0x0400;
    static final int M_SUPERSCRIPT = 0x0800;
    static final int M_HIDDEN = 0x1000;
    static final int M_WEB_HIDDEN = 0x2000;
    static final int M_DELETED = 0x4000;
    static final int M_REVISED = 0x10000;
    /**
     * 0x7fff sets bits 0 through 14, which are BOLD through DELETED; it includes neither bit 15
     * nor M_REVISED.
     */
    static final int M_ALL = 0x7fff;
}

/*
 * Holds one border's style code, width, color index and spacing as narrowed primitives. Setters
 * cast int arguments down to byte or short, and getters widen them back. equals and toString treat
 * the four fields together, so a border can be cloned, compared and exported as one value.
 */
package ru.jallezo.dc.rtf.dom.objects;

/**
 * Defines one border around paragraph or cell of table.
 */
public final class Border implements Cloneable
{
    /**
     * Style code from the constants below; a new border starts with NONE.
     */
    private byte style = NONE;
    private byte width = 0;
    /**
     * Color index; -1 is the default, and toString leaves the color out while the field holds -1.
     */
    private short color = -1;
    private short space = 0;

    // Border types
    public static final byte NONE = 0;
    public static final byte SINGLE_THICKNESS = 1;
    public static final byte DOUBLE_THICKNESS = 2;
    public static final byte SHADOWED = 3;
    public static final byte DOUBLE = 4;
    public static final byte DOTTED = 5;
    public static final byte DASHED = 6;
    public static final byte HAIRLINE = 7;
    public static final byte INSET = 8;
    public static final byte SMALL_DASH = 9;
    public static final byte DOT_DASH = 10;
    public static final byte DOT_DOT_DASH = 11;
    public static final byte OUTSET = 12;
    public static final byte TRIPLE = 13;
    public static final byte SMALL_THICK_THIN = 14;
    public static final byte SMALL_THIN_THICK = 15;
    public static final byte SMALL_THIN_THICK_THIN = 16;
    public static final byte MEDIUM_THICK_THIN = 17;
    public static final byte MEDIUM_THIN_THICK = 18;
    public static final byte MEDIUM_THIN_THICK_THIN = 19;
    public static final byte LARGE_THICK_THIN = 20;
    public static final byte LARGE_THIN_THICK = 21;
    public static final byte LARGE_THIN_THICK_THIN = 22;
    public static final byte WAVY = 23;
    public static final byte DOUBLE_WAVY = 24;
    public static final byte STRIPED = 25;
    public static final byte EMBOSS = 26;
    public static final byte ENGRAVE = 27;
    public static final byte FRAME = 28;

    public final void setStyle(int value)
    {
        // Narrowed to a byte, so values outside -128..127 wrap: setStyle(300) stores 44, which is
        // not in the table, so toString prints "unknown".
        style = (byte) value;
    }

    public final int getStyle()
    {
        return style;
    }

    public final void setWidth(int value)
    {
        // Also narrowed to a byte, so setWidth(200) stores -56.
        width = (byte) value;
    }

    public final int getWidth()
    {
        return width;
    }

    public final void setColorIndex(int value)
    {
        // Narrowed to a short, so indexes above 32767 wrap: 40000 becomes -25536.
        color = (short) value;
    }

    public final int getColorIndex()
    {
        return color;
    }

    public final void setSpace(int value)
    {
        space = (short) value;
    }

    public final int getSpace()
    {
        return space;
    }

    /**
     * A field-by-field copy is complete because all four fields are primitives.
     * CloneNotSupportedException cannot arise while the class implements Cloneable, so the null
     * return is not reached.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
        }
        return null;
    }

    /**
     * A null or non-Border argument makes the cast or a field access throw, and the catch turns
     * that into false. Two borders are equal only when all four fields match.
     */
    public boolean equals(Object obj)
    {
        try
        {
            Border b = (Border) obj;
            return style == b.style && width == b.width && color == b.color &&
                    space == b.space;
        }
        catch (RuntimeException ex)
        {
        }
        return false;
    }

    /**
     * Builds the style name, then adds a part for a nonzero width, a nonzero space and a color
     * other than -1. A dotted border with width 15, space 0 and color 2 yields "dotted,w15,c2",
     * and a fresh border yields "none".
     */
    public String toString()
    {
        StringBuffer sbuf = new StringBuffer();
        String s;
        switch (style)
        {
        case NONE:
            s = "none";
            break;
        case SINGLE_THICKNESS:
            s = "single-thickness";
            break;
        case DOUBLE_THICKNESS:
            s = "double-thickness";
            break;
        case SHADOWED:
            s = "shadowed";
            break;
        case DOUBLE:
            s = "double";
            break;
        case DOTTED:
            s = "dotted";
            break;
        case DASHED:
            s = "dashed";
            break;
        case HAIRLINE:
            s = "hairline";
            break;
        case INSET:
            s = "inset";
            break;
        case SMALL_DASH:
            s = "small-dash";
            break;
        case DOT_DASH:
            s = "dot-dash";
            break;
        case DOT_DOT_DASH:
            s = "dot-dot-dash";
            break;
        case OUTSET:
            s = "outset";
            break;
        case TRIPLE:
            s = "triple";
            break;
        case SMALL_THICK_THIN:
            s = "small-thick-thin";
            break;
        case SMALL_THIN_THICK:
            s = "small-thin-thick";
            break;
        case SMALL_THIN_THICK_THIN:
            s = "small-thin-thick-thin";
            break;
        case MEDIUM_THICK_THIN:
            s = "medium-thick-thin";
            break;
        case MEDIUM_THIN_THICK:
            s = "medium-thin-thick";
            break;
        case MEDIUM_THIN_THICK_THIN:
            s = "medium-thin-thick-thin";
            break;
        case LARGE_THICK_THIN:
            s = "large-thick-thin";
            break;
        case LARGE_THIN_THICK:
            s = "large-thin-thick";
            break;
        case LARGE_THIN_THICK_THIN:
            s = "large-thin-thick-thin";
            break;
        case WAVY:
            s = "wavy";
            break;
        case DOUBLE_WAVY:
            s = "double-wavy";
            break;
        case STRIPED:
            s = "striped";
            break;
        case EMBOSS:
            s = "emboss";
            break;
        case ENGRAVE:
            s = "engrave";
            break;
        case FRAME:
            s = "frame";
            break;
        default:
            s = "unknown";
            break;
        }
        sbuf.append(s);
        if (width != 0)
            sbuf.append(",w" + width);
        if (space != 0)
            sbuf.append(",s" + space);
        if (color != -1)
            sbuf.append(",c" + color);

        return sbuf.toString();
    }
}

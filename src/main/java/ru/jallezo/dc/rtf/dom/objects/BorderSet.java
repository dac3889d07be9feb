/*
 * Keeps a fixed number of optional borders indexed by side, and clones and compares them slot by
 * slot. exportTo writes them as attributes of one DOM child. A slot stays null until defineBorder
 * fills it, and exportTo skips null slots.
 */
package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;

/**
 * BorderSet is an array of Border's. This is using for defining table's borders.
 */
public final class BorderSet implements Cloneable
{
    /**
     * One slot per side, sized at construction; null means that side has no border.
     */
    private Border[] borders;

    // Constants
    public static final byte TOP = 0;
    public static final byte BOTTOM = 1;
    public static final byte LEFT = 2;
    public static final byte RIGHT = 3;
    public static final byte HORIZONTAL = 4;
    public static final byte VERTICAL = 5;

    /**
     * TOP_TO_BOTTOM and INNER share slot 4 with HORIZONTAL, and BOTTOM_TO_TOP and BAR share slot 5
     * with VERTICAL; the name exported for these slots depends on the version.
     */
    public static final byte TOP_TO_BOTTOM = 4;
    public static final byte BOTTOM_TO_TOP = 5;

    public static final byte INNER = 4;
    public static final byte BAR = 5;
    /**
     * BOX is slot 6, so a set using it needs a count of at least 7. Any index at or beyond the
     * count throws ArrayIndexOutOfBoundsException.
     */
    public static final byte BOX = 6;

    public BorderSet(int count)
    {
        borders = new Border[count];
    }

    public final boolean hasBorder(int type)
    {
        return borders[type] != null;
    }

    public final Border defineBorder(int type)
    {
        // Replaces any border already in the slot with a fresh default one and returns it for the
        // caller to fill in.
        return borders[type] = new Border();
    }

    public final Border border(int type)
    {
        return borders[type];
    }

    public Object clone()
    {
        // Each defined border is cloned, so edits to the copy do not reach this set.
        BorderSet b = new BorderSet(borders.length);
        for (int i = 0; i < borders.length; i++)
            if (borders[i] != null)
                b.borders[i] = (Border) borders[i].clone();
        return b;
    }

    public boolean equals(Object obj)
    {
        try
        {
            BorderSet bs = (BorderSet) obj;
            if (borders.length != bs.borders.length)
                return false;
            for (int i = 0; i < borders.length; i++)
                if (!Utilities.equal(borders[i], bs.borders[i]))
                    return false;
            return true;
        }
        catch (RuntimeException ex)
        {
        }
        return false;
    }

    public void exportTo(Element elem, int version, String tag)
    {
        elem = DOMService.createChildElement(elem, tag);
        String s = null;
        for (int i = 0; i < borders.length; i++)
            if (borders[i] != null)
            {
                switch (i)
                {
                case TOP:
                    s = "top";
                    break;
                case BOTTOM:
                    s = "bottom";
                    break;
                case LEFT:
                    s = "left";
                    break;
                case RIGHT:
                    s = "right";
                    break;
                case HORIZONTAL:
                    // Slot 4 is named "inner" for a negative version, "top-to-bottom" for version
                    // 0 and "horizontal" otherwise, so with version 1 it becomes the attribute
                    // horizontal-border.
                    s = version < 0? "inner": version == 0? "top-to-bottom": "horizontal";
                    break;
                case VERTICAL:
                    s = version < 0? "bar": version == 0? "bottom-to-top": "vertical";
                    break;
                case BOX:
                    s = "box";
                    break;
                }
                elem.setAttribute(s + "-border",
                        borders[i].toString());
            }
        // When no attribute was written, the element is handed to DOMService.removeNodeIfEmpty.
        DOMService.removeNodeIfEmpty(elem);
    }
}

/*
 * Holds a width and a width-unit type for the cells at the left and right of a table, in a
 * two-slot Values and a two-slot Toggles indexed by LEFT and RIGHT. setType clears the width for
 * unit types 0 and 1. equals ignores the type of a side whose width is zero. exportTo writes only
 * sides with a nonzero width, naming the unit through cellWidthUnits.
 */
package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Toggles;
import ru.jallezo.dc.core.util.Values;

/**
 * Invisible cells of last created table.
 */
public final class InvisibleCells implements Cloneable
{
    private Values widths = new Values(2);
    /**
     * Both sides start at type 3, which cellWidthUnits names "twips".
     */
    private Toggles types = new Toggles(new byte[] { 3, 3 });

    public static final byte LEFT = 0;
    public static final byte RIGHT = 1;

    public final void setWidth(int position, int width)
    {
        widths.set(position, width);
    }

    public final int getWidth(int position)
    {
        return widths.get(position);
    }

    public final void setType(int position, int type)
    {
        types.set(position, type);
        // types 0 and 1 carry no width
        if (type == 0 || type == 1)
            widths.set(position, 0);
    }

    public final int getType(int position)
    {
        return types.get(position);
    }

    public Object clone()
    {
        try
        {
            InvisibleCells ic = (InvisibleCells) super.clone();
            ic.widths = (Values) widths.clone();
            ic.types = (Toggles) types.clone();
            return ic;
        }
        catch (CloneNotSupportedException ex)
        {
        }
        return null;
    }

    public boolean equals(Object obj)
    {
        try
        {
            InvisibleCells c = (InvisibleCells) obj;
            if (!widths.equals(c.widths))
                return false;
            // A side with zero width counts as absent, so its type does not affect equality.
            // Widths 0 and 500 with types 1 and 3 match widths 0 and 500 with types 3 and 3.
            for (int i = 0; i < 2; i++)
                if (widths.get(i) != 0 && types.get(i) != c.types.get(i))
                    return false;
            return true;
        }
        catch (RuntimeException ex)
        {
        }
        return false;
    }

    public void exportTo(Element elem)
    {
        elem = DOMService.createChildElement(elem, "rtf:invisible-cells");
        for (int i = 0; i < 2; i++)
        {
            if (getWidth(i) != 0)
            {
                String s = i == LEFT? "left": "right";
                elem.setAttribute(s + "-cell-width",
                        String.valueOf(getWidth(i)));
                elem.setAttribute(s + "-cell-width-units",
                        cellWidthUnits(getType(i)));
            }
        }
        // When neither side was written, the element is handed to DOMService.removeNodeIfEmpty.
        DOMService.removeNodeIfEmpty(elem);
    }

    /**
     * Maps unit codes 0 to 3 to the names used in the export; any other code gives "unknown".
     */
    public static String cellWidthUnits(int type)
    {
        switch (type)
        {
        case 0:
            return "null";
        case 1:
            return "auto";
        case 2:
            return "50ths-of-percent";
        case 3:
            return "twips";
        }
        return "unknown";
    }
}

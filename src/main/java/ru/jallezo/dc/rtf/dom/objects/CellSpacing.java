/*
 * Stores four cell spacing values in a four-slot Values, indexed by the side constants of Margins,
 * and writes them as one rtf:cell-spacing element.
 */
package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * This object represent rtf:cell-spacing element.
 */
public final class CellSpacing extends Values implements Margins
{
    public CellSpacing()
    {
        super(4);
    }
    /**
     * Equal only to another CellSpacing whose values Values.equals accepts.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof CellSpacing && super.equals(obj);
    }
    public void exportTo(Element elem)
    {
        elem = DOMService.createChildElement(elem, "rtf:cell-spacing");
        String s = null;
        for (int i = 0; i < 4; i++)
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
            }
            // Every side is written, zeros included, as attributes such as top-half-gap and
            // left-half-gap.
            elem.setAttribute(s + "-half-gap",
                    String.valueOf(get(i)));
        }
    }
}

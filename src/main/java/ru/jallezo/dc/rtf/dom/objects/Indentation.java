/*
 * Holds a paragraph's left, right and first-line indents in a three-slot Values. exportTo writes
 * all three, zeros included, as attributes of one rtf:par-indentation element.
 */
package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * This class defines indentation of paragraph.
 */

public final class Indentation extends Values
{
    public static final byte LEFT = 0;
    public static final byte RIGHT = 1;
    public static final byte FIRST = 2;

    /**
     * Creates empty Indentation.
     */
    public Indentation()
    {
        super(3);
    }

    /**
     * Equal only to another Indentation whose values Values.equals accepts, so another Values
     * subclass holding the same numbers never matches.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof Indentation && super.equals(obj);
    }

    public void exportTo(Element elem)
    {
        elem = DOMService.createChildElement(elem, "rtf:par-indentation");
        String s = null;
        for (int i = 0; i < 3; i++)
        {
            switch (i)
            {
                case LEFT: s = "left"; break;
                case RIGHT: s = "right"; break;
                case FIRST: s = "first"; break;
            }
            // Each attribute name is the side plus "-indent": left-indent, right-indent and
            // first-indent.
            elem.setAttribute(s + "-indent",
                    String.valueOf(get(i)));
        }
    }
}

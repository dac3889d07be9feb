/*
 * Holds four character spacing values (scale, raise, expand and kern) in a Values. Scale starts at
 * 100 and the others at 0, and all are written as one rtf:char-spacing element.
 */
package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * This class represents character spacing. The class describes a specific
 * scheme of symbol spacing.
 */
public final class CharacterSpacing extends Values
{
    public static final byte SCALE = 0;
    public static final byte RAISE = 1;
    public static final byte EXPAND = 2;
    public static final byte KERN = 3;

    public CharacterSpacing()
    {
        super(new int[] { 100, 0, 0, 0 });
    }
    public boolean equals(Object obj)
    {
        return obj instanceof CharacterSpacing && super.equals(obj);
    }
    public void exportTo(Element elem)
    {
        elem = DOMService.createChildElement(elem, "rtf:char-spacing");
        String s = null;
        for (int i = 0; i < 4; i++)
        {
            // Scale is always written, even at its default of 100, while the other three are
            // written only when nonzero, so a fresh object exports just scale="100".
            if (i != SCALE && get(i) == 0)
                continue;
            switch (i)
            {
            case SCALE:
                s = "scale";
                break;
            case RAISE:
                s = "raise";
                break;
            case EXPAND:
                s = "expand";
                break;
            case KERN:
                s = "kern";
                break;
            }
            elem.setAttribute(s, String.valueOf(get(i)));
        }
    }
}

/*
 * Holds a user property's type code, text value and optional bookmark name, and writes them as an
 * rtf:custom-property element whose text is the value.
 */
package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * Class of user property of RTF document.
 */
public final class CustomProperty
{
    /**
     * Type code, TEXT_TYPE by default; the value starts as the empty string.
     */
    private short type = TEXT_TYPE;
    private String value = "";
    private String link = null; // Link to bookmark field

    public static final byte INTEGER_TYPE = 3; // 3 and 5 types may be plus 64:
    public static final byte REAL_TYPE = 5; // the value is a date string
    public static final byte BOOLEAN_TYPE = 11;
    public static final byte TEXT_TYPE = 30;
    public static final byte DATE_TYPE = 64; // used only for string value

    public final void setType(int type)
    {
        // Narrowed to a short.
        this.type = (short) type;
    }

    public final int getType()
    {
        return type;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final String getValue()
    {
        return value;
    }

    public final void setBookmarkName(String name)
    {
        link = name;
    }

    public final String getBookmarkName()
    {
        return link;
    }

    public void exportTo(Element elem, String name)
    {
        elem = DOMService.createChildElement(elem, "rtf:custom-property");
        elem.setAttribute("name", name);
        // bookmark-name is added only once a bookmark name has been set.
        if (link != null)
            elem.setAttribute("bookmark-name", link);
        String s;
        // Only the five listed codes get names; any other code, such as 3 plus 64, is written as
        // its number, "67".
        switch (type)
        {
        case INTEGER_TYPE:
            s = "integer";
            break;
        case REAL_TYPE:
            s = "real";
            break;
        case BOOLEAN_TYPE:
            s = "boolean";
            break;
        case TEXT_TYPE:
            s = "text";
            break;
        case DATE_TYPE:
            s = "date";
            break;
        default:
            s = String.valueOf(type);
        }
        elem.setAttribute("type", s);
        // The value becomes the element's text content through DOMService.appendString.
        DOMService.appendString(elem, value);
    }
}

/*
 * Turns a Border into a border description string: a null border gives null, and any other border
 * is delegated to the inherited prepareBorder.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import ru.jallezo.dc.rtf.dom.objects.Border;

public class BaseBorderConverter extends BorderConverter {
    public BaseBorderConverter(RTF_TO_XMLConverter converter) {
        super(converter);
    }

    public String convert(Border border) {
        return border == null ? null : prepareBorder(border);
    }
}

/*
 * Builds the outer table structure under the parent. A table-and-caption wrapper gets the layout's
 * left and right indents, plus text-align when the alignment maps to a value. The inherited
 * prepareTable then builds the table inside the wrapper.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import org.w3c.dom.Element;

import ru.jallezo.dc.rtf2dom.objects.TableLayout;

public class BaseTableLayoutConverter extends TableLayoutConverter {
    public BaseTableLayoutConverter(RTF_TO_XMLConverter converter, String topic) {
        super(converter, topic);
    }

    public Element prepareLayout(TableLayout info, Element parent) {
        parent = FOService.prepareTableAndCaption(parent);
        FOService.setIndents(parent, info.leftIndent(), info.rightIndent());

        // A null mapping leaves text-align unset on the wrapper.
        String s = FOService.prepareTextAlignment(info.alignment());
        if (s != null) parent.setAttribute("text-align", s);

        return prepareTable(info, parent);
    }
}

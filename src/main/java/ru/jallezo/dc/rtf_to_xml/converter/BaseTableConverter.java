/*
 * Converts an RTF table by wrapping it and its enclosing flow in a TableLayout and handing that to
 * the inherited convert(TableLayout, Element), which writes into the given element.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import org.w3c.dom.Element;

import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFTable;
import ru.jallezo.dc.rtf2dom.objects.TableLayout;

public class BaseTableConverter extends TableConverter {
    public BaseTableConverter(RTF_TO_XMLConverter converter) {
        super(converter);
    }

    public void convert(RTFFlow flow, RTFTable table, Element element) {
        convert(new TableLayout(flow, table), element);
    }
}

/*
 * Places a table for plain FO output. A nonzero left indent is emulated by wrapping the table in a
 * simple table with widths {indent, table width}; the real table is built inside the third
 * returned element.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import org.w3c.dom.Element;

import ru.jallezo.dc.rtf2dom.objects.TableLayout;

public class SimpleTableLayoutConverter extends TableLayoutConverter {

	public SimpleTableLayoutConverter(RTF_TO_XMLConverter converter,
			String name) {
		super(converter, name);
	}

	public Element prepareLayout(TableLayout layout, Element parent) {
		int startIndent = layout.calculateLeftIndent(converter().handler()
				.getInt(layout.flow(), "flow.width", 0));
		// With a zero indent, the table is built directly under parent.
		if (startIndent != 0) {
			Element[] elems = FOService.prepareSimpleTable(parent, new int[] {
					startIndent, layout.calculateTableWidth() });
			FOService.prepareBlock(elems[1]);
			parent = elems[2];
		}
		return prepareTable(layout, parent);
	}
}

/*
 * Places a table for RenderX output: it computes the left indent from the enclosing flow's
 * "flow.width" (0 if unset) and sets start and end indents directly on the element returned by
 * prepareTable.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import org.w3c.dom.Element;

import ru.jallezo.dc.rtf2dom.objects.TableLayout;

public class RXTableLayoutConverter extends TableLayoutConverter {

	public RXTableLayoutConverter(RTF_TO_XMLConverter converter, String name) {
		super(converter, name);
	}

	public Element prepareLayout(TableLayout layout, Element parent) {
		int startIndent = layout.calculateLeftIndent(converter().handler()
				.getInt(layout.flow(), "flow.width", 0));

		parent = prepareTable(layout, parent);

		FOService.setIndents(parent, startIndent, layout.rightIndent());

		return parent;
	}
}

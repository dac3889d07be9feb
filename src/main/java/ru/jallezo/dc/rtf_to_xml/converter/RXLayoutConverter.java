/*
 * Lays out sections for RenderX-extended FO. After optimizing sections and preparing page masters,
 * it walks the sections, opening a new page sequence at every start type other than NONE and
 * NEW_COLUMN. Multi-column sections go into rx:flow-section elements. Each section's flow gets
 * "flow.width" set before its content is converted.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFSection;
import ru.jallezo.dc.rtf.dom.objects.SectionStart;
import ru.jallezo.dc.rtf2dom.RTFConverterHandler;
import ru.jallezo.dc.rtf2dom.RTFOptimization;

public class RXLayoutConverter extends LayoutConverter {

	public RXLayoutConverter(RTF_TO_XMLConverter converter, String name) {
		super(converter, name);
	}

	public void convert() {
		RTFConverterHandler handler = converter().handler();
		RTFOptimization.optimizeSections(handler);
		List layouts = RTFOptimization.prepareRXLayouts(handler);
		preparePageMasters(layouts);

		RTFDocument document = handler.document();
		int n = document.sectionCount();

		Element flow = null;
		Element subflow = null;
		RTFSection section;
		for (int i = 0; i < n; i++) {
			section = document.section(i);
			// The default case covers every start type except NONE and NEW_COLUMN: it closes the
			// open sequence, starts a new one and falls into NONE. NEW_COLUMN only adds a column
			// break to the current subflow and keeps the last column width.
			switch (section.context().getSectionStart()) {
			default:
				if (flow != null) {
					completePageSequence();
				}
				flow = startPageSequence(section, layouts);
				// falls through: a new page sequence also needs its columns set up
			case SectionStart.NONE:
				// Multi-column sections declare the rx namespace on the root and get their own
				// rx:flow-section; single-column ones write straight into the flow.
				if (section.context().columnCount() > 1) {
					converter().setNamespaceAttribute(
							"xmlns:rx",
							"http://www.renderx.com/XSL/Extensions");
					subflow = DOMService.createChildElement(flow,
							"rx:flow-section");
					prepareColumns(subflow, section.context().columns());
					calculateColumnWidth(section.context().columns());
				} else {
					subflow = flow;
					calculateColumnWidth(null);
				}
				break;
			case SectionStart.NEW_COLUMN:
				converter().breakColumn(subflow, section.content());
			}
			// This has to be set before convertFlow, because table layouts read "flow.width" from
			// the flow.
			converter().handler().setInt(section.content(), "flow.width",
					columnWidth());
			converter().convertFlow(section.content(), subflow, false);
			completeSection(section, subflow);
		}
		if (flow != null) {
			completePageSequence();
		}
	}
}

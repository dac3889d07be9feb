/*
 * Lays out sections as plain XSL-FO page sequences. Every section starts a new sequence unless it
 * begins with a new column, which instead inserts a column break into the current flow.
 * Beforehand, headers and footers of single-sided layouts are filled in and the first section's
 * watermark is exported into every region body. After the loop, region extents and body margins
 * are sized from the static content, and then the last sequence is closed.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.jallezo.dc.core.util.RegionHeight;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFSection;
import ru.jallezo.dc.rtf.dom.objects.SectionStart;
import ru.jallezo.dc.rtf2dom.RTFConverterHandler;
import ru.jallezo.dc.rtf2dom.RTFOptimization;
import ru.jallezo.dc.rtf2dom.objects.SectionLayout;

public class SimpleLayoutConverter extends LayoutConverter {

	public SimpleLayoutConverter(RTF_TO_XMLConverter converter, String name) {
		super(converter, name);
	}

	public void convert() {
		RTFConverterHandler handler = converter().handler();

		RTFOptimization.optimizeSections(handler);
		List layouts = RTFOptimization.prepareSimpleLayouts(handler);

		preparePageMasters(layouts);

		RTFDocument document = handler.document();
		int n = document.sectionCount();

		Element flow = null;
		RTFSection section;
		
		//fill in the default header/footer unless a layout is two-sided
		checkHeaders(document, layouts);
		
		//watermarks
		if(document.sectionCount() > 0) {
			//the first section's watermark goes to every region body
			section = document.section(0);
			// Collects every fo:region-body under fo:root. A failed export is logged, and the
			// remaining regions are still processed.
			NodeList regionBodies = converter().foRoot().getElementsByTagName("fo:region-body");
			for(int i = 0; i < regionBodies.getLength();i++) {
				try {
					section.exportWatermarkTo(converter(), (Element) regionBodies.item(i));
				} catch(Exception err) {
					converter().logger().sendMessage("No watermarks");
				}
			}
		}
		
		for (int i = 0; i < n; i++) {
			section = document.section(i);

			// Unlike the RenderX layout, a NONE start also opens a new page sequence here; only
			// NEW_COLUMN stays in the current flow.
			if (section.context().getSectionStart() != SectionStart.NEW_COLUMN) {
				if (flow != null) {
					completePageSequence();
				}
				flow = startPageSequence(section, layouts);
			} else {
				converter().breakColumn(flow, section.content());
			}

			// The width is computed per section, including after a column break, before it is
			// stored as "flow.width".
			calculateColumnWidth(section.context().columns());
			converter().handler().setInt(section.content(), "flow.width",
					columnWidth());
			converter().convertFlow(section.content(), flow, false);
			completeSection(section, flow);
		}
		
		// Runs after the section loop, over whatever fo:static-content exists under fo:root at
		// that point, and before the last sequence is closed.
		setFooterOrHeaderHeight();
		
		if (flow != null) {
			completePageSequence();
		}
	}
	
	/**
	 * Static content is indexed by flow-name; with duplicate names, the later one wins. For each
	 * simple-page-master, the content named by region-before is measured with RegionHeight using
	 * 36.0, and the result is written as the region extent and as the body's margin-top, for
	 * example "48.5pt". The same is done for region-after and margin-bottom. Any exception leaves
	 * that region's attributes unchanged.
	 */
	private void setFooterOrHeaderHeight() {
		Hashtable stContents = new Hashtable();
		Element stContent, regionRoot;
		NodeList stContentsList = converter().foRoot().getElementsByTagName("fo:static-content");
		for(int i=0; i < stContentsList.getLength();i++) {
			stContent = (Element) stContentsList.item(i);
			stContents.put(stContent.getAttribute("flow-name"), stContent);
		}
		
		Element simplePageMaster, regionBefore, regionBody, regionAfter;
		NodeList simplePageMasters = converter().foRoot().getElementsByTagName("fo:simple-page-master");
		String regionBeforeName, regionAfterName;
		double regionHeight;
		for(int i=0; i< simplePageMasters.getLength();i++){
			simplePageMaster = (Element) simplePageMasters.item(i);
			
			regionBody = (Element) simplePageMaster.getElementsByTagName("fo:region-body").item(0);
			
			regionBefore = (Element) simplePageMaster.getElementsByTagName("fo:region-before").item(0);
			regionBeforeName = regionBefore.getAttribute("region-name");
			regionRoot = (Element) stContents.get(regionBeforeName);
			try {
				regionHeight = new RegionHeight(36.0, regionRoot).Height;
				regionBody.setAttribute("margin-top", new Double(regionHeight).toString() + "pt");
				regionBefore.setAttribute("extent", new Double(regionHeight).toString() + "pt");
			} catch(Exception err) {				
			}						
			
			regionAfter = (Element) simplePageMaster.getElementsByTagName("fo:region-after").item(0);
			regionAfterName = regionAfter.getAttribute("region-name");
			regionRoot = (Element) stContents.get(regionAfterName);
			try {
				regionHeight = new RegionHeight(36.0, regionRoot).Height;
				regionBody.setAttribute("margin-bottom", new Double(regionHeight).toString() + "pt");
				regionAfter.setAttribute("extent", new Double(regionHeight).toString() + "pt");				
			} catch(Exception err) {				
			}			
		}
	}
	
	/**
	 * Each section's layout is looked up by its "section.layout" index; the default of -1 makes
	 * get throw, and the catch then skips the section. The method stops entirely at the first
	 * two-sided layout, leaving that section and all later ones untouched.
	 */
	private void checkHeaders(RTFDocument document, List layouts) {
		RTFSection section;
		RTFFlow header, footer;
		int layoutReference;
		SectionLayout layout;
		for(int i = 0; i < document.sectionCount();i++) {
			section = document.section(i);
			try {
				layoutReference = converter().handler().getInt(section, "section.layout", -1);
				layout = (SectionLayout) layouts.get(layoutReference);
				if(layout.isTwoSide()) return;				
				// The any-header slot takes the existing any header, else the left one, else the
				// right one; footers follow the same order.
				header = section.getHeaderOrFooter(RTFSection.ANY_HEADER);
				if(header == null) {
					header = section.getHeaderOrFooter(RTFSection.LEFT_HEADER);
					if(header == null) header = section.getHeaderOrFooter(RTFSection.RIGHT_HEADER);
				}
				section.setHeaderOrFooter(RTFSection.ANY_HEADER, header);
				footer = section.getHeaderOrFooter(RTFSection.ANY_FOOTER);
				if(footer == null) {
					footer = section.getHeaderOrFooter(RTFSection.LEFT_FOOTER);
					if(footer == null) footer = section.getHeaderOrFooter(RTFSection.RIGHT_FOOTER);
				}
				section.setHeaderOrFooter(RTFSection.ANY_FOOTER, footer);								
			} catch(Exception err) {				
			}
		}
	}
	
}

/*
 * Builds the XSL-FO page layout for RTF sections: preparePageMasters writes one master per
 * SectionLayout into a layout-master-set, and startPageSequence then opens a page-sequence per
 * section with header and footer static content and a body flow. Master names are "pm" plus the
 * layout's list index, and startPageSequence finds the layout through the section's
 * "section.layout" parameter, so both calls must receive the same layouts list. The text and
 * column widths set in startPageSequence feed footnoteWidth. The footnoteFound flag is consumed by
 * completePageSequence, and a lazily created page label is placed and cleared by completeSection.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFSection;
import ru.jallezo.dc.rtf.dom.objects.Columns;
import ru.jallezo.dc.rtf.dom.objects.SectionStart;
import ru.jallezo.dc.rtf2dom.RTFParameters;
import ru.jallezo.dc.rtf2dom.objects.SectionLayout;

/**
 * Provides section layout conversion functionality to converters
 * which deal with section headers, footers and footnotes
 * in addition to the basic section body.
 */
public abstract class LayoutConverter extends Converter implements RTFParameters {

	/**
	 * Prefix of every page master name; the list index is appended, giving "pm0", "pm1" and so on.
	 */
	private static final String PAGE_MASTER_PATTERN = "pm";

	private Element pageSequenceRoot = null;
	private boolean footnoteFound = false;
	private String lastPageLabel = null;
	/**
	 * Counter that makes each new page label unique: "rtf_to_xml-section-end0", then "...1".
	 */
	private int labelCount = 0;
	/**
	 * Keeps the unequal-columns warning to one message per converter.
	 */
	private boolean differentColumns = false;
	/**
	 * Read from this converter's "column-footnotes" connector option; decides whether footnotes
	 * take the column width or the full text width.
	 */
	private boolean columnFootnotes;
	private int textWidth = 0;
	private int columnWidth = 0;

	protected LayoutConverter(RTF_TO_XMLConverter converter, String name) {
		super(converter);
		columnFootnotes = converter.connectors().isTrue(name, "column-footnotes");
	}

	/** Returns the root Element of the page sequence being prepared. */
	public final Element pageSequenceRoot() {
		return pageSequenceRoot;
	}

	/** Called when a footnote reference is found. */
	public final void footnoteFound() {
		footnoteFound = true;
	}

	/** Returns the current page label for the section group. */
	public final String lastPageLabel() {
		// The same label is returned until completeSection clears it, so every reference made
		// before then shares one id.
		if (lastPageLabel == null)
			lastPageLabel = "rtf_to_xml-section-end" + labelCount++;
		return lastPageLabel;
	}

	/** Reports the width of footnotes on the page in twips. */
	public final int footnoteWidth() {
		// Example: textWidth 9000 with two columns and a 720 gap gives a columnWidth of 4140,
		// which is used only when column-footnotes is set.
		return columnFootnotes ? columnWidth : textWidth;
	}

	protected void preparePageMasters(List layouts) {
		Element masters = DOMService.createChildElement(converter().foRoot(), "fo:layout-master-set");
		Iterator iterator = layouts.iterator();
		// The index advances once per layout, so each master name matches the layout's position in
		// the list.
		for (int index = 0; iterator.hasNext();)
			preparePageMaster(masters, PAGE_MASTER_PATTERN + (index++), (SectionLayout) iterator.next());
	}

	private void preparePageMaster(Element masterSet, String masterName, SectionLayout layout) {
		// A plain layout gets a single simple-page-master under masterName itself, with no
		// sequence master.
		if (!layout.hasTitlePage() && !layout.isTwoSide() && !layout.hasMirrorMargins()) {
			prepareSimplePageMaster(masterSet, masterName, layout, "header", "footer", false);
			return;
		}
		// Otherwise masterName names a page-sequence-master whose alternatives pick among simple
		// masters with suffixed names.
		Element sequenceMaster = DOMService.createChildElement(masterSet, "fo:page-sequence-master");
		sequenceMaster.setAttribute("master-name", masterName);
		Element alternatives = DOMService.createChildElement(sequenceMaster, "fo:repeatable-page-master-alternatives");
		// Title-page alternatives are added before the odd/even ones, so the first page matches
		// them first.
		if (layout.hasTitlePage()) {
			if (layout.hasMirrorMargins()) {
				prepareSimplePageMaster(masterSet, masterName + "-first-odd", layout, "header-first", "footer-first", false);
				prepareSimplePageMaster(masterSet, masterName + "-first-even", layout, "header-first", "footer-first", true);
				prepareAlternative(alternatives, masterName + "-first-odd", "first", "odd");
				prepareAlternative(alternatives, masterName + "-first-even", "first", "even");
			} else {
				prepareSimplePageMaster(masterSet, masterName + "-first", layout, "header-first", "footer-first", false);
				prepareAlternative(alternatives, masterName + "-first", "first", "any");
			}
		}
		// Mirror margins without two-side layout keep the same header and footer on both sides and
		// only swap the margins on even pages.
		if (layout.isTwoSide() || layout.hasMirrorMargins()) {
			if (layout.isTwoSide()) {
				// Odd pages are right-hand pages, even pages left-hand ones.
				prepareSimplePageMaster(masterSet, masterName + "-odd", layout, "header-right", "footer-right", false);
				prepareSimplePageMaster(masterSet, masterName + "-even", layout, "header-left", "footer-left", true);
			} else {
				prepareSimplePageMaster(masterSet, masterName + "-odd", layout, "header", "footer", false);
				prepareSimplePageMaster(masterSet, masterName + "-even", layout, "header", "footer", true);
			}
			prepareAlternative(alternatives, masterName + "-odd", "any", "odd");
			prepareAlternative(alternatives, masterName + "-even", "any", "even");
		} else {
			// Reached only with a title page and neither two-side nor mirror margins; all other
			// pages use the "-any" master.
			prepareSimplePageMaster(masterSet, masterName + "-any", layout, "header", "footer", false);
			prepareAlternative(alternatives, masterName + "-any", "any", "any");
		}
	}

	private void prepareSimplePageMaster(Element masterSet, String masterName, SectionLayout layout, String beforeName, String afterName, boolean mirrorMargins) {
		Element master = DOMService.createChildElement(masterSet, "fo:simple-page-master");
		master.setAttribute("master-name", masterName);
		FOService.setTwipsAttribute(master, "page-width", layout.get(SectionLayout.PAGE_WIDTH));
		FOService.setTwipsAttribute(master, "page-height", layout.get(SectionLayout.PAGE_HEIGHT));
		FOService.setTwipsAttribute(master, "margin-top", layout.get(SectionLayout.BEFORE_MARGIN));
		FOService.setTwipsAttribute(master, "margin-bottom", layout.get(SectionLayout.AFTER_MARGIN));
		// With mirrorMargins the inner and outer margins change sides. For example, inner 1800 and
		// outer 1440 give a left margin of 90pt and a right margin of 72pt, and mirrored pages
		// give 72pt and 90pt.
		FOService.setTwipsAttribute(master, "margin-left", layout.get(mirrorMargins ? SectionLayout.OUTER_MARGIN : SectionLayout.INNER_MARGIN));
		FOService.setTwipsAttribute(master, "margin-right", layout.get(mirrorMargins ? SectionLayout.INNER_MARGIN : SectionLayout.OUTER_MARGIN));
		Element region = DOMService.createChildElement(master, "fo:region-body");
		region.setAttribute("region-name", "body");
		// Body margins equal the header and footer heights, the same values used as the extents of
		// the before and after regions, so the body does not overlap them.
		FOService.setTwipsAttribute(region, "margin-top", layout.get(SectionLayout.HEADER_HEIGHT));
		FOService.setTwipsAttribute(region, "margin-bottom", layout.get(SectionLayout.FOOTER_HEIGHT));
		if (layout.columnCount() > 1)
			prepareColumns(region, layout.columns());
		region = DOMService.createChildElement(master, "fo:region-before");
		region.setAttribute("region-name", beforeName);
		FOService.setTwipsAttribute(region, "extent", layout.get(SectionLayout.HEADER_HEIGHT));
		region.setAttribute("overflow", "visible");
		region = DOMService.createChildElement(master, "fo:region-after");
		region.setAttribute("region-name", afterName);
		FOService.setTwipsAttribute(region, "extent", layout.get(SectionLayout.FOOTER_HEIGHT));
		region.setAttribute("overflow", "visible");
		// Footer content is pushed to the bottom of its region.
		region.setAttribute("display-align", "after");
	}

	private void prepareAlternative(Element alternatives, String masterReference, String pagePosition, String oddOrEven) {
		Element alt = DOMService.createChildElement(alternatives, "fo:conditional-page-master-reference");
		// The "use-master-name" connector option selects the attribute name; startPageSequence
		// applies the same switch.
		alt.setAttribute(converter().connectors().isTrue("", "use-master-name") ? "master-name" : "master-reference", masterReference);
		alt.setAttribute("page-position", pagePosition);
		alt.setAttribute("odd-or-even", oddOrEven);
	}

	protected final void prepareColumns(Element region, Columns columns) {
		region.setAttribute("column-count", String.valueOf(columns.count()));
		// FO columns here share one gap, so the average gap is used and unequal widths are
		// reported once.
		FOService.setTwipsAttribute(region, "column-gap", columns.getAverageGapWidth());
		if (!columns.hasEqualWidthColumns() && !differentColumns) {
			differentColumns = true;
			converter().logger().sendMessage("Unsupported columns of different widths. Equal-width columns made");
		}
	}

	protected final void calculateColumnWidth(Columns columns) {
		if (columns == null)
			columnWidth = textWidth;
		else {
			int count = columns.count();
			// Example: textWidth 9000, three columns and a gap of 360 give (9000 - 720) / 3 =
			// 2760; integer division truncates any remainder.
			columnWidth = count < 2 ? textWidth : (textWidth - (count - 1) * columns.getAverageGapWidth()) / count;
		}
	}

	protected final int textWidth() {
		return textWidth;
	}

	protected final int columnWidth() {
		return columnWidth;
	}

	/**
	 * A convenience method preparing a page sequence
	 * and filling it with static content.
	 * @return preparation context for the section body
	 */
	protected Element startPageSequence(RTFSection section, java.util.List layouts) {
		// Both widths restart from the section's text width; calculateColumnWidth narrows
		// columnWidth later if needed.
		columnWidth = textWidth = section.context().textWidth();
		pageSequenceRoot = DOMService.createChildElement(converter().foRoot(), "fo:page-sequence");
		// The section is expected to carry "section.layout"; with the default -1 the master name
		// becomes "pm-1" and the layouts.get lookup below fails.
		int layoutReference = converter().handler().getInt(section, "section.layout", -1);
		pageSequenceRoot.setAttribute(converter().connectors().isTrue("", "use-master-name") ? "master-name" : "master-reference", PAGE_MASTER_PATTERN + layoutReference);
		String startNumber = null;
		// An explicit restart number wins. Otherwise an even or odd section start becomes
		// "auto-even" or "auto-odd", and other starts leave the attribute unset.
		if (section.hasRestartPageNumber())
			startNumber = String.valueOf(section.getPageNumber());
		else
			switch (section.context().getSectionStart()) {
				case SectionStart.EVEN_PAGE :
					startNumber = "auto-even";
					break;
				case SectionStart.ODD_PAGE :
					startNumber = "auto-odd";
					break;
				default :
					break;
			}
		if (startNumber != null)
			pageSequenceRoot.setAttribute("initial-page-number", startNumber);
		SectionLayout layout = (SectionLayout) layouts.get(layoutReference);
		if (layout.hasTitlePage()) {
			// Flow names match the region names given in preparePageMaster for the same layout
			// flags.
			convertStaticContent("header-first", section.getHeaderOrFooter(RTFSection.FIRST_HEADER));
			convertStaticContent("footer-first", section.getHeaderOrFooter(RTFSection.FIRST_FOOTER));
		}
		if (layout.isTwoSide()) {
			convertStaticContent("header-left", section.getHeaderOrFooter(RTFSection.LEFT_HEADER));
			convertStaticContent("header-right", section.getHeaderOrFooter(RTFSection.RIGHT_HEADER));
			convertStaticContent("footer-left", section.getHeaderOrFooter(RTFSection.LEFT_FOOTER));
			convertStaticContent("footer-right", section.getHeaderOrFooter(RTFSection.RIGHT_FOOTER));
		} else {
			convertStaticContent("header", section.getHeaderOrFooter(RTFSection.ANY_HEADER));
			convertStaticContent("footer", section.getHeaderOrFooter(RTFSection.ANY_FOOTER));
		}
		// The body flow is created after all static content, since XSL-FO requires static-content
		// before the flow; addFootnoteSeparator relies on it being the last child.
		return prepareFlow("fo:flow", "body");
	}

	private final void convertStaticContent(String flowName, RTFFlow flow) {
		if (flow != null) {
			// Static content is laid out at the full text width.
			converter().handler().setInt(flow, "flow.width", textWidth);
			converter().convertFlow(flow, prepareFlow("fo:static-content", flowName), true);
		}
	}

	private final Element prepareFlow(String tag, String flowName) {
		Element elem = DOMService.createChildElement(pageSequenceRoot, tag);
		elem.setAttribute("flow-name", flowName);
		return elem;
	}

	/**
	 * A convenience method performing additional processing
	 * which is recommended at the end of conversion of the whole page sequence.
	 */
	protected void completePageSequence() {
		// The separator is added only when a footnote reference was seen; the flag is then reset
		// for the next sequence.
		if (footnoteFound) {
			addFootnoteSeparator();
			footnoteFound = false;
		}
	}

	private void addFootnoteSeparator() {
		Element separator = pageSequenceRoot.getOwnerDocument().createElement("fo:static-content");
		separator.setAttribute("flow-name", "xsl-footnote-separator");
		Node flow = pageSequenceRoot.getLastChild();
		// Inserting before the last child, the fo:flow, keeps the separator among the static
		// content.
		pageSequenceRoot.insertBefore(separator, flow);
		// Use the first separator from the RTF source if there is one,
		// otherwise a plain rule.
		RTFFlow separatorFlow = null; 
		// A null anywhere along this chain leaves separatorFlow null and falls back to a plain
		// rule.
		try {
			separatorFlow = converter().handler().document().context().footnoteContext().getFootnoteSeparator(0);
		} catch (NullPointerException npe) {
		}
		if (separatorFlow != null) {
			// The separator flow is sized to the footnote width, column or text.
			converter().handler().setInt(separatorFlow, "flow.width", footnoteWidth());
			converter().convertFlow(separatorFlow, separator, true);
		} else {
			separator = FOService.prepareBlock(separator);
			// A fixed line height around a 30%-long, 0.5pt rule.
			separator.setAttribute("line-height", "12pt");
			FOService.prepareFootnoteRule(separator);
		}
	}

	/**
	 * Places the pending page label at the end of the section
	 * when the section end is marked.
	 */
	protected void completeSection(RTFSection section, Element flow) {
		// A label is placed only if lastPageLabel() was requested and the section carries
		// "section.end".
		if (lastPageLabel != null && converter().handler().hasParameter(section, "section.end")) {
			// The empty block carries the label id and is kept with the previous content with
			// forced space, so it stays on the section's last page; clearing the label makes the
			// next group get a new one.
			Element label = converter().prepareBlockWithLeader(flow, 0.0);
			FOService.setId(label, lastPageLabel);
			FOService.keepWithPrevious(label);
			FOService.forceSpaceBefore(label);
			lastPageLabel = null;
		}
	}

	public abstract void convert();
}

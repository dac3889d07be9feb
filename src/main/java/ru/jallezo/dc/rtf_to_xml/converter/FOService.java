package ru.jallezo.dc.rtf_to_xml.converter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.AttributeSetBuilder;
import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.objects.HorizontalAlignment;

/**
 * A collection of utilities and shortcuts
 * to facilitate work with XSL Formatting Objects 
 */
public class FOService {

	/**
	 * Shared by all callers and created on first use; pt(double, int) changes its fraction digits
	 * for one call and then restores them.
	 */
	private static DecimalFormat format = null;

	private FOService() {}

	private static DecimalFormat format() {
		if (format == null) {
			// Locale.US keeps '.' as the decimal separator whatever the default locale is; "pt" is
			// a literal suffix.
			format = new DecimalFormat("0.######pt", new DecimalFormatSymbols(Locale.US));
			format.setDecimalSeparatorAlwaysShown(false);
			format.setMinimumFractionDigits(0);
			// Two fraction digits override the six optional digits of the pattern. For example, 25
			// twips gives "1.25pt" and 30 twips gives "1.5pt".
			format.setMaximumFractionDigits(2);
		}
		return format;
	}

	/**
	 * Converts an integer value from twips (in RTF) to points (for FO).
	 */
	public static final String pt(int twips) {
		// An int divided by 20 has at most two decimals, so the text is exact: 30 gives "1.5pt",
		// and 40 gives "2.0", which is trimmed to "2pt".
		String s = String.valueOf(twips / 20.0);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) + "pt" : s + "pt";
	}

	/**
	 * Converts a real value from twips (in RTF) to points (for FO).
	 */
	public static final String pt(double twips) {
		synchronized (format()) {
			return format.format(twips / 20.0);
		}
	}

	/**
	 * Converts a real value from twips (in RTF) to points (for FO)
	 * with specified number of fraction digits.
	 */
	public static String pt(double twips, int maxFractionDigits) {
		// Calling format() first makes sure the shared instance exists before it is used as the
		// lock.
		synchronized (format()) {
			int oldMax = format.getMaximumFractionDigits();
			// The previous limit is restored before returning, so later pt(double) calls keep two
			// fraction digits.
			format.setMaximumFractionDigits(maxFractionDigits);
			String result = pt(twips);
			format.setMaximumFractionDigits(oldMax);
			return result;
		}
	}

	/**
	 * Sets an XML element attribute with a value converted from twips to points.
	 */
	public static final void setTwipsAttribute(Element element, String name, int value) {
		element.setAttribute(name, pt(value));
	}

	/**
	 * Appends a "line-height" attribute to a loose collection of attributes.
	 */
	public static final void collectLineHeight(AttributeSetBuilder builder, double lineHeight) {
		builder.appendAttribute("line-height", pt(lineHeight));
	}

	/**
	 * Prepares a block within the specified element.
	 */
	public static final Element prepareBlock(Element parent) {
		return DOMService.createChildElement(parent, "fo:block");
	}

	/**
	 * Prepares a table and caption within the specified element.
	 */
	public static final Element prepareTableAndCaption(Element parent) {
		return DOMService.createChildElement(parent, "fo:table-and-caption");
	}

	/**
	 * Prepares a table within the specified element.
	 */
	public static final Element prepareTable(Element parent) {
		parent = DOMService.createChildElement(parent, "fo:table");
		// With fixed layout the processor takes widths from fo:table-column instead of measuring
		// cell content.
		parent.setAttribute("table-layout", "fixed");
		return parent;
	}

	/**
	 * Prepares a table column with the specified width
	 * within the specified element.
	 */
	public static final Element prepareTableColumn(Element parent, int width) {
		parent = DOMService.createChildElement(parent, "fo:table-column");
		setTwipsAttribute(parent, "column-width", width);
		return parent;
	}

	/**
	 * Prepares a header section of a table within the specified element.
	 */
	public static final Element prepareTableHeader(Element parent) {
		return DOMService.createChildElement(parent, "fo:table-header");
	}

	/**
	 * Prepares a body section of a table within the specified element.
	 */
	public static final Element prepareTableBody(Element parent) {
		return DOMService.createChildElement(parent, "fo:table-body");
	}

	/**
	 * Prepares a table row within the specified element.
	 */
	public static final Element prepareTableRow(Element parent) {
		return DOMService.createChildElement(parent, "fo:table-row");
	}

	/**
	 * Prepares a table cell within the specified element.
	 */
	public static final Element prepareTableCell(Element parent) {
		return DOMService.createChildElement(parent, "fo:table-cell");
	}

	/**
	 * Prepares a simple table consisting of one body element,
	 * one row and cells with specified widths within
	 * the specified element.
	 */
	public static Element[] prepareSimpleTable(Element parent, int[] widths) {
		// Index 0 of the result is the table, and indexes 1 to widths.length are the cells in
		// column order. An empty array yields a table with no columns or cells and a result of
		// length 1.
		int count = widths.length;
		Element[] elems = new Element[count + 1];
		elems[0] = parent = prepareTable(parent);
		int i;
		// Columns are added before the body because fo:table-column must precede fo:table-body.
		for (i = 0; i < count; i++)
			prepareTableColumn(parent, widths[i]);
		parent = prepareTableRow(prepareTableBody(parent));
		for (i = 1; i <= count; i++)
			elems[i] = prepareTableCell(parent);
		return elems;
	}

	/**
	 * Prepares a leader for generating a horizontal "rule"
	 * - a decorative bar separating footnotes from text.
	 */
	public static Element prepareFootnoteRule(Element parent) {
		parent = DOMService.createChildElement(parent, "fo:leader");
		parent.setAttribute("leader-pattern", "rule");
		parent.setAttribute("leader-length", "30%");
		parent.setAttribute("rule-thickness", "0.5pt");
		return parent;
	}

	/**
	 * Returns XSL constant corresponding to a numeric constant
	 * used in RTF context.
	 */
	public static String prepareTextAlignment(int alignment) {
		// Only 1, 2 and 3 map to an XSL value; any other code, including 0, returns null.
		switch (alignment) {
			case HorizontalAlignment.RIGHT:
				return "end";
			case HorizontalAlignment.CENTER:
				return "center";
			case HorizontalAlignment.JUSTIFY:
				return "justify";
			default:
				return null;
		}
	}

	/**
	 * Requests page break before the specified element.
	 */
	public static final void breakBefore(Element elem, String value) {
		elem.setAttribute("break-before", value);
	}

	/**
	 * Requests that the specified element should not be
	 * split between pages (and columns).
	 */
	public static final void keepTogether(Element elem) {
		elem.setAttribute("keep-together.within-column", "always");
	}

	/**
	 * Requests that the current element is kept on the same page
	 * (and column) with the previous one.
	 */
	public static final void keepWithPrevious(Element elem) {
		elem.setAttribute("keep-with-previous.within-column", "always");
	}

	/**
	 * Requests that the current element is kept on the same page
	 * (and column) with the next one.
	 */
	public static final void keepWithNext(Element elem) {
		elem.setAttribute("keep-with-next.within-column", "always");
	}

	/**
	 * Sets forced space before precedence for the specified element.
	 */
	public static final void forceSpaceBefore(Element elem) {
		elem.setAttribute("space-before.precedence", "force");
	}

	/**
	 * Sets the "id" attribute on the specified element.
	 */
	public static final void setId(Element elem, String value) {
		elem.setAttribute("id", value);
	}

	/**
	 * Sets start-indent and end-indent of the FO element to startIndent and endIndent correspondingly in twips
	 */
	public static final void setIndents(Element elem, int startIndent, int endIndent) {
		setTwipsAttribute(elem, "start-indent", startIndent);
		setTwipsAttribute(elem, "end-indent", endIndent);
	}
}

/*
 * Converts a parsed RTF document into XSL-FO DOM output. It produces either a bare fo:root
 * document or, when the "prepare-template" option is on, an XSLT stylesheet whose template holds
 * fo:root, plus a separate nsdc:data document. The static convert method builds the converter,
 * creates the output roots, runs the layout converter taken from the "layout" connector, clears
 * handler state and, in template mode, writes the collected attribute sets into the stylesheet.
 * The layout, table, table layout and border converters come from connectors and call back here
 * for roots, attribute application, breaks and the template-mode flags.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.Enumeration;
import java.util.HashSet;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.objects.AttributeSetsPool;
import ru.jallezo.dc.core.objects.ParameterPool;
import ru.jallezo.dc.core.util.AttributeSetBuilder;
import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.FormattingStyle;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf2dom.RTFConverter;
import ru.jallezo.dc.rtf2dom.RTFParameters;
import ru.jallezo.dc.rtf_to_xml.connectors.BorderConnector;
import ru.jallezo.dc.rtf_to_xml.connectors.LayoutConnector;
import ru.jallezo.dc.rtf_to_xml.connectors.TableConnector;
import ru.jallezo.dc.rtf_to_xml.connectors.TableLayoutConnector;
import ru.jallezo.dc.rtf_to_xml.util.SubstitutionPool;

public class RTF_TO_XMLConverter extends RTFConverter implements RTFParameters {

	private final static String NSDC = "nsdc:";

	private final static String NSDC_NS = "xmlns:nsdc";

	private final static String NSDC_DATA = "nsdc:data";

	private final static String NSDC_URI = "http://www.rtf-to-xml.com/NSDC";

	private SubstitutionPool pool;

	private boolean templateOutput;

	private boolean namespacedAttributes = false;

	private boolean showLocation = false;

	private boolean inTemplate = false;

	private boolean extractData = false;

	/**
	 * Holds the style numbers (style.get(0)) of the requested style names; stays null unless
	 * "extract-data-with-style" is set in template mode.
	 */
	private HashSet stylesToExtract = null;

	/**
	 * Created only in template mode, so it is null whenever templateOutput is false.
	 */
	private AttributeSetsPool attrsPool = null;

	private FlowConverter flowConverter;

	/**
	 * Running counter used to name block attribute sets such as "blk.4strut"; it advances only
	 * when the pool accepts a set.
	 */
	private int parCount = 0;

	private Element foRoot = null;

	private Element dataRoot = null;

	private Element xslRoot = null;

	private RTF_TO_XMLConverter(RTFDocument document, NSDCContext context,
			CommonLogger logger, SubstitutionPool pool, HashSet styles,
			ParameterPool connectors) {
		super(document, context, logger, connectors);
		this.pool = pool;
		// The other template options are read only when "prepare-template" is true; otherwise they
		// keep their false defaults and attrsPool stays null.
		this.templateOutput = context.isTrue("prepare-template");
		if (templateOutput) {
			this.namespacedAttributes = context
					.isTrue("data-attributes-with-namespace");
			this.extractData = context.isTrue("extract-data");
			if (context.getNonemptyOption("extract-data-with-style") != null)
				prepareStyles(document, styles);
			this.attrsPool = new AttributeSetsPool();
			// This must run after prepareStyles because it reads stylesToExtract: showing
			// locations needs both the option and some form of extraction.
			this.showLocation = context.isTrue("show-data-location")
					&& (this.extractData || this.stylesToExtract != null);
		}
		this.flowConverter = new FlowConverter(this);
	}

	/**
	 * For each stylesheet style whose name is in styles, records its number boxed as an Integer,
	 * which is the key that styleToExtract looks up later.
	 */
	private void prepareStyles(RTFDocument document, HashSet styles) {
		this.stylesToExtract = new HashSet();
		FormattingStyle style;
		for (Enumeration styleEnum = document.getStyleSheet().styles(); styleEnum
				.hasMoreElements();) {
			style = (FormattingStyle) styleEnum.nextElement();
			if (styles.contains(style.getName()))
				this.stylesToExtract.add(new Integer(style.get(0)));
		}
	}

	public final boolean showDataLocation() {
		return this.showLocation && !this.inTemplate;
	}

	/**
	 * The test groups as (stylesToExtract == null || inTemplate). In that case the answer is
	 * extractData for every style; otherwise it is set membership. For example, with set {3}
	 * outside a template, style 3 gives true and style 5 gives false.
	 */
	public final boolean styleToExtract(int style) {
		return this.stylesToExtract == null || this.inTemplate ? this.extractData
				: this.stylesToExtract.contains(new Integer(style));
	}

	/**
	 * Returns the previous flag so a caller can restore it after converting nested template
	 * content.
	 */
	public final boolean changeInTemplateMode(boolean value) {
		boolean old = this.inTemplate;
		this.inTemplate = value;
		return old;
	}

	public final boolean inTemplate() {
		return this.inTemplate;
	}

	public final SubstitutionPool pool() {
		return this.pool;
	}

	public final boolean templateOutput() {
		return this.templateOutput;
	}

	/**
	 * For example, "row" becomes "nsdc:row" when data-attributes-with-namespace is on.
	 */
	public final String templateAttribute(String name) {
		return this.namespacedAttributes ? NSDC + name : name;
	}

	/**
	 * In template mode it declares the fo and nsdc namespaces on xsl:stylesheet and takes the
	 * output encoding from the "encoding" option, UTF-8 by default. It then nests fo:root inside
	 * an xsl:template matching nsdc:data. Otherwise fo:root is the document root, and xslRoot and
	 * dataRoot stay null.
	 */
	private void prepareOutput(DOMImplementation implementation) {
		if (this.templateOutput) {
			this.xslRoot = createDocument(implementation,
					"xsl:stylesheet", "xmlns:xsl",
					"http://www.w3.org/1999/XSL/Transform");
			this.xslRoot.setAttribute("xmlns:fo",
					"http://www.w3.org/1999/XSL/Format");
			this.xslRoot.setAttribute("version", "1.0");
			this.xslRoot.setAttribute(NSDC_NS, NSDC_URI);
			Element elem = DOMService
					.createChildElement(this.xslRoot, "xsl:output");
			elem.setAttribute("encoding", context().getOption("encoding",
					"UTF-8"));
			elem = DOMService.createChildElement(this.xslRoot,
					"xsl:template");
			elem.setAttribute("match", NSDC_DATA);
			this.foRoot = DOMService.createChildElement(elem, "fo:root");
			this.dataRoot = createDocument(implementation,
					NSDC_DATA, NSDC_NS, NSDC_URI);
		} else {
			this.foRoot = createDocument(implementation, "fo:root",
					"xmlns:fo", "http://www.w3.org/1999/XSL/Format");
		}
	}

	public final Element foRoot() {
		return this.foRoot;
	}

	public final Element dataRoot() {
		return this.dataRoot;
	}

	public final Element xslRoot() {
		return this.xslRoot;
	}

	/**
	 * Declares the namespace on the outermost root: the stylesheet in template mode, fo:root
	 * otherwise.
	 */
	public final void setNamespaceAttribute(String xmlns, String namespaceURI) {
		(this.xslRoot != null ? xslRoot : foRoot).setAttribute(xmlns,
				namespaceURI);
	}

	public final AttributeSetsPool attributeSetsPool() {
		return this.attrsPool;
	}

	/**
	 * Returns the updated counter; an empty builder leaves it unchanged. Without template output,
	 * attributes go straight onto the element. In template mode they are built as a set named
	 * prefix+count+suffix, so "blk.", 4 and "strut" give "blk.4strut", and the count becomes 5
	 * only if the pool reports it applied the set.
	 */
	public int applyAttributes(Element element, AttributeSetBuilder builder,
			String prefix, int count, String suffix) {
		if (builder.count() == 0)
			return count;
		if (!this.templateOutput)
			builder.setAttributesFor(element);
		else if (this.attrsPool.applyAttributes(element, builder.build(
				prefix + count + suffix))) {
			count += 1;
		}
		return count;
	}

	public void applyBlockAttributes(Element block,
			AttributeSetBuilder builder, String suffix) {
		this.parCount = applyAttributes(block, builder, "blk.", parCount,
				suffix);
	}

	/**
	 * Valid only in template mode, where both attrsPool and xslRoot exist.
	 */
	private void addAttributeSets() {
		this.attrsPool.addAttributeSets(xslRoot);
	}

	public Element prepareEmptyBlock(Element parent, double lineHeight) {
		parent = FOService.prepareBlock(parent);
		AttributeSetBuilder builder = new AttributeSetBuilder();
		FOService.collectLineHeight(builder, lineHeight);
		applyBlockAttributes(parent, builder, "strut");
		return parent;
	}

	public final Element prepareBlockWithLeader(Element parent,
			double lineHeight) {
		parent = prepareEmptyBlock(parent, lineHeight);
			DOMService.createChildElement(parent, "fo:leader");
		return parent;
	}

	public final void breakPage(Element parent, RTFFlow flow) {
		breakBefore(parent, flow, "page");
	}

	public final void breakColumn(Element parent, RTFFlow flow) {
		breakBefore(parent, flow, "column");
	}

	/**
	 * A break is honoured only when owner() is the handler's document; in any other case it is
	 * logged and skipped. Otherwise a zero-height block with a leader carries break-before, and
	 * the flow is marked "after-break".
	 */
	private void breakBefore(Element parent, RTFFlow flow, String value) {
		if (owner() != handler().document()) {
			context().info("A " + value + " break is ignored");
			return;
		}
		parent = prepareBlockWithLeader(parent, 0);
		FOService.breakBefore(parent, value);
		handler().setParameter(flow, "after-break");
	}

	/**
	 * Each accessor fetches the connector registered under its name, casts it and passes that same
	 * name to getConverter.
	 */
	public final LayoutConverter layoutConverter() {
		return ((LayoutConnector) connector("layout")).getConverter(this, "layout");
	}

	public final TableConverter tableConverter() {
		return ((TableConnector) connector("table")).getConverter(this, "table");
	}

	public final TableLayoutConverter tableLayoutConverter() {
		return ((TableLayoutConnector) connector("table.layout")).getConverter(
				this, "table.layout");
	}

	public final BorderConverter borderConverter() {
		return ((BorderConnector) connector("border")).getConverter(this, "border");
	}

	protected void convert(RTFFlow flow, Element to) {
		this.flowConverter.convert(flow, to);
	}

	public static Document[] convert(RTFDocument document,
			NSDCContext context, CommonLogger logger,
			SubstitutionPool pool, HashSet styles,
			ParameterPool connectors, DOMImplementation implementation) {
		RTF_TO_XMLConverter converter = new RTF_TO_XMLConverter(document,
				context, logger, pool, styles, connectors);
		// The roots must exist before layout conversion, because converters add content under
		// foRoot.
		converter.prepareOutput(implementation);
		converter.layoutConverter().convert();

		// Attribute sets are added only after the whole layout has been converted, so every set
		// collected during conversion is included.
		converter.handler().clear();
		if (converter.templateOutput()) converter.addAttributeSets();
		return converter.documents();
	}
}

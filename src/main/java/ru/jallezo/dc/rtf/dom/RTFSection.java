package ru.jallezo.dc.rtf.dom;

import java.util.ListIterator;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;

/**
 * RTF document section.
 *
 * To define complex section properties, the RTFSection
 * class uses the entity called <i>section context</i>.
 *
 * @see SectionContext
 */
public class RTFSection {

/**
 * Default section context.
 */
	private SectionContext context;

/**
 * Headers and footers of section.
 */
	private RTFFlow[] headers = new RTFFlow[8];

/**
 * Contents of section.
 */
	private RTFFlow flow = new RTFFlow();

/**
 * Restart page numbering from begin of this section?
 */
	private boolean restartPageNumber = false;

/**
 * New page number of this section.
 */
	private int pageNumber = 1;

/**
 * Kinds of headers and footers.
 */
	public static final byte FIRST_HEADER = 0;
	/**
	 * These kinds index the headers array, so a kind outside 0..7 makes the header accessors throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final byte FIRST_FOOTER = 1;
	public static final byte ANY_HEADER = 2;
	public static final byte ANY_FOOTER = 3;
	public static final byte LEFT_HEADER = 4;
	public static final byte LEFT_FOOTER = 5;
	public static final byte RIGHT_HEADER = 6;
	public static final byte RIGHT_FOOTER = 7;


/**
 * Constructs RTFSection object.
 *
 * @param context context of this section
 *
 * @see context
 */
	public RTFSection(SectionContext context)
		{ bindWithContext (context); }

/**
 * Associates a section context with RTFSection object.
 *
 * @param value section context value to attach
 */
	public final void bindWithContext(SectionContext value) {
		// The link runs both ways: the context is told its section. value must not be null.
		context = value;
		context.bindWithSection (this);
		}

/**
 * Returns section context.
 *
 * @return section context
 */
	public final SectionContext context()
		{ return context; }

/**
 * Sets page number.
 *
 * The PageNumber property is exported only if
 * RestartPageNumber property is true.
 *
 * @param value new page number of first section page.
 *
 * @see getPageNumber
 * @see setRestartPageNumber
 */
	public final void setPageNumber(int value)
		{ pageNumber = value; }

/**
 * Returns current page number.
 *
 * @return the current page number of a section's first page
 *
 * @see setPageNumber
 */
	public final int getPageNumber()
		{ return pageNumber; }

/**
 * Sets property restart page number.
 *
 * @param value <code>true</code> if section page numbering restarts
 *              at the begin of the section or
 *              <code>false</code> if page numbering continues
 *
 * @see setPageNumber
 */
	public final void setRestartPageNumber(boolean value)
		{ restartPageNumber = value; }

/**
 * Returns page numbering restart property.
 *
 * @return <code>true</code> if section page numbering
 *         restarts at the begin of the section
 *
 * @see setPageNumber
 */
	public final boolean hasRestartPageNumber()
		{ return restartPageNumber; }

/**
 * Defines header or footer for section pages.
 *
 * @param headerOrFooterKind kind of header/footer:
 *                           FIRST_HEADER, FIRST_FOOTER,
 *                           ANY_HEADER, ANY_FOOTER,
 *                           LEFT_HEADER, LEFT_FOOTER,
 *                           RIGHT_HEADER or RIGHT_FOOTER
 * @param headerOrFooter header or footer content
 */
	public final void setHeaderOrFooter(int headerOrFooterKind, RTFFlow headerOrFooter)
		{ headers[headerOrFooterKind] = headerOrFooter; }

/**
 * Returns section header or footer.
 *
 * @param headerOrFooterKind type of header/footer:
 *                           FIRST_HEADER, FIRST_FOOTER,
 *                           ANY_HEADER, ANY_FOOTER,
 *                           LEFT_HEADER, LEFT_FOOTER,
 *                           RIGHT_HEADER or RIGHT_FOOTER
 *
 * @return header/footer content, null if not defined
 */
	public final RTFFlow getHeaderOrFooter(int headerOrFooterKind)
		{ return headers[headerOrFooterKind]; }

/**
 * Assigns all headers and footers of another section.
 *
 * @param another another section object which headers
 *                and footers to assign
 */
	public final void setHeadersAndFootersAs(RTFSection another) {
		// The array is copied, so a later setHeaderOrFooter on either section does not affect the
		// other. The RTFFlow objects inside are shared, though, so editing one header's content
		// edits it in both sections.
		headers = (RTFFlow[]) another.headers.clone();
		}
		
/**
 * Returns section contents.
 *
 * @return section contents
 */
	public final RTFFlow content()
		{ return flow; }

    /**
     * Exports object's representation into target DOM tree.
     *
     * Sections subtree structure:
     * <pre><code>
     *    &lt;rtf:section [restart-page-number="<i>number</i>"]&gt;
     *      <i>section-context</i>
     *      [&lt;rtf:first-header&gt;<i>flow</i>&lt;/rtf:first-header&gt;]
     *      [&lt;rtf:first-footer&gt;<i>flow</i>&lt;/rtf:first-footer&gt;]
     *      [&lt;rtf:header&gt;<i>flow</i>&lt;/rtf:header&gt;]
     *      [&lt;rtf:footer&gt;<i>flow</i>&lt;/rtf:footer&gt;]
     *      [&lt;rtf:left-header&gt;<i>flow</i>&lt;/rtf:left-header&gt;]
     *      [&lt;rtf:left-footer&gt;<i>flow</i>&lt;/rtf:left-footer&gt;]
     *      [&lt;rtf:right-header&gt;<i>flow</i>&lt;/rtf:right-header&gt;]
     *      [&lt;rtf:right-footer&gt;<i>flow</i>&lt;/rtf:right-footer&gt;]
     *      &lt;rtf:flow&gt;<i>flow</i>&lt;/rtf:flow&gt;
     *    &lt;/rtf:section&gt;
     * </code></pre>
     *
     * First header and footer are exported only if the section has
     * a title page; left and right ones only for two-sided documents,
     * the plain header and footer only otherwise.
     *
     * @param  node a target document which tree can include the given node
     */

	public void exportTo(Element node) {
		node = DOMService.createChildElement (node, "rtf:section");
		// The page number is exported only when restart is on; otherwise it is ignored.
		if (restartPageNumber)
			node.setAttribute ("restart-page-number", String.valueOf(pageNumber));
		context.exportTo (node);
		// headers and footers
		String nodeType = null;
		boolean twoside = context.documentContext().isTwoSide();
		boolean titlepage = context.hasTitlePage();
		// Slots go out in index order. A continue inside the switch skips the slot and moves the
		// loop to the next one. First header and footer need a title page. Plain ones are written
		// only for one-sided documents, left and right ones only for two-sided documents.
		for (int i = 0; i < 8; i++)
			if (headers[i] != null) {
				switch (i) {
					case FIRST_HEADER :
						if (!titlepage) continue;
						nodeType = "rtf:first-header";
						break;
					case FIRST_FOOTER :
						if (!titlepage) continue;
						nodeType = "rtf:first-footer";
						break;
					case ANY_HEADER :
						if (twoside) continue;
						nodeType = "rtf:header";
						break;
					case ANY_FOOTER :
						if (twoside) continue;
						nodeType = "rtf:footer";
						break;
					case LEFT_HEADER :
						if (!twoside) continue;
						nodeType = "rtf:left-header";
						break;
					case LEFT_FOOTER :
						if (!twoside) continue;
						nodeType = "rtf:left-footer";
						break;
					case RIGHT_HEADER :
						if (!twoside) continue;
						nodeType = "rtf:right-header";
						break;
					case RIGHT_FOOTER :
						if (!twoside) continue;
						nodeType = "rtf:right-footer";
						break;
					}
				headers[i].exportTo (node, nodeType);
				}
		flow.exportTo (node, "rtf:flow");
		}

	public void exportWatermarkTo(RTF_TO_XMLConverter converter, Element node) {
		String imageName;
	 // The plain header must be set. The scan stops at the first block that is not a paragraph.
	 // The header flow may be shared with sections that copied it, so a removal below shows in
	 // those sections too.
	 ListIterator it = headers[RTFSection.ANY_HEADER].content().listIterator();
		while (it.hasNext()) {
			RTFParagraph par = null;
			Object object = it.next();
			if (!(object instanceof RTFParagraph )) break;
				else par = (RTFParagraph) object;
			for (int i = 0; i < par.content().size(); i++) {
				RTFObject obj = (RTFObject) par.content().get(i);
				// Only the first SHAPE of each paragraph is handled. Its result is searched for
				// the first paragraph whose first inline is a PICTURE.
				if (obj.kind() == RTFObject.SHAPE) {
					RTFShape shape = (RTFShape) obj.object();
					RTFFlow result = shape.getResult();
					ListIterator resultIt = result.content().listIterator();
					Picture pict = null;
					while (resultIt.hasNext()) {
						 RTFParagraph p = null;
						 Object resObj = resultIt.next();
						 if (!(resObj instanceof RTFParagraph)) break;
						 else p = (RTFParagraph) resObj;
						 if (p.content().isEmpty()) continue;
						 obj = (RTFObject)p.content().get(0);
						 if (obj.kind() == RTFObject.PICTURE) {
						 	pict = (Picture)obj.object();
						 	break;
							}
					 	}
					// A shape without a picture, such as a text watermark, stays in the header.
					if (pict == null) break;
					// The picture's path, as FlowConverter writes it for fo:external-graphic.
					imageName = IOService.removeFileProtocol(pict.getURL().toString());

					node.setAttribute("background-image", imageName);
					// image of watermark is not repeated
					node.setAttribute("background-repeat", "no-repeat");

					// remove watermark from header flow
					par.content().remove(i);
					// The shape is removed from the paragraph content, not from the header list,
					// so the header iterator stays valid. The outer loop goes on with the next
					// header paragraph.
					break;
					}
				}
			}
	 }
 }

package ru.jallezo.dc.rtf.dom;

import java.util.Vector;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * RTF document.
 *
 * <p>RTFDocument implements RTF document as structure of
 * listed elements:
 * <ul>
 *  <li> {@link FontTable font table},
 *  <li> {@link ColorTable color table},
 *  <li> {@link StyleSheet style sheet},
 *  <li> {@link DocumentInformation document information},
 *  <li> {@link CustomInformation custom information fields},
 *  <li> {@link RTFSection sections}:
 *    <ul>
 *      <li> {@link RTFSection section context},
 *      <li> up to 8 {@link RTFFlow headers and footers},
 *      <li> {@link RTFFlow section contents}:
 *        {@link RTFBlock paragraphs} or {@link RTFRow table rows},
 *          - {@link RTFParagraph paragraphs} may be:
 *      <ul>
 *        <li> {@link ParagraphContext paragraph context},
 *        <li> optional {@link RTFParagraph#attachLabel(List) paragraph label} (at the beginning),
 *        <li> text complex, which is placed {@link RTFInline inline elements} list,
 *        <li> last {@link RTFObject inline element}, transformed from
 * &lt;\par&gt; control word, at the end of the paragraph.
 *      </ul>
 *          - {@link RTFRow table rows} may be:
 *      <ul>
 *        <li> {@link RowContext row context},
 *        <li> set of cells, where each one content resembles the section contents.
 *      </ul>
 *    </ul>
 * </ul>
 *
 *
 * @see org.w3c.dom
 */
public class RTFDocument {

/**
 * Default document context.
 */
	private DocumentContext context;

/**
 * Font table.
 */
	private FontTable fonts=null;

/**
 * Color table.
 */
	private ColorTable colors=null;

/**
 * Style sheet table.
 */
	private StyleSheet styles=null;

/**
 * Document information fields.
 */
	private DocumentInformation info=null;

/**
 * Custom information fields.
 */
	private CustomInformation customInfo=null;

/**
 * List of sections.
 */
	private Vector sections=new Vector(1,1);

/**
 * Constructs RTFDocument object.
 *
 * @param context context of the first section.
 *                RTFDocument while constructing
 *                retains the reference to its document
 *                context and returns it in DOM tree
 */
	public RTFDocument(SectionContext context) {
		// The argument must not be null, since its documentContext() is read at once. Only the
		// first section's document context is kept; contexts of sections added later are not
		// compared with it.
		this.context = context.documentContext();
		newSection (context);
		}

/**
 * Returns default context of document.
 *
 * @return default context
 */
	public final DocumentContext context() {
		return context;
		}

/**
 * Defines a new document section.
 *
 * Adds a new section to document, initialise the section
 * context using <b>context</b> parameter and, if it is
 * not the first section of the document, assign it
 * headers and footers from the previous one.
 *
 * @return new section object
 *
 * @see RTFSection
 */
	public final RTFSection newSection(SectionContext context) {
		RTFSection section = new RTFSection (context);
		sections.add (section);
		int count = sections.size();
		// The new section copies the slots of the one before it; with three sections, the new one
		// at index 2 copies index 1. The slot array is copied, but the RTFFlow objects in it are
		// shared between the two sections.
		if (count > 1) 
			section.setHeadersAndFootersAs (section (count - 2));
		return section;
		}

/**
 * Returns a quantity of sections created by this document.
 *
 * @return section quantity
 */
	public final int sectionCount() {
		return sections.size();
		}

/**
 * Returns last created section.
 *
 * @return last section of document 
 */
	public final RTFSection section() {
		// Vector.lastElement throws NoSuchElementException once removeSection has removed every
		// section.
		return (RTFSection) sections.lastElement();
		}

/**
 * Returns one of document's section take an index.
 *
 * @param sectionIndex index of required section.
 *                     Sections are numbered from 0 to
 *                     the value returned by sectionCount()
 *                     method.
 *
 * @return value of section numbered <b>sectionIndex</b>
 *
 * @throws ArrayIndexOutOfBoundsException if <b>sectionIndex</b> value is out of range
 */
	public final RTFSection section(int sectionIndex) {
		// Valid indexes run from 0 to sectionCount() - 1; anything else makes Vector.get throw.
		return (RTFSection) sections.get (sectionIndex);
		}

/**
 * Releases a document's section.
 *
 * @param sectionIndex index of removing section
 */
	public final void removeSection(int sectionIndex) {
		// Sections after the removed one move down one index; headers they copied earlier stay as
		// they are.
		sections.remove(sectionIndex);
		}

/**
 * Sets font table.
 *
 * @param value font table
 */
	public final void setFontTable(FontTable value) {
		fonts = value;
		}

/**
 * Returns font table of the document.
 *
 * @return font table
 */
	public final FontTable getFontTable() {
		return fonts;
		}

/**
 * Sets color table.
 *
 * @param value color table
 */
	public final void setColorTable(ColorTable value) {
		colors = value;
		}

/**
 * Returns color table of the document.
 *
 * @return color table
 */
	public final ColorTable getColorTable() {
		return colors;
		}

/**
 * Sets style sheet.
 *
 * @param value style sheet
 */
	public final void setStyleSheet(StyleSheet value) {
		styles = value;
		}

/**
 * Returns style sheet of the document.
 *
 * @return style sheet
 */
	public final StyleSheet getStyleSheet() {
		return styles;
		}

/**
 * Sets document information section.
 *
 * @param value document information
 */
	public final void setInfo(DocumentInformation value) {
		info = value;
		}

/**
 * Returns document information section.
 *
 * @return document information
 */
	public final DocumentInformation getInfo() {
		return info;
		}

/**
 * Sets custom information section.
 *
 * @param value custom information
 */
	public final void setCustomInfo(CustomInformation value) {
		customInfo = value;
		}

/**
 * Returns custom information section.
 *
 * @return custom information
 */
	public final CustomInformation getCustomInfo() {
		return customInfo;
		}

/**
 * Forms DOM representation of the document.
 *
 * @param handler the DOMImplementation to use for creating the resulting Document
 *
 * @param usedFontsOnly <code>true</code> if using only really used fonts
 *                      is necessary;
 *                      <code>false</code> otherwise.
 *
 * @return the built document representation, using provided factory
 */
	public Document DOM(DOMImplementation handler, boolean usedFontsOnly) {
		Document doc = DOMService.createDocument (handler, "rtf:document",
			"xmlns:rtf", "urn:jallezo.ru:rtf");
		Element root = doc.getDocumentElement();
		// Tables and information are exported first and in this order, each only when set. The
		// document context follows, then the sections in index order. usedFontsOnly affects only
		// the font table.
		if (fonts != null) fonts.exportTo (root, usedFontsOnly);
		if (colors != null) colors.exportTo (root);
		if (styles != null) styles.exportTo (root);
		if (info != null) info.exportTo (root);
		if (customInfo != null) customInfo.exportTo (root);
		context.exportTo (root);
		int n = sectionCount();
		for (int i = 0; i < n; i++)
			section (i).exportTo (root);
		return doc;
		}
	}

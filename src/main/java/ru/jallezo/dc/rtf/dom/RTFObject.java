package ru.jallezo.dc.rtf.dom;

import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.objects.ActiveSymbols;

/**
 * Document elements which can be included into paragraph content.
 */

public final class RTFObject implements RTFInline, ActiveSymbols {

/**
 * Context of character in that is defined inline object.
 */
	private CharacterContext context = null;

/**
 * Body of inline object.
 */
	private Object object = null;

/**
 * Kind of inline object. This determines the
 * type of inline object and the structure,
 * described in object field.
 *
 * @see object
 * @see RTFField
 */
	private final int kind;


/**
 * Object to be placed at document drawing layer.
 */
	public static final byte SHAPE = 3;

/**
 * The bookmark.
 */
	public static final byte BOOKMARK = 2;

/**
 * The field.
 */
	public static final byte FIELD = 1;

/**
 * Picture, inserted into the text.
 */
	public static final byte PICTURE = 0;


/**
 * Symbol which initiates some action. Possible kinds
 * of symbols are defined in ActiveSymbols.
 */
	public static final byte ACTIVE = -1;

/**
 * Body of text object is represented by the string
 * value.
 */
	public static final byte STRING = -2;

/**
 * Proxy object, its text is taken from the
 * underlying RTFString.
 */
	public static final byte PROXY = -3;

/**
 * Paragraph label.
 */
	public static final byte LABEL = -4;

/**
 * Footnote/endnote, object contains its content.
 */
	public static final byte FOOTNOTE = -5;

/**
 * End of paragraph.
 */
	public static final byte END_PAR = -6;

/**
 * End of row cell.
 */
	public static final byte END_CELL = -7;

/**
 * End of section.
 */
	public static final byte END_SECTION = -8;

/**
 * End of field.
 */
	public static final byte END_FIELD = -9;

/**
 * Creates RTFObject from value determining its
 * type.
 *
 * @param kind object type
 *
 * @see RTFObject types constants
 */
	public RTFObject(int kind) {
		// Used for kinds without a body, such as END_PAR. The body stays null, so a kind of 0 or
		// more exported this way gives an rtf:marker.
		this(kind, null);
		}

/**
 * Creates the RTFObject STRING object.
 *
 * @param str STRING object's string
 */
	public RTFObject(String str) {
		this(STRING, str);
		}

/**
 * Creates the PROXY RTFObject.
 *
 * @param proxy proxy string
 */
	public RTFObject(RTFString proxy) {
		this(PROXY, proxy);
		}

/**
 * Creates the LABEL RTFObject.
 *
 * @param label paragraph label
 */
	public RTFObject(List label) {
		this(LABEL, label);
		}

/**
 * Creates the footnote RTFObject.
 *
 * @param content content of footnote
 * @param isEndnote type of footnote: endnote or footnote
 */
	public RTFObject(RTFFlow content, boolean isEndnote) {
		this(FOOTNOTE, new RTFFootnote(content, isEndnote));
		}

/**
 * Creates RTFObject from type and object.
 *
 * @param kind type of created object
 * @param object body of created object
 */
	public RTFObject(int kind, Object object) {
		// A kind of 0 or more expects an RTFInline body (see special()). ACTIVE expects an int[]
		// whose item 0 is the symbol code and whose optional item 1 is its parameter.
		this.kind = kind;
		this.object = object;
		}


/**
 * Returns type of this object.
 *
 * @return value which describes type of this object
 */
	public final int kind()
		{ return kind; }

/**
 * Associates a character context with this object.
 *
 * @param value associating context value
 */
	public final void attachContext(CharacterContext value)
		{ context = value; }

/**
 * Returns character context associated with this object.
 *
 * @return associated character context value
 */
	public final CharacterContext context()
		{ return context; }

/**
 * Returns code value (from ActiveSymbols interface list)
 * of symbol, which is to be treated in specific manner.
 *
 * @return value of active symbol (from the ActiveSymbols
 *         interface list), or 0 if this is not an active symbol
 */
	public final int symbol()
		{ return kind == ACTIVE ? ((int[]) object)[0] : 0; }

/**
 * Returns other information.
 *
 * @return <code>true</code> if parameter
 *         additional for symbol was defined,
 *         it can be retrieved by parameter() method
 *         <code>false</code> otherwise
 *
 * @see parameter()
 */
	public final boolean hasParameter() {
		// A one-item ACTIVE body has no parameter, and other kinds never have one.
		return kind == ACTIVE ? ((int[]) object).length > 1 : false;
		}

/**
 * Returns parameter (value code) additional for symbol.
 *
 * @return value code returned in the item with index 1
 *         of initial array
 */
	public final int parameter() {
	 try {
		// A one-item array throws ArrayIndexOutOfBoundsException, a subclass of the exception
		// caught, and 0 is returned. A result of 0 is therefore ambiguous, and hasParameter()
		// tells the two cases apart.
		return kind == ACTIVE ? ((int[]) object)[1] : 0;
		}
	 catch (IndexOutOfBoundsException ex) { return 0; }
		}

/**
 * Returns raw text string.
 *
 * @return raw text string
 */
	public final String text() {
		// Kinds other than STRING and PROXY give null.
		return kind == STRING ? (String) object
			 : kind == PROXY ? ((RTFString) object).text()
			 : null;
		}

/**
 * Returns paragraph label contents.
 *
 * @return paragraph label inline elements
 */
	public final List label() {
		return kind == LABEL ? (List) object : null;
		}

/**
 * Returns footnote.
 */
	public final RTFFootnote footnote() {
		return kind == FOOTNOTE ? (RTFFootnote) object : null;
		}

/**
 * Returns "complicated" inline.
 *
 * @return any inline object except text object
 *         and active element (default).
 */
	public final RTFInline special() {
		// Any kind of 0 or more (PICTURE, FIELD, BOOKMARK, SHAPE) has its body cast to RTFInline;
		// a null body gives null.
		return kind >= 0 ? (RTFInline) object : null;
		}
	
/**
 * Returns object body of this RTFObject.
 *
 * @return body of this RTFObject
 */
	public final Object object()
		{ return object; }

/**
 * Fills text buffer of underlaying object if possible.
 *
 * @param source string to fill buffer of underlaying object
 *
 * @return <code>true</code> if buffer was filled,
 *         <code>false</code> underlaying object is not a text buffer
 */
	public final boolean mergeWith(String source) {
		// Only STRING objects are extended; "ab" merged with "cd" gives "abcd". Every other kind
		// is left unchanged and returns false.
		if (kind != STRING) return false;
		object = (String) object + source;
		return true;
		}

/**
 * Exports object's representation into target DOM tree.
 *
 * <p>The form of subtree depends of exported RTFObject type.
 * The associated character context, if any, is exported first.</p>
 *
 * <p>Text objects represented as plain text.</p>
 *
 * <p>Active symbol objects are represented with rtf:char
 * nodes which 'name' attribute depends of type of this
 * symbol:</p>
 * <ul>
 * <li>tab
 * <li>page-break
 * <li>column-break
 * <li>line-break
 * <li>line-break-type
 * <li>soft-page-break
 * <li>soft-column-break
 * <li>soft-line-break
 * <li>soft-line-height
 * <li>current-date
 * <li>current-date-medium
 * <li>current-date-long
 * <li>current-time
 * <li>current-page-number
 * <li>current-section-number
 * <li>annotation-reference
 * <li>footnote-reference
 * <li>footnote-anchor
 * <li>footnote-continue
 * <li>begin-formula
 * <li>subentry
 * <li>left-to-right
 * <li>right-to-left
 * </ul>
 * <p>If object has parameter, it is assigned to attribute
 * 'parameter' of nodes described above.</p>
 *
 * <p>Labels are not exported.</p>
 *
 * <p>End of paragraph, cell, section and field objects are represented with
 * rtf:end-par, rtf:end-cell, rtf:end-section and rtf:end-field nodes
 * accordingly. Other objects without body are represented with rtf:marker
 * node.</p>
 *
 * @param  root the target DOM tree
 */

	public void exportTo(Element root) {
		// The character context becomes a preceding sibling of the object's own node, not a child
		// of it.
		if (context != null) context.exportTo (root);
		switch (kind) {
			case LABEL :
				// RTFParagraph exports labels from its own label list, so a LABEL object writes
				// nothing here.
				break;
			case ACTIVE :
				exportActiveSymbol (root);
				break;
			case STRING :
				DOMService.appendString (root, (String) object);
				break;
			case END_FIELD :
				DOMService.createChildElement (root, "rtf:end-field");
				break;
			case END_SECTION :
				DOMService.createChildElement (root, "rtf:end-section");
				break;
			case END_CELL :
				DOMService.createChildElement (root, "rtf:end-cell");
				break;
			case END_PAR :
				DOMService.createChildElement (root, "rtf:end-par");
				break;
			default :
				// A bodiless kind gets a marker with the numeric kind; a FIELD without body, for
				// example, gives kind="1".
				if (object == null)
					DOMService.createChildElement (root, "rtf:marker")
						.setAttribute ("kind", String.valueOf (kind));
				else
					((RTFInline) object).exportTo (root);
			}
		}

	private void exportActiveSymbol (Element root) {
		root = DOMService.createChildElement (root, "rtf:char");
		String s;

		// Any other code, including 0, gives the name "unknown".
		switch (symbol()) {
			case TAB :
				s = "tab";
				break;
			case PAGE_BREAK :
				s = "page-break";
				break;
			case COLUMN_BREAK :
				s = "column-break";
				break;
			case LINE_BREAK :
				s = "line-break";
				break;
			case LINE_BREAK_TYPE :
				s = "line-break-type";
				break;
			case SOFT_PAGE_BREAK :
				s = "soft-page-break";
				break;
			case SOFT_COLUMN_BREAK :
				s = "soft-column-break";
				break;
			case SOFT_LINE_BREAK :
				s = "soft-line-break";
				break;
			case SOFT_LINE_HEIGHT :
				s = "soft-line-height";
				break;
			case CURRENT_DATE :
				s = "current-date";
				break;
			case CURRENT_DATE_MEDIUM :
				s = "current-date-medium";
				break;
			case CURRENT_DATE_LONG :
				s = "current-date-long";
				break;
			case CURRENT_TIME :
				s = "current-time";
				break;
			case CURRENT_PAGE_NUMBER :
				s = "current-page-number";
				break;
			case CURRENT_SECTION_NUMBER :
				s = "current-section-number";
				break;
			case ANNOTATION_REFERENCE :
				s = "annotation-reference";
				break;
			case FOOTNOTE_REFERENCE :
				s = "footnote-reference";
				break;
			case FOOTNOTE_ANCHOR :
				s = "footnote-anchor";
				break;
			case FOOTNOTE_CONTINUE :
				s = "footnote-continue";
				break;
			case BEGIN_FORMULA :
				s = "begin-formula";
				break;
			case SUBENTRY :
				s = "subentry";
				break;
			case LEFT_TO_RIGHT :
				s = "left-to-right";
				break;
			case RIGHT_TO_LEFT :
				s = "right-to-left";
				break;
			default :
				s = "unknown";
			}
		root.setAttribute ("name", s);

		// The parameter attribute is written only when the body array has a second item.
		if (hasParameter())
			root.setAttribute ("parameter", String.valueOf (parameter()));
		}
 }

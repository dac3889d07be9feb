package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * The <var>Position</var> class represents the position, wrap, distance, and drop cap
 * properties of the positioned elements.
 */

public final class Position implements Cloneable {

	/**
	 * The <var>Values</var> instance stores the absolute dimensions and position parameters.
	 */

	private Values posx = new Values(new int[] {0, 0, 0, 0});
	/**
	 * Indexes are FRAME_SIZE, FRAME_REFERENCE, FRAME_POSITION, FRAME_DISTANCE. The vertical
	 * reference starts at REF_MARGIN (2), while the horizontal one starts at REF_COLUMN (0).
	 */
	private Values posy = new Values(new int[] {0, 2, 0, 0});

	/**
	 * Indexes are WRAP_TYPE then the four gaps. The type starts as NO_WRAP.
	 */
	private Values wrap = new Values(new int[] {0, 0, 0, 0, 0});

	/**
	 * This variables store dropped capital and lock anchor values.
	 */

	private byte dropType   = CAP_NONE;
	/**
	 * The line count matters only while dropType is not CAP_NONE; equals and exportTo ignore it
	 * otherwise.
	 */
	private byte dropLines  = 1;

	private boolean lock = false;

	/**
	 * This variable defines if the frame intersections are allowed.
	 */

	private boolean overlap = true;

	/**
	 * The constant <tt>FRAME_SIZE</tt> defines position of the absolute size
	 * variables in the <var>Values</var> instance.
	 */

	static public final byte FRAME_SIZE   = 0;

	/**
	 * The constant <tt>FRAME_REFERENCE</tt> defines position of the absolute size
	 * reference variables in the <var>Values</var> instance.
	 */

	static public final byte FRAME_REFERENCE = 1;

	/**
	 * The constant <tt>FRAME_POSITION</tt> defines position of the absolute size
	 * position variables in the <var>Values</var> instance.
	 */

	static public final byte FRAME_POSITION  = 2;

	/**
	 * The constant <tt>FRAME_DISTANCE</tt> defines position of the absolute size
	 * distance variables in the <var>Values</var> instance.
	 */

	static public final byte FRAME_DISTANCE  = 3;

	/**
	 * The REF_COLUMN and REF_PAR constants are the synonyms for each other and
	 * define the borders of the current column or paragraph.
	 * @see #getHorizontalPosition(int)
	 * @see #getVerticalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 * @see #setVerticalPosition(int, int)
	 */

	static public final byte REF_COLUMN = 0;
	/**
	 * Both names share 0. The export writes "column" on the horizontal axis and "next-par" on the
	 * vertical.
	 */
	static public final byte REF_PAR    = 0;

	/**
	 * The constant REF_PAGE defines the borders of the current page.
	 * @see #getHorizontalPosition(int)
	 * @see #getVerticalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 * @see #setVerticalPosition(int, int)
	 */

	static public final byte REF_PAGE   = 1;

	/**
	 * The constant REF_MARGIN defines the borders of the current margins.
	 * @see #getHorizontalPosition(int)
	 * @see #getVerticalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 * @see #setVerticalPosition(int, int)
	 */

	static public final byte REF_MARGIN = 2;

	/**
	 * This varieties describe the locations of the element frame edges.
	 * @see #getHorizontalPosition(int)
	 * @see #getVerticalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 * @see #setVerticalPosition(int, int)
	 */

	static public final byte LEFT   = 0;
	/**
	 * LEFT and TOP share 0, and RIGHT and BOTTOM share 1, so one FRAME_POSITION value serves
	 * either axis.
	 */
	static public final byte TOP    = 0;

	static public final byte RIGHT  = 1;
	static public final byte BOTTOM = 1;

	/**
	 * This variety allows centring the frame with respect to the page borders.
	 * @see #getHorizontalPosition(int)
	 * @see #getVerticalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 * @see #setVerticalPosition(int, int)
	 */

	static public final byte CENTER = 2;

	/**
	 * This varieties allow centring the frame with respect to the left and right edges
	 * of the book margins.
	 * @see #getHorizontalPosition(int)
	 * @see #getVerticalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 * @see #setVerticalPosition(int, int)
	 */

	static public final byte INSIDE = 3;
	/**
	 * Exported as "inside" and "outside" on either axis.
	 */
	static public final byte OUTSIDE = 4;

	/**
	 * This variety allows aligning the frame with respect to the entire paragraph
	 * in the <tt>INTEXT</tt> mode.
	 * @see #getHorizontalPosition(int)
	 * @see #getVerticalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 * @see #setVerticalPosition(int, int)
	 */

	static public final byte INLINE = 5;

	/**
	 * The constant <tt>WRAP_TYPE</tt> defines the text wrapping mode about the frame.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte WRAP_TYPE   = 0;

	/**
	 * The constant <tt>WRAP_LEFT</tt> defines the left distance between wrapped text
	 * and the frame to be wrapped about.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte WRAP_LEFT   = 1;

	/**
	 * The constant <tt>WRAP_RIGHT</tt> defines the right distance between wrapped text
	 * and the frame to be wrapped about.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte WRAP_RIGHT  = 2;

	/**
	 * The constant <tt>WRAP_TOP</tt> defines the top distance between wrapped text
	 * and the frame to be wrapped about.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte WRAP_TOP    = 3;

	/**
	 * The constant <tt>WRAP_BOTTOM</tt> defines the bottom distance between wrapped text
	 * and the frame to be wrapped about.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte WRAP_BOTTOM = 4;

	/**
	 * The <tt>NO_WRAP</tt> constant defines text behaviour around the frame.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte NO_WRAP    = 0;

	/**
	 * The <tt>ALLOW_WRAP</tt> constant defines text behaviour around the frame.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte ALLOW_WRAP = 1;

	/**
	 * The <tt>OVERLAY</tt> constant defines text behaviour around the frame.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	static public final byte OVERLAY = 2;

	/**
	 * The <tt>CAP_NONE</tt> constant removes the drop cap.
	 * @see #getDropCapType()
	 * @see #setDropCapType(int)
	 */

	static public final byte CAP_NONE   = 0;

	/**
	 * The <tt>CAP_INTEXT</tt> constant sets the drop cap arranged within the text
	 * of the paragraph.
	 * @see #getDropCapType()
	 * @see #setDropCapType(int)
	 */

	static public final byte CAP_INTEXT = 1;

	/**
	 * The <tt>CAP_MARGIN</tt> constant sets the drop cap arranged within the left margin
	 * of the page or the left edge of the page in the left-to-right text.
	 * @see #getDropCapType()
	 * @see #setDropCapType(int)
	 */

	static public final byte CAP_MARGIN = 2;

	/**
	 * Defines the size, reference and position of the vertical sides of the frame.
	 * @see #getVerticalPosition(int)
	 * @see #setVerticalPosition(int, int)
	 */

	public final void setHorizontalPosition(int property, int value) { posx.set(property, value); }

	public final int getHorizontalPosition(int property) { return posx.get(property); }

	/**
	 * Defines the size, reference and position of the horizontal sides of the frame.
	 * @see #getHorizontalPosition(int)
	 * @see #setHorizontalPosition(int, int)
	 */

	public final void setVerticalPosition(int property, int value) { posy.set(property, value); }

	public final int getVerticalPosition(int property) { return posy.get(property); }

	/**
	 * Defines the type and (for <tt>WRAP_LEFT</tt>, <tt>WRAP_RIGHT</tt>,
	 * <tt>WRAP_TOP</tt>, and <tt>WRAP_BOTTOM</tt>) the gap between the text and the frame.
	 * Setting a gap switches the wrapping type to <tt>ALLOW_WRAP</tt>.
	 * @see #getWrapping(int)
	 * @see #setWrapping(int, int)
	 */

	public final void setWrapping(int property, int value) {
		// Setting any gap, even to zero, forces ALLOW_WRAP. To keep NO_WRAP or OVERLAY with stored
		// gaps, set the gaps first and WRAP_TYPE last.
		if (property != WRAP_TYPE) wrap.set(WRAP_TYPE, ALLOW_WRAP);

		wrap.set(property, value);
	}

	public final int getWrapping(int property) { return wrap.get(property); }

	/**
	 * Describes the drop cap behaviour.
	 * @see #getDropCapType()
	 * @see #setDropCapType(int)
	 */

	public final void setDropCapType(int value) {	dropType = (byte)value;}

	/**
	 * The setters narrow their int to byte, so values outside -128..127 wrap; for example, 200 is
	 * read back as -56.
	 */
	public final int getDropCapType() {	return dropType; }

	/**
	 * Sets the number of drop cap lines.
	 * @see #getDropCapLines()
	 * @see #setDropCapLines(int)
	 */

	public final void setDropCapLines(int value) { dropLines = (byte)value; }

	public final int getDropCapLines() { return dropLines; }

	/**
	 * Defines the frame lock.
	 * @see #hasLockAnchor()
	 * @see #setLockAnchor(boolean)
	 */

	public final void setLockAnchor(boolean value) {	lock = value; }

	public final boolean hasLockAnchor() { return lock; }

	/**
	 * If <var>true</var> then if two frame areas overlap, any of them may be clipped.
	 * @see #allowsOverlap()
	 * @see #setOverlap(boolean)
	 */

	public final void setOverlap(boolean value) {	overlap = value;}

	public final boolean allowsOverlap() { return overlap; }

	/**
	 * Creates a deep copy of this <var>Position</var> class instance.
	 * @return a deep copy of this <var>Position</var> class instance.
	 * @see java.lang#Object#clone
	 */

	public Object clone() {
		try {
			// super.clone copies the bytes and booleans. Each Values field is then replaced so the
			// copy does not share arrays with the original.
			Position pos = (Position)super.clone();

			pos.posx = (Values)posx.clone();
			pos.posy = (Values)posy.clone();
			pos.wrap = (Values)wrap.clone();

			return pos;
		} catch (CloneNotSupportedException ce) { return null; }
	}

	/**
     * Compares this {@link Position} class instance to another.
     * @param another <var>Position</var> class instance to be compared to.
     * @return if the two objects are the instances of {@link Position} class and all
     * fields are equal to each other, then <var>true</var> is returned.
     */

    public boolean equals(Object another) {
    	// A null argument or one of another type throws inside the try and gives false.
    	try {
        	Position pos = (Position)another;

        	// Line counts are compared only when a drop cap is set, and gaps only when the wrap
        	// type is ALLOW_WRAP. Objects that differ only in those ignored values are equal.
        	return dropType == pos.dropType && (dropType == CAP_NONE || dropLines == pos.dropLines) && lock == pos.lock && overlap == pos.overlap
        		&& posx.equals(pos.posx) && posy.equals(pos.posy) && wrap.get(WRAP_TYPE) == pos.wrap.get(WRAP_TYPE) && (wrap.get(WRAP_TYPE) != ALLOW_WRAP || wrap.equals(pos.wrap));
    	} catch (RuntimeException re) { return false; }
    }

	/**
	 * @see ru.jallezo.dc.core#exportTo
	 */

	public void exportTo(Element elem, String name) {
		// elem now points at the new child named by the caller, and everything below attaches
		// there or beneath it.
		elem = DOMService.createChildElement(elem, name);

		// The lock is written only when set, while overlap is always written.
		if (lock) elem.setAttribute("lock-anchor", "true");

		elem.setAttribute("overlap", overlap? "allowed" : "disallowed");

		// With CAP_NONE no drop cap attributes appear at all.
		if (dropType != CAP_NONE) exportDropCap(elem);

		exportWrapping(elem);

		// The horizontal child is created before the vertical one, so it comes first among the
		// children.
		exportPosition(elem, posx, true);
		exportPosition(elem, posy, false);
	}

	private void exportDropCap(Element elem) {
		String name;

		switch (dropType) {
			case CAP_INTEXT:
				name = "in-text";
			break;
			case CAP_MARGIN:
				name = "margin";
			break;
			// Any type other than CAP_INTEXT or CAP_MARGIN is written as "unknown", but the line
			// count is still written.
			default:
				name = "unknown";
			break;
		}

			elem.setAttribute("drop-cap-type", name);
			elem.setAttribute("drop-cap-lines", String.valueOf(dropLines));
	}

	private void exportWrapping(Element elem) {
		String name;

		switch (wrap.get(WRAP_TYPE)) {
			case NO_WRAP:
				name = "none";
			break;
			case OVERLAY:
				name = "overlay";
			break;
			// ALLOW_WRAP writes the four gaps and returns without a text-wrapping attribute, so
			// the presence of the gaps is what marks this mode.
			case ALLOW_WRAP:
				elem.setAttribute("text-wrapping-left-gap", String.valueOf(wrap.get(WRAP_LEFT)));
				elem.setAttribute("text-wrapping-right-gap", String.valueOf(wrap.get(WRAP_RIGHT)));
				elem.setAttribute("text-wrapping-top-gap", String.valueOf(wrap.get(WRAP_TOP)));
				elem.setAttribute("text-wrapping-bottom-gap", String.valueOf(wrap.get(WRAP_BOTTOM)));

			return;
			// Any other type value is written as text-wrapping="unknown".
			default:
				name = "unknown";
			break;
		}

		elem.setAttribute("text-wrapping", name);
	}

	private void exportPosition(Element elem, Values pos, boolean horizontal) {
		elem = DOMService.createChildElement(elem, horizontal? "rtf:horizontal-position":"rtf:vertical-position");

		// A size of zero writes no size attribute. A horizontal size is always written as width,
		// whatever its sign.
		int i = pos.get(FRAME_SIZE);

		if (i != 0) {
			// A vertical size below zero is an exact height written as its magnitude: -720 gives
			// height-exactly="720". A positive one gives height-at-least.
			if (horizontal) elem.setAttribute("width", String.valueOf(i));
			else if (i < 0) elem.setAttribute("height-exactly", String.valueOf(-i));
			else elem.setAttribute("height-at-least", String.valueOf(i));
		}

		String name;

		switch (pos.get(FRAME_REFERENCE)) {
			case REF_COLUMN:
				// Reference 0 is the column horizontally and the next paragraph vertically.
				name = horizontal? "column" : "next-par";
			break;
			case REF_PAGE:
				name = "page";
			break;
			case REF_MARGIN:
				name = "margin";
			break;
			default:
				name = "unknown";
			break;
		}

		elem.setAttribute("reference-frame", name);

		switch (pos.get(FRAME_POSITION)) {
			case LEFT:
				// LEFT/TOP (0) writes the numeric FRAME_DISTANCE as the position. All other cases
				// ignore the distance.
				name = String.valueOf(pos.get(FRAME_DISTANCE));
			break;
			case RIGHT:
				name = horizontal? "right" : "bottom";
			break;
			case CENTER:
				name = "center";
			break;
			case INSIDE:
				name = "inside";
			break;
			case OUTSIDE:
				name = "outside";
			break;
			// INLINE is named only on the vertical axis; horizontally it is "unknown".
			case INLINE:
				name = horizontal? "unknown" : "in-line";
			break;
			default:
				name = "unknown";
			break;
		}

		elem.setAttribute("position", name);
	}

}

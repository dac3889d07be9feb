package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * The Layout class stores the layout parameters of the document.
 */
public final class Layout extends Values {

	/**
	 * Allows mirror margins for odd and even pages.
	 * @see #mirrorMargins
	 */

	private boolean mirror   = false;

	/**
	 * Allows landscape style for document pages.
	 * @see #landscapeMode
	 */

	private boolean landscape = false;

	/**
	 * <var>PAGE_WIDTH</var> index allows to access the page width in {@link Values} array.
	 * @see #textWidth
	 */

	static public final byte PAGE_WIDTH = 0;

	/**
	 * <var>PAGE_HEIGHT</var> index allows to access the page height in {@link Values} array.
	 * @see #textHeight
	 */

	static public final byte PAGE_HEIGHT = 1;

	/**
	 * <var>LEFT_MARGIN</var> index allows to access the left margin in {@link Values} array.
	 * @see #textWidth
	 */

	static public final byte LEFT_MARGIN = 2;

	/**
	 * The <var>RIGHT_MARGIN</var> index allows to access the right margin in {@link Values} array.
	 * @see #textWidth
	 */

	static public final byte RIGHT_MARGIN = 3;

	/**
	 * <var>TOP_MARGIN</var> index allows to access the top margin in {@link Values} array.
	 * @see #textHeight
	 */

	static public final byte TOP_MARGIN = 4;

	/**
	 * <var>BOTTOM_MARGIN</var> index allows to access the bottom margin in {@link Values} array.
	 * @see #textHeight
	 */

	static public final byte BOTTOM_MARGIN = 5;

	/**
	 * <var>GUTTER_WIDTH</var> index allows to access the gutter width in {@link Values} array.
	 * @see #textWidth
	 */

	static public final byte GUTTER_WIDTH = 6;

	/**
	 * Creates the Layout class instance with default values.
	 * The default page size equals to <var>12240</var> twips (<var>8.5</var> inches) by
	 * <var>15840</var> twips (<var>11</var> inches).
	 *
	 * The default margins equal to <var>1440</var> twips (<var>1</var> inch) on the
	 * top and bottom, to <var>1800</var> twips (<var>1.25</var> inches) on the left, and to
	 * <var>1800</var> twips (<var>1.25</var> inches) on the right.
	 *
	 * The gutter width equals to zero.
	 */

   	public Layout() {	super( new int[] {
  		12240,
  		15840,
  		1800,
  		1800,
  		1440,
  		1440,
  		0
  	});	}

	/**
	 * Switches on the landscape page style.
	 * @see #landscape
	 */

	public final void landscapeMode() { landscape = true; }

	/**
	 * Switches on mirror margins for odd and even pages.
	 * @see #mirror
	 */

	public final void mirrorMargins() { mirror = true; }

	/**
	 * Returns true if the landscape page style is switched on.
	 * @return true if the landscape page style is switched on
	 */

	public final boolean hasLandscapeMode() { return landscape; }

	/**
	 * Returns true if the mirror margins are switched on.
	 * @return true if the mirror margins are switched on
	 */

	public final boolean hasMirrorMargins() { return mirror; }

  	/**
  	 * Counts the text line width of the document.
  	 * The gutter is subtracted when <var>gutterStyle</var> is not negative.
  	 * @return text line width of the document
  	 */

   	public final int textWidth(int gutterStyle) { return get(PAGE_WIDTH)  - get(LEFT_MARGIN) - get(RIGHT_MARGIN) - (gutterStyle>=0? get(GUTTER_WIDTH) : 0) ; }

	/**
	 * Counts the text height which may fit within the margins of the document.
	 * The gutter is subtracted when <var>gutterStyle</var> is negative.
	 * @return text height which may fit within the margins of the document
	 */

   	public final int textHeight(int gutterStyle) {	return get(PAGE_HEIGHT) - get(TOP_MARGIN) - get(BOTTOM_MARGIN) - (gutterStyle<0? get(GUTTER_WIDTH) : 0);	}

   	/**
     * Compares this <var>Layout</var> class instance to another.
     * @param another <var>Layout</var> class instance to be compared to.
     * @return if the two objects are the instances of <var>Layout</var> class and all
     * fields are equal to each other, then <var>true</var> is returned.
     */

    public boolean equals(Object another) {
    	// A null argument or one of another type makes the cast or the field access throw, and
    	// that is caught as "not equal".
    	try {
        	Layout pars = (Layout) another;
        	// Both flags must match first; the inherited comparison then covers the seven stored
        	// page values.
        	return mirror == pars.mirror && landscape == pars.landscape && super.equals(pars);
    	} catch (RuntimeException re) { return false; }
    }

	/**
	 * @see ru.jallezo.dc.core#exportTo
	 */

  	public void exportTo(Element elem) {
  	  	// elem now points at the new child, so every attribute below lands on
  	  	// rtf:layout-parameters, not on the caller's element.
  	  	elem = DOMService.createChildElement(elem, "rtf:layout-parameters");
  	  	// Both flags are always written, as "true" or "false".
  	  	elem.setAttribute("mirror-margins", String.valueOf(mirror));
  	  	elem.setAttribute("landscape", String.valueOf(landscape));

  	  	// Every index from 0 to 6 has a case below, so name is replaced on each pass before it is
  	  	// used.
  	  	String name = null;

  	  	// The bound 7 is the count of indexes PAGE_WIDTH to GUTTER_WIDTH; a new index needs a
  	  	// higher bound and its own case.
  	  	for (int i=0; i<7; i++) {
  	  		switch (i) {
  	  			case PAGE_WIDTH: 	name = "page-width";	break;
  	  			case PAGE_HEIGHT:	name = "page-height";	break;
  	  			case LEFT_MARGIN:	name = "left-margin";	break;
  	  			case RIGHT_MARGIN:	name = "right-margin";	break;
  	  			case TOP_MARGIN:	name = "top-margin";	break;
  	  			case BOTTOM_MARGIN:	name = "bottom-margin";	break;
  	  			case GUTTER_WIDTH:	name = "gutter-width"; 	break;
  	  		}

  	  		// Values are written as plain integers, the same units they are stored in; with the
  	  		// defaults this gives page-width="12240" and left-margin="1800".
  	  		elem.setAttribute(name, String.valueOf(get(i)));
  	  	}
  	}

}

package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Flags;
import ru.jallezo.dc.core.util.Values;

/**
 * The ParagraphSpacing class represents the spacing value before and after
 * this paragraph, and between its lines.
 */

public final class ParagraphSpacing implements Cloneable {

	/**
	 * The {@link Values} class uses an array to store the spacing values in
	 * twips (Unit 15) shifted from the values defined in the styles, sections or pages.
	 */

	private Values spacings = new Values(3);

	/**
	 * the <var>Flags</var> class determines whether or not this value is absolute.
	 */

	private Flags types = new Flags(new boolean[] {true, true, true});

	/**
	 * Defines the spacing value before this paragraph.
	 */

	static public final byte BEFORE = 0;

	/**
	 * Defines the spacing value after this paragraph.
	 */

	static public final byte AFTER  = 1;

	/**
	 * Defines the fixed value of spacing between lines.
	 */

	static public final byte LINE   = 2;

	/**
	 * Sets the new shift in twips (Unit 15) of the space value from the default one,
	 * specified in the element styles, page or section parameters.
	 * @param property default space value or line height
	 * @param shift the shift in twips relative to the default one
	 */

	public final void setSpacing(int property, int shift) { spacings.set(property, shift); }

	/**
	 * Gets the spacing value.
	 * @param property default space value or line height
	 * @return new shift in twips (Unit 15) of the space value from the default one,
	 * specified in the element styles, page or section parameters
	 */

	public final int getSpacing(int property) { return spacings.get(property); }

	/**
	 * Defines the type of the spacing.
	 * @param property default space value or line height
	 * @param mode true, if the spacing value is absolute
	 */

	public final void setSpacingType(int property, boolean mode) { types.set(property, mode);}

	/**
	 * Returns <var>true</var> if the spacing space value is absolute.
	 * @param property default space value or line height
	 * @return <var>true</var> if the spacing space value is absolute
	 */

	public final boolean isAbsolute(int property) { return types.has(property); }

	/**
	 * Creates a deep copy of this <var>ParagraphSpacing</var> class instance.
	 * @return a deep copy of this <var>ParagraphSpacing</var> class instance.
	 * @see java.lang#Object#clone
	 */

	public Object clone() {
		// The class implements Cloneable, so Object.clone does not throw and the catch is not
		// reached from here.
		try {
			// super.clone copies only the field references. Without the two lines below, the copy
			// would share its Values and Flags with the original.
			ParagraphSpacing sp = (ParagraphSpacing)super.clone();

			sp.spacings = (Values)spacings.clone();
			sp.types	= (Flags)types.clone();
			return sp;
		} catch (CloneNotSupportedException ce) { return null; }
	}

	/**
     * Compares this <var>ParagraphSpacing</var> class instance to another.
     * @param another <var>ParagraphSpacing</var> class instance to be compared to.
     * @return if the two objects are the instances of <var>ParagraphSpacing</var> class and all
     * fields are equal to each other, then <var>true</var> is returned.
     */

    public boolean equals(Object another) {
    	// A null argument or one of another type throws inside the try and gives false.
    	try {
        	ParagraphSpacing sp = (ParagraphSpacing)another;
       		return spacings.equals(sp.spacings) && types.equals(sp.types);
    	} catch (RuntimeException re) { return false; }
    }

	/**
	 * @see ru.jallezo.dc.core#exportTo
	 */

	public void exportTo(Element elem) {
		elem = DOMService.createChildElement(elem, "rtf:par-spacing");

		// Index order is BEFORE, AFTER, LINE (0, 1, 2).
		for (int i=0; i<3; i++) {
			int spacing = getSpacing(i);

			// A before/after shift of zero that is not absolute is written as "auto". An absolute
			// zero is written as "0".
			if (i != LINE) elem.setAttribute("par-spacing-" + (i == BEFORE? "before" : "after"),
				spacing != 0 || isAbsolute(i)? String.valueOf(spacing) : "auto");

			else if (spacing != 0) {
	   			// A negative line value means an exact height and is written as its magnitude:
	   			// -240 gives line-spacing-exactly="240". A positive value gives
	   			// line-spacing-at-least. Zero writes no line attributes at all.
	   			if (spacing < 0) elem.setAttribute("line-spacing-exactly", String.valueOf(-spacing));
	   			else elem.setAttribute("line-spacing-at-least", String.valueOf(spacing));

	   			// The type is written only together with a nonzero line value.
	   			elem.setAttribute("line-spacing-type", isAbsolute(i)? "absolute" : "multiple");
			}
		}
	}

}

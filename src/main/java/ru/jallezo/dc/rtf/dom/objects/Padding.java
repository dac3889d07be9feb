package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * The <var>Padding</var> class stores the padding width of each side of the frame,
 * paragraph, etc.
 */

public final class Padding extends Values implements Margins {

	/**
	 * Creates a <var>Padding</var> class instance with all padding widths set to zero.
	 */

	public Padding() { super(4); }

   	/**
     * Compares this <var>Padding</var> class instance to another.
     * @param another <var>Padding</var> class instance to be compared to.
     * @return if the two objects are the instances of <var>Padding</var> class and all
     * fields are equal to each other, then <var>true</var> is returned.
     */

    public boolean equals(Object another) { return another instanceof Padding && super.equals(another); }

	/**
	 * @see ru.jallezo.dc.core#exportTo
	 */

	public void exportTo(Element elem, String name) {
		// elem now points at the new child named by the caller, and the four attributes go there.
		elem = DOMService.createChildElement(elem, name);

		// The parameter is reused for the side label once the element name has been used.
		name = null;

		for (int i=0; i<4; i++) {
			switch (i) {
				case TOP:	name = "top";		break;
				case BOTTOM:name = "bottom";	break;
				case LEFT:	name = "left";		break;
				case RIGHT:	name = "right";		break;
			}

			// All four sides are written, zeros included, each with a "-margin" suffix, e.g.
			// top-margin="0".
			elem.setAttribute(name + "-margin", String.valueOf(get(i)));
		}
	}

}

package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Flags;

/**
 * The <var>Pagination</var> class represents attributes of the paragraph pagination.
 *  <var>Pagination</var> class stores the values of following possible attributes:
 * <blockquote><table border="0" align="center"><tr valign="middle">
 * <td valign="center"/><td valign="top"><ul>
 * <li><var>breakBefore</var> allows inserting the line inviolable page break before this paragraph; </li>
 * <li><var>keepTogether</var> allows avoiding any page breaks inside of this paragraph; </li>
 * <li><var>keepWithNext</var> allows glueing this paragraph and the next one to keep them on the same page; </li>
 * <li><var>widowOrphan</var> allows applying the widow/orphan lines control to this paragraph.</li>
 * </ul></td><td valign="center"/></tr></table></blockquote>
 */

public final class Pagination extends Flags {

	/**
	 * The constant <var>BREAK_BEFORE</var> allows inserting inviolable page break
	 * before a separate paragraph.
	 * @see #has
	 * @see #set
	 */

	static public final byte BREAK_BEFORE = 0;

	/**
	 * The constant <var>KEEP_TOGETHER</var> allows keeping the paragraph from page break.
	 * @see #has
	 * @see #set
	 */

	static public final byte KEEP_TOGETHER = 1;

	/**
	 * The constant <var>KEEP_WITH_NEXT</var> allows gluing this paragraph and the next one
	 * to avoid page breaking between them.
	 * @see #has
	 * @see #set
	 */

	static public final byte KEEP_WITH_NEXT = 2;

	/**
	 * The constant <var>WIDOW_ORPHAN</var> allows applying the widow/orphan lines control
	 * to this paragraph.
	 * @see #has
	 * @see #set
	 */

	static public final byte WIDOW_ORPHAN = 3;

	/**
	 * Creates an instance of the <var>Pagination</var> class with all attributes
	 * set to default values.
	 */

	public Pagination() { super(4); }

   	/**
     * Compares this <var>Pagination</var> class instance to another.
     * @param another <var>Pagination</var> class instance to be compared to.
     * @return if the two objects are the instances of <var>Pagination</var> class and all
     * fields are equal to each other, then <var>true</var> is returned.
     */

    public boolean equals(Object another) {	return another instanceof Pagination && super.equals(another); }

	/**
	 * @see ru.jallezo.dc.core#exportTo
	 */

    public void exportTo(Element elem) {
    	elem = DOMService.createChildElement(elem, "rtf:par-pagination");

   	  	String name = null;

   	  	// The bound 4 matches the size given to the constructor and the constants BREAK_BEFORE to
   	  	// WIDOW_ORPHAN.
   	  	for (int i=0; i<4; i++) {
   	  		// Only flags that are set produce an attribute; a cleared flag is left out, never
   	  		// written as "false".
   	  		if (has(i)) {
   	  			switch (i) {
   	  				case BREAK_BEFORE:	name = "break-before";			break;
   	  				case KEEP_TOGETHER:	name = "keep-together";			break;
   	  				case KEEP_WITH_NEXT:name = "keep-with-next";		break;
   	  				case WIDOW_ORPHAN:	name = "widow-orphan-control";	break;
   	  			}

  	  			// The value is always "true", because absence already means false.
  	  			elem.setAttribute(name, "true");
   	  		}
   	  	}

   	  	// When no flag is set, the child has no attributes at all; this is the case the call is
   	  	// for.
   	  	DOMService.removeNodeIfEmpty(elem);
    }
}

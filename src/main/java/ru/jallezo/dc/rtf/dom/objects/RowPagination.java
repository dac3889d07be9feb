package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Flags;

/**
 * This class contains pagination controls for row. Specification:
 *
 * <pre>
 * {\trhdr&para;}  - repeat row as table header if spans a page.&para;
 *                   Needs {\trrh} for height.&para;
 * {\trkeep&para;} - keep row together on one page.&para;
 * {\trkeepfollow} - keep row on same page with following row.&para;
 * </pre>
 *
 *
 */
public final class RowPagination extends Flags {
    /**
     * These are flag indices into the three-slot Flags created by the constructor.
     */
    public final static byte ROW_HEADER = 0;
    public final static byte KEEP_TOGETHER = 1;
    public final static byte KEEP_WITH_NEXT = 2;

    public RowPagination() {
	super(3);
    }

    public boolean equals(Object other) {
	// The instanceof check keeps other Flags subclasses with equal bits from comparing equal.
	return (other instanceof RowPagination) && super.equals(other);
    }

    /** Export row pagination flags to xml element.
	*/
    public void exportTo(Element elem) {
	elem = DOMService.createChildElement(elem, "rtf:row-pagination");
	String name = null;

	// The loop indices 0..2 match ROW_HEADER, KEEP_TOGETHER and KEEP_WITH_NEXT. A name is assigned
	// only when the flag is set, so setAttribute never gets null.
	for (int i = 0; i < 3; ++i) {
	    if (has(i)) {
		switch (i) {
		case ROW_HEADER:
		    name = "row-header";
		    break;

		case KEEP_TOGETHER:
		    name = "keep-row-together";
		    break;

		case KEEP_WITH_NEXT:
		    name = "keep-with-next-row";
		    break; 
		}

		elem.setAttribute(name, "true");
	    }
	}

	// When no flag is set, the child element has no attributes and is removed.
	DOMService.removeNodeIfEmpty(elem);
    }
}

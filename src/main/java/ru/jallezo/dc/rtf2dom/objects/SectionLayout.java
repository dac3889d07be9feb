/*
 * Captures a section's page geometry in eight integer slots of Values, along with column,
 * title-page, mirror and two-side flags. The constructor reads the section and its document
 * context once. The gutter width is added to exactly one margin: before when the gutter style is
 * negative, inner when zero, outer when positive.
 */
package ru.jallezo.dc.rtf2dom.objects;

import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.core.util.Values;
import ru.jallezo.dc.rtf.dom.SectionContext;
import ru.jallezo.dc.rtf.dom.objects.Columns;
import ru.jallezo.dc.rtf.dom.objects.Layout;

public class SectionLayout extends Values {
	private Columns columns = null;
	
	private boolean titlePage;
	
	private boolean mirror;
	
	private boolean twoSide;
	
	
	public static final byte PAGE_WIDTH = 0;
	
	public static final byte PAGE_HEIGHT = 1;
	
	public static final byte INNER_MARGIN = 2;
	
	public static final byte OUTER_MARGIN = 3;
	
	public static final byte BEFORE_MARGIN = 4;
	
	public static final byte AFTER_MARGIN = 5;
	
	public static final byte HEADER_HEIGHT = 6;
	
	public static final byte FOOTER_HEIGHT = 7;
	
	
	/**
	 * Columns are kept (as a clone) only when they are not ignored and there is more than one;
	 * otherwise columns stays null and columnCount returns 1.
	 */
	public SectionLayout(SectionContext scxt, boolean ignoreColumns) {
		super(8);
		
		if (!ignoreColumns
			&& scxt.columns() != null && scxt.columns().count() > 1)
		{
			columns = (Columns) scxt.columns().clone();
		}
		
		titlePage = scxt.hasTitlePage();
		
		twoSide = scxt.documentContext().isTwoSide();
		
		Layout lo = scxt.layout();
		mirror = lo.hasMirrorMargins();
		
		// page width and height
		set(PAGE_WIDTH, lo.get(Layout.PAGE_WIDTH));
		set(PAGE_HEIGHT, lo.get(Layout.PAGE_HEIGHT));
		
		// gutter size
		int gutter = lo.get(Layout.GUTTER_WIDTH);
		int gutterStyle = scxt.documentContext().getGutterStyle();
		
		// The header margin becomes the before margin, and the header height is what remains of
		// the top margin; e.g. top 1440 and header margin 720 give 720, while top 720 gives 0,
		// which is replaced by 720.
		int m = scxt.getHeaderMargin();
		
		set(BEFORE_MARGIN, m + (gutterStyle < 0 ? gutter : 0));
		
		// top margin
		set(HEADER_HEIGHT,
				lo.get(Layout.TOP_MARGIN) - m);
		
		if (get(HEADER_HEIGHT) == 0) {
			set(HEADER_HEIGHT, m);
		}
		
		
		// The footer side follows the same rule: bottom margin minus footer margin, or the footer
		// margin itself when that difference is zero.
		m = scxt.getFooterMargin();
		
		set(AFTER_MARGIN, m);
		
		// bottom margin
		set(FOOTER_HEIGHT, 
				lo.get(Layout.BOTTOM_MARGIN) - m);
				
		if (get(FOOTER_HEIGHT) == 0) {
			set(FOOTER_HEIGHT, m);
		}
		
		
		// left and right margins
		set(INNER_MARGIN, lo.get(Layout.LEFT_MARGIN)
			+ (gutterStyle == 0 ? gutter : 0));
		
		set(OUTER_MARGIN, lo.get(Layout.RIGHT_MARGIN)
			+ (gutterStyle > 0 ? gutter : 0));
	}
	
	
	public final void attachColumns(Columns columns) {
		this.columns = columns;
	}
	
	/**
	 * True only when the flag is set and the inner and outer margins really differ.
	 */
	public final boolean hasMirrorMargins() {
		return mirror
			&& get(INNER_MARGIN) != get(OUTER_MARGIN);
	}
	
	public final boolean hasTitlePage() {
		return titlePage;
	}
	
	public final boolean isTwoSide() {
		return twoSide;
	}

	public final int columnCount() {
		return columns == null ? 1 : columns.count();
	}
	
	public final Columns columns() {
		return columns;
	}

	@Override
	public Object clone() {
		// The copy gets its own Columns clone rather than sharing this one's.
		SectionLayout obj = (SectionLayout) super.clone();
		
		if (columns != null) {
			obj.columns = (Columns) columns.clone();
		}
		
		return obj;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any RuntimeException, such as a failed cast of a foreign argument, yields false.
		try {
			SectionLayout layout = (SectionLayout) obj;
			
			return super.equals(layout)
				&& titlePage == layout.titlePage
				&& mirror == layout.mirror
				&& twoSide == layout.twoSide
				&& Utilities.equal(columns, layout.columns);
		}
		catch (RuntimeException ex) {
			return false;
		}
	}	
}

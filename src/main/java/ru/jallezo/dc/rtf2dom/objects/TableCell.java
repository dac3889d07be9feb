/*
 * Models one slot of a TableLayout grid stored row by row. A slot is one of three kinds: a NORMAL
 * base cell holding the RTF cell context, its content flow and its span size; a SPAN slot pointing
 * at the grid index of the base cell it merges into; or an EMPTY slot. exportTo writes any slot to
 * a DOM element.
 */
package ru.jallezo.dc.rtf2dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.CellContext;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.objects.Padding;

public class TableCell {
	private byte type;
	
	/**
	 * Grid position of this cell for NORMAL, of its base cell for SPAN; stays -1 for EMPTY.
	 */
	private int index = -1;
	
	/**
	 * Span in columns and rows counted from this cell; 1 means no spanning.
	 */
	private int width = 1;
	
	private int height = 1;
	
	private CellContext context = null;

	private RTFFlow flow = null;
	
	private TableLayout layout = null;
	
	
	public static final byte NORMAL = 0;

	public static final byte SPAN = 1;
	
	public static final byte EMPTY = 2;
	
	
	public TableCell() {
		type = EMPTY;
	}
	
	public TableCell(int baseCellIndex) {
		type = SPAN;
		index = baseCellIndex;
	}
	
	public TableCell(int firstIndex, CellContext context,
			RTFFlow flow, TableLayout layout)
	{
		type = NORMAL;
		
		index = firstIndex;
		
		this.context = context;
		this.flow = flow;
		this.layout = layout;
	}

	public final int type() {
		return type;
	}
	
	public final int index() {
		return index;
	}
	
	public final CellContext context() {
		return context;
	}
	
	public final void attachFlow(RTFFlow flow) {
		this.flow = flow;
	}

	public final RTFFlow flow() {
		return flow;
	}

	public final TableLayout layout() {
		return layout;
	}

	public final void setSpanWidth(int width) {
		this.width = width;
	}
	
	public final int getSpanWidth() {
		return width;
	}
	
	public final void setSpanHeight(int height) {
		this.height = height;
	}
	
	public final int getSpanHeight() {
		return height;
	}
	
	
	/**
	 * Needs context and layout, which only the base-cell constructor sets. Starting from minus the
	 * spacing, it adds the widths of the spanned columns and subtracts left and right padding;
	 * e.g. widths 1000 and 2000, spacing 100 and padding 50 each give 3000 - 100 - 100 = 2800.
	 */
	public int calculateContentWidth() {
		int i = index % layout.columnCount();
		int j = i + width;
		
		int ret = -layout.spacing();
		for (; i < j; i++) {
			ret += layout.columnWidth(i);
		}
		
		Padding p = context.padding();
		
		if (p != null) {
			// left and right padding
			ret -= p.get(Padding.LEFT) + p.get(Padding.RIGHT);
		}
		
		return ret;
	}
	
	
	public void exportTo(Element elem) {
		// elem now refers to the new child, so the attributes below go on the cell, not the
		// parent.
		elem = DOMService.createChildElement(elem, "cell");
		
		String stype = null;
		switch (type) {
		
		case NORMAL:
			stype = "base";
			
			elem.setAttribute("index", String.valueOf(index));
			elem.setAttribute("width", String.valueOf(width));
			elem.setAttribute("height", String.valueOf(height));
			break;
			
		case SPAN:
			stype = "span";
			elem.setAttribute("base-index", String.valueOf(index));
			break;
			
		case EMPTY:
			stype = "empty";
			break;
		}
		
		elem.setAttribute("type", stype);
	}
}

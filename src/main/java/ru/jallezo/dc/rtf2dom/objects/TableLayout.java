package ru.jallezo.dc.rtf2dom.objects;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.CellContext;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFRow;
import ru.jallezo.dc.rtf.dom.RTFTable;
import ru.jallezo.dc.rtf.dom.RowContext;
import ru.jallezo.dc.rtf.dom.objects.CellMerge;
import ru.jallezo.dc.rtf.dom.objects.CellSpacing;
import ru.jallezo.dc.rtf.dom.objects.HorizontalAlignment;
import ru.jallezo.dc.rtf.dom.objects.InvisibleCells;
import ru.jallezo.dc.rtf.dom.objects.RowPagination;

/**
 * A virtual table layout description.
 */
public class TableLayout {
	private RTFFlow flow;
	
	/** Number of table rows in this layout. */
	private int nRows;
	
	/** Number of table columns. */
	private int nColumns;
	
	/**
	 * Space between table columns.
	 * 
	 * It is the sum of left and right cell spacing of the
	 * first row, or 0 if that row has no cell spacing.
	 */
	private int spacing;
	
	/**
	 * Widths of virtual table columns. If some cell spans
	 * over one or more of them, its width is calculated from
	 * the sum of appropriate items in this array.
	 */
	private int [] widths;
	
	/**
	 * Contexts of rows in this table. A row without its own
	 * context takes the context of the previous row.
	 */
	RowContext [] contexts;
	
	/**
	 * Virtual cells of this layout, stored row by row.
	 */
	private TableCell [] cells;
	
	/**
	 * DXA value of left table indent, calculated from the
	 * first row.
	 */
	private int leftIndent;
	
	/**
	 * DXA value of right table indent, calculated from the
	 * first row.
	 */
	private int rightIndent;
	
	/** Table alignment. */
	private byte align;
	
	
	public TableLayout(RTFFlow flow, RTFTable table) {
		this.flow = flow;
		
		nRows = table.rowCount();
		contexts = new RowContext [nRows];
		
		prepareRows(table.content().iterator());
	}
	
	
	/**
	 * Get the flow that contains this table.
	 */
	public final RTFFlow flow() {
		return flow;
	}
	
	/**
	 * Get number of virtual columns in this table.
	 */
	public final int columnCount() {
		return nColumns;
	}
	
	/**
	 * Get number of rows in this table.
	 */
	public final int rowCount() {
		return nRows;
	}
	
	/**
	 * Get invisible space between cells.
	 */
	public final int spacing() {
		return spacing;
	}
	
	/**
	 * <i>Inter</i>-column spacing wasn't subtracted.
	 */
	public final int columnWidth(int index) {
		return widths[index];
	}

	
	public final RowContext rowContext(int index) {
		return contexts[index];
	}
	
	
	public final TableCell cell(int row, int column) {
		return cells[row * nColumns + column];
	}
	
	public final TableCell cell(int index) {
		return cells[index];
	}

	
	/**
	 * Left indent of the table. For tables that are not left
	 * aligned it is equal to the right indent.
	 */
	public final int leftIndent() {
		return leftIndent;
	}
	
	public final int rightIndent() {
		return rightIndent;
	}
	
	public final int alignment() {
		return align;
	}
		
	
	public int calculateHeaderRowsNumber() {
		int ret = 0;

		// Counts the consecutive header-flagged rows from the first row and stops at the first row
		// without the flag.
		for (int i = 0; i < nRows; i++) {
			RowPagination p = contexts[i].pagination();
			
			// header row flag
			if (p == null || !p.has(RowPagination.ROW_HEADER)) {
				break;
			}
			
			ret++;
		}
		
		// Header rows count only if the last one does not span into later rows, meaning bit 0x02
		// is clear; otherwise the result is 0.
		return ret != 0 && calculateRowSpan(ret - 1) < 2 ? ret : 0;
	}
	
	/**
	 * Bit 0x01 is set if some cell of the row is spanned from a previous
	 * row, bit 0x02 if some cell spans into following rows.
	 */
	public int calculateRowSpan(int rowIndex) {
		int ret = 0;
		
		for (int i = 0; i < nColumns; i++) {
			TableCell c = cell(rowIndex, i);
			
			switch (c.type()) {
			case TableCell.NORMAL:
				if (c.getSpanHeight() > 1) {
					ret |= 0x02;
				}
				break;
				
			case TableCell.SPAN:
				int y = c.index() / nColumns;
				// A base in the same row means a horizontal merge, which sets no bit.
				if (y == rowIndex) break;
				
				if (y < rowIndex) {
					ret |= 0x01;
				}
				else {
					ret |= 0x02;
				}
				break;
			}
		}
		
		return ret;
	}

	
	public int calculateLeftIndent(int flowWidth) {
		// A flow width of 0 means no width is known, so the stored left indent is returned.
		if (flowWidth == 0) {
			return leftIndent;
		}
		
		switch (align) {
		// right
		case HorizontalAlignment.RIGHT:
			// Places the table against the right indent. Flow 10000, right indent 100 and table
			// 6000 give 3900.
			return flowWidth - rightIndent
				- calculateTableWidth();

		// center
		case HorizontalAlignment.CENTER:
			// Centres the table between the indents. With left and right indents of 100 and the
			// same flow and table, (10000-100-100-6000)/2+100 = 2000.
			return (flowWidth - leftIndent - rightIndent
					- calculateTableWidth()) / 2
				+ leftIndent;
		}
		
		return leftIndent;
	}
	
	public int calculateTableWidth() {
		int ret = 0;
		
		for (int i = 0; i < nColumns; i++) {
			ret += widths[i];
		}
		
		return ret;
	}
	
	
	private void prepareRows(Iterator rowIterator) {
		RTFRow [] rows = new RTFRow [nRows];
		
		int [][] all = new int [nRows][];
		HashSet bounds = new HashSet();
		
		RowContext rc;
		
		for (int k = 0; rowIterator.hasNext(); k++) {
			rows[k] = (RTFRow) rowIterator.next();
			
			rc = rows[k].context();
			
			// Spacing must be set from the first row before calculateBounds reads it; the first
			// row therefore needs a context.
			if (k == 0) {
				calculateSpacingAndPosition(rc);
			}
			
			if (rc != null) {
				all[k] = calculateBounds(rc, bounds);
			}
			else {
				// A row without a context reuses the previous row's context and bounds.
				rc = contexts[k - 1];
				all[k] = all[k - 1];
			}
			
			contexts[k] = rc;
		}
		
		
		// Columns are the gaps between distinct boundaries across all rows. Bounds {0,1000,3000}
		// and {0,2000,3000} give 4 values and 3 columns of 1000.
		nColumns = bounds.size() - 1;

		int [] temp = new int [nColumns + 1];
		Iterator bIter = bounds.iterator();
		
		for (int i = 0; bIter.hasNext(); i++) {
			temp[i] = ((Number) bIter.next()).intValue();
		}
		
		// HashSet order is unspecified; sorting is needed for the differences and for binarySearch
		// in prepareCells.
		Arrays.sort(temp);
		
		widths = new int [nColumns];
		
		for (int i = 0; i < nColumns; i++) {
			widths[i] = temp[i + 1] - temp[i];
		}
		
		// This may change widths, but the boundaries in temp stay as they are.
		checkColumnsWidth();
		
		cells = new TableCell [nRows * nColumns];
		
		for (int i = 0; i < nRows; i++) {
			prepareCells(i, rows[i], all[i], temp);
		}
	}

	private void calculateSpacingAndPosition(RowContext rc) {
		CellSpacing sp = rc.spacing();
		
		// left and right cell spacing
		spacing = sp == null
			? 0
			: sp.get(CellSpacing.LEFT)
			  + sp.get(CellSpacing.RIGHT);
		
		rightIndent = -rc.getHalfGap() - spacing / 2;
		
		align = (byte) rc.getAlignment();

		// not left aligned
		if (align != HorizontalAlignment.LEFT) {
			// For tables that are not left aligned, both indents are equal.
			leftIndent = rightIndent;
			return;
		}
		
		int inv = leftInvisibleWidth(rc);
		
		// An invisible left cell shifts the edge back by its width and the full spacing; otherwise
		// the edge moves in by half the spacing.
		leftIndent = rc.getLeftEdge()
				+ (inv == 0
						? spacing / 2
						: -inv - spacing);
	}
	
	private int [] calculateBounds(RowContext rowContext, HashSet bounds) {
		int halfSp = spacing / 2;
		
		int n = rowContext.cellCount();
		
		int [] ret = new int [n + 1];
		
		ret[0] = rowContext.getLeftEdge()
			+ (leftInvisibleWidth(rowContext) != 0
				? 0
				: halfSp);
		
		bounds.add(new Integer(ret[0]));
		
		for (int i = 1; i <= n; i++) {
			// Each right boundary is shifted by half the spacing, so n cells give n+1 bounds.
			ret[i] = rowContext.cell(i - 1).getRightBoundary() + halfSp;
			
			bounds.add(new Integer(ret[i]));
		}
		
		return ret;
	}
	
	private int leftInvisibleWidth(RowContext rowContext) {
		InvisibleCells inv = rowContext.invisibleCells();
		
		return inv != null && inv.getType(InvisibleCells.LEFT) == 3
			? inv.getWidth(InvisibleCells.LEFT) : 0;
	}
	
	private void prepareCells(int curRow, RTFRow row, int [] cellBounds, int [] allBounds) {
		int h = curRow * nColumns;
		
		// fill empty columns at the beginning of layout of a row.
		int last = Arrays.binarySearch(allBounds, cellBounds[0]);
		for (int i = 0; i < last; i++) {
			cells[h + i] = new TableCell();
		}
		
		
		int k;
		
		RowContext rc = contexts[curRow];
		int nCells = rc.cellCount();
		int baseCellIndex;
		
		
		for (int i = 1; i <= nCells; i++) {
			k = Arrays.binarySearch(allBounds, cellBounds[i]);
			
			// Equal positions mean a zero-width cell, which takes no slot.
			if (k != last) {
				baseCellIndex = -1;
				
				CellContext cc = rc.cell(i - 1);
				
				// horizontal merge
				if (cc.getHorizontalMerge() == CellMerge.CONTINUE) {
					// A horizontal merge continues the slot to the left, reusing its base index.
					baseCellIndex = cells[h + last - 1].index();
				}
				else {
					// vertical merge
					if (cc.getVerticalMerge() == CellMerge.CONTINUE) {
						// A vertical merge takes the base of the slot above, so rows must be
						// prepared in order.
						baseCellIndex = cells[h + last - nColumns].index();
					}
				}
				
				for (int j = last; j < k; j++) {
					if (baseCellIndex != -1) {
						cells[h + j] = new TableCell(baseCellIndex);
					}
					else {
						// The first slot of an unmerged cell becomes its base, and the rest of its
						// span points to it.
						baseCellIndex = h + j;
						cells[baseCellIndex] = new TableCell(baseCellIndex, cc, row.cell(i - 1), this);
					}
				}
				
				// diff is the flat distance from the base to the last slot covered. With 4
				// columns, base 1 and last slot 6, diff is 5, giving width 2 and height 2. Width
				// keeps the largest value seen; height takes the latest.
				int diff = h + k - 1 - baseCellIndex;
				if (diff != 0) {
					TableCell bc = cells[baseCellIndex];
				
					bc.setSpanWidth(Math.max(bc.getSpanWidth(), 1 + diff % nColumns));
					bc.setSpanHeight(1 + diff / nColumns);
				}
			}
			
			last = k;
		}
		
		
		// fill empty columns at the end
		for (int i = last; i < nColumns; i++) {
			cells[h + i] = new TableCell();
		}
	}
	
	
	public void exportTo(Element elem) {
		elem = DOMService.createChildElement(elem, "table-layout");
		
		elem.setAttribute("column-count", String.valueOf(nColumns));
		elem.setAttribute("row-count", String.valueOf(nRows));
		
		elem.setAttribute("spacing", String.valueOf(spacing));
		elem.setAttribute("left-indent", String.valueOf(leftIndent));
		elem.setAttribute("right-indent", String.valueOf(rightIndent));
		
		String salign = null;
		switch (align) {
		
		case HorizontalAlignment.LEFT:
			salign = "left";
			break;
			
		case HorizontalAlignment.RIGHT:
			salign = "right";
			break;
			
		case HorizontalAlignment.CENTER:
			salign = "center";
			break;
			
		default:
			salign = "unknown";
		}
		
		elem.setAttribute("align", salign);
		
		
		Element temp = DOMService.createChildElement(elem, "columns");
		
		for (int i = 0; i < nColumns; i++) {
			Element col = DOMService.createChildElement(temp, "column");
			
			col.setAttribute("number", String.valueOf(i + 1));
			col.setAttribute("width", String.valueOf(widths[i]));
		}
		
		for (int k = 0; k < nRows; k++) {
			temp = DOMService.createChildElement(elem, "row");
			temp.setAttribute("number", String.valueOf(k + 1));
			
			for (int i = 0; i < nColumns; i++) {
				cell(k, i).exportTo(temp);
			}
		}
	}
	
	
	/**
	 * If the table is wider than 12240 twips, the widest columns
	 * get the width of the narrowest one.
	 */
	private void checkColumnsWidth() {
		if (calculateTableWidth() > 12240) {
			int [] temp = widths.clone();
			
			Arrays.sort(temp);
			
			int min = temp[0];
			int max = temp[temp.length - 1];
			
			for (int i = 0; i < temp.length; i++) {
				// Every column equal to the maximum is replaced; when all widths are equal,
				// nothing changes.
				if (widths[i] == max)  {
					widths[i] = min;
				}
			}
		}
	}

}

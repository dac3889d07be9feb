package ru.jallezo.dc.rtf.dom;

import java.util.Vector;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * RTF table row.
 */
public class RTFRow  {

/**
 * Context of row.
 *
 * @see RowContext
 */
	private RowContext context = null;

/**
 * Row cells.
 */
	private Vector cells = new Vector (5, 5);

/**
 * Associates a row context with instance of RTFRow.
 *
 * @param value row context to attach
 */
	public final void attachContext (RowContext value)
		{ context = value; }

/**
 * Returns row context.
 *
 * @return row context
 */
	public final RowContext context()
		{ return context; }

/**
 * Returns count of cells in the row.
 *
 * @return cell count
 */
	public final int cellCount()
		{ return cells.size(); }

/**
 * Adds new row cell.
 *
 * @param cellContent content of cell to add
 */
	public final void addCell(RTFFlow cellContent)
		{ cells.add (cellContent); }

/**
 * Returns row cell by number.
 *
 * @param cellIndex number of cell to return
 *
 * @return cell content
 */
	public final RTFFlow cell(int cellIndex)
		{ return (RTFFlow) cells.get (cellIndex); }

    /**
     * Exports object's representation into target DOM tree.
     *
     * The row context, if any, is exported first, then the
     * row subtree with the following structure:
     * <pre><code>
     *    &lt;rtf:row&gt;
     *      [&lt;rtf:cell&gt;<i>cell-content</i>&lt;/rtf:cell&gt;]
     *    &lt;/rtf:row&gt;
     * </code></pre>
     *
     * or if empty row:
     * <pre><code>
     *    &lt;rtf:row&gt;&lt;/rtf:row&gt;
     * </code></pre>
     *
     * @param  node the target DOM tree
     */

	public void exportTo(Element node) {
		// The row context is written as a sibling before rtf:row, not inside it.
		if (context != null) context.exportTo (node);
		node = DOMService.createChildElement (node, "rtf:row");
		int n = cellCount();
		// Cells are written in index order, each as an rtf:cell element built from its flow. A row
		// with no cells exports an empty rtf:row.
		for (int i = 0; i < n; i++)
			cell (i).exportTo (node, "rtf:cell");
		}
  }

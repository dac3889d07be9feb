/*
 * Base for table converters: it turns a TableLayout into FO by asking the table layout converter
 * for the table, header, body and row elements. Each normal cell's flow is then converted into its
 * cell element. Before each cell it stores the flow parameters that nested conversion reads:
 * nesting level, row height, content width and, when data locations are shown, the row and column
 * attributes.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.AttributeSet;
import ru.jallezo.dc.core.util.AttributeSetBuilder;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFTable;
import ru.jallezo.dc.rtf2dom.RTFConverterHandler;
import ru.jallezo.dc.rtf2dom.RTFParameters;
import ru.jallezo.dc.rtf2dom.objects.TableCell;
import ru.jallezo.dc.rtf2dom.objects.TableLayout;

public abstract class TableConverter extends Converter implements
		RTFParameters {

	private TableLayoutConverter layoutConverter;

	public TableConverter(RTF_TO_XMLConverter converter) {
		super(converter);
		// The table layout converter is fetched once and reused for every table.
		this.layoutConverter = converter().tableLayoutConverter();
	}

	public abstract void convert(RTFFlow flow, RTFTable table, Element parent);

	protected void convert(TableLayout layout, Element parent) {
		converter().handler().removeParameter(layout.flow(), "cell.height");
		Element tableBody = this.layoutConverter
				.prepareLayout(layout, parent);

		int nRows = layout.rowCount();
		int headerRows = layout.calculateHeaderRowsNumber();
		// A header is built only when some but not all rows are headers. With 5 rows and 2 header
		// rows, rows 0-1 go to the header and 2-4 to the body. If all 5 rows are headers, the
		// count drops to 0 and every row goes to the body.
		if (headerRows != 0 && headerRows != nRows) {
			Element head = this.layoutConverter.prepareHeader(tableBody);
			for (int i = 0; i < headerRows; i++) {
				convertRow(layout, head, i);
			}
		}

		if (headerRows == nRows)
			headerRows = 0;

		Element tbody = this.layoutConverter.prepareBody(tableBody);
		for (int i = headerRows; i < nRows; i++) {
			convertRow(layout, tbody, i);
		}
	}

	protected void convertRow(TableLayout layout, Element parent,
			int index) {
		convertCells(layout, this.layoutConverter.prepareRow(layout,
				parent, index), index);
	}

	protected void convertCells(TableLayout layout, Element[] cells,
			int index) {
		int nColumns = layout.columnCount();
		RTFConverterHandler handler = converter().handler();
		// Tables are one level deeper than their enclosing flow, so a top-level table gets level
		// 1.
		int level = handler.getInt(layout.flow(), "table.level", 0) + 1;
		int height = layout.rowContext(index).getRowHeight();
		boolean show = converter().showDataLocation();
		int cellIndex = 0;
		TableCell cell;
		RTFFlow flow;
		for (int j = 0; j < nColumns; j++) {
			cell = layout.cell(index, j);
			// Only NORMAL cells use a cell element, so cells is indexed by the count of normal
			// cells seen so far, not by column.
			if (cell.type() == TableCell.NORMAL) {
				flow = cell.flow();
				if (height != 0)
					handler.setInt(flow, "cell.height", height);
				handler.setInt(flow, "table.level", level);
				handler.setInt(flow, "flow.width", cell.calculateContentWidth());
				if (show)
					handler.setParameter(flow, "table.attributes",
							prepareAttributes(cell, level));
				converter().convertFlow(flow, cells[cellIndex++], false);
			}
		}
	}

	/**
	 * Row and column numbers are 1-based and derived from a row-major index. With 4 columns, index
	 * 9, span height 2 and span width 1, the attributes are row "3-4" and column "2".
	 */
	private AttributeSet prepareAttributes(TableCell cell, int level) {
		AttributeSetBuilder builder = new AttributeSetBuilder();
		builder.appendAttribute(converter().templateAttribute("in-table-level"),
				String.valueOf(level));
		int nColumns = cell.layout().columnCount();
		builder.appendAttribute(converter().templateAttribute("row"), prepareRange(cell
				.index()/nColumns + 1, cell.getSpanHeight()));
		builder.appendAttribute(converter().templateAttribute("column"), prepareRange(cell
				.index()%nColumns + 1, cell.getSpanWidth()));
		return builder.build(null);
	}

	/**
	 * A count of 1 gives just "3"; start 2 with count 3 gives "2-4".
	 */
	private String prepareRange(int start, int count) {
		return count == 1 ? String.valueOf(start) : start + "-" + (start + count - 1);
	}
}

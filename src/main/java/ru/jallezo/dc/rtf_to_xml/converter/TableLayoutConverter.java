/*
 * Builds the XSL-FO table structure (table, columns, header, body, rows and cells) from a
 * TableLayout and maps RTF row and cell properties onto attributes: row height and pagination,
 * vertical alignment, shading, spans, padding and borders. Subclasses implement prepareLayout and
 * build on prepareTable, prepareHeader, prepareBody and prepareRow, which calls the private cell
 * helpers. Padding and border attribute sets go through converter().applyAttributes together with
 * a running counter that it returns and this object stores, so the counters carry across every
 * table and row handled by one instance. A mask of side letters t, b, l and r records which sides
 * were set, and it becomes empty when all four are.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.AttributeSetBuilder;
import ru.jallezo.dc.rtf.dom.CellContext;
import ru.jallezo.dc.rtf.dom.RowContext;
import ru.jallezo.dc.rtf.dom.objects.Border;
import ru.jallezo.dc.rtf.dom.objects.BorderSet;
import ru.jallezo.dc.rtf.dom.objects.Padding;
import ru.jallezo.dc.rtf.dom.objects.RowPagination;
import ru.jallezo.dc.rtf.dom.objects.VerticalAlignment;
import ru.jallezo.dc.rtf2dom.objects.TableCell;
import ru.jallezo.dc.rtf2dom.objects.TableLayout;

/**
 * Table Layouts Converter.
 */

public abstract class TableLayoutConverter extends Converter {

    private boolean separateBordersInside; // if you want extra spacing between borders inside
    private boolean resetIndents;
    private BorderConverter borderConverter;
    /**
     * Running counter handed to applyAttributes under the "pad" prefix; each call's result
     * replaces it, so it must persist between cells.
     */
    private int paddingCount = 0;
    /**
     * Running counter for the "brd" prefix, shared by cell borders and outer table borders.
     */
    private int borderCount = 0;

    /**
     * Creates converter
     * @param converter a parent RTFToXMLConverter.
     * @param name RTF element name (row/table).
     */
    protected TableLayoutConverter(RTF_TO_XMLConverter converter, String name) {
        super(converter);
        // Both flags are looked up under the element name, so a row converter and a
        // table converter can be configured separately.
        separateBordersInside = converter.connectors().isTrue(name, "separate-borders-inside-cell");
        resetIndents = converter.connectors().isTrue(name, "reset-indents");
        // Taken once here and reused for every border side converted by this instance.
        borderConverter = converter().borderConverter();
    }

    /**
     * Prepares layout (table or row).
     * @return a low level XSL-FO element that represents table or row.
     * @param layout a layout to get from.
     * @param parent a parent element to append a child.
     */
    public abstract Element prepareLayout(TableLayout layout,Element parent);

    /**
     * Prepares table header.
     * @param parent a parent table element.
     * @return a table-header XSL-FO element.
     */
    public Element prepareHeader(Element parent) {
        Element header=FOService.prepareTableHeader(parent);
        // When reset-indents is configured for this element name, the new header gets zero indents
        // through FOService.setIndents.
        if (resetIndents) {
            FOService.setIndents(header,0,0);
        }
        return header;
    }

    /**
     * Prepares table body.
     * @param parent a parent table element.
     * @return a table-body XSL-FO element.
     */
    public Element prepareBody(Element parent) {
        Element result=FOService.prepareTableBody(parent);
        if (resetIndents) {
            FOService.setIndents(result,0,0);
        }
        return result;
    }

    /**
     * Prepares table row.
     * @param layout a table layout context.
     * @param parent a parent element to append a child.
     * @param row a row number to prepare.
     * @return an array of XSLFO table cell elements.
     */
    public Element [] prepareRow(TableLayout layout,Element parent,int row) {
        // The parameter is reassigned to the new row element, so height and keep attributes land
        // on the row and the cells are appended to it.
        parent=FOService.prepareTableRow(parent);
        RowContext rc=layout.rowContext(row);
        int rowHeight=rc.getRowHeight();
        // A height of zero leaves the attribute out; the sign is dropped, so -360 and 360 both
        // give a height of 360 twips.
        if (rowHeight!=0) {
            FOService.setTwipsAttribute(parent,"height",Math.abs(rowHeight));
        }
        RowPagination pagination=rc.pagination();
        // A row without pagination settings gets no keep attributes; each flag is tested on its
        // own, so a row can get both.
        if (pagination!=null) {
            if (pagination.has(RowPagination.KEEP_TOGETHER)) {
                FOService.keepTogether(parent);
            }
            if (pagination.has(RowPagination.KEEP_WITH_NEXT)) {
                FOService.keepWithNext(parent);
            }
        }
        return prepareCells(layout,parent,row);
    }

    protected Element prepareTable(TableLayout layout,Element parent) {
        parent=FOService.prepareTable(parent);
        int spacing=layout.spacing();
        // Nonzero cell spacing switches to the separate border model; the outer table borders come
        // from the first and last rows, and the spacing becomes border-separation in twips.
        if (spacing!=0) {
            parent.setAttribute("border-collapse","separate");
            prepareTableBorders(layout,parent);
            FOService.setTwipsAttribute(parent,"border-separation",spacing);
        }
        // Columns are added after the table attributes, as children of the new table element.
        prepareColumns(layout,parent);
        return parent;
    }

    private void prepareColumns(TableLayout layout,Element parent) {
        // Unless separate-borders-inside-cell is set, the spacing is taken off each width: a
        // 2000-twip column with 100 twips of spacing yields 1900.
        int spacing=(separateBordersInside ? 0 : layout.spacing());
        int count=layout.columnCount();
        for (int i=0;i<count;i++) {
            FOService.prepareTableColumn(parent,layout.columnWidth(i)-spacing);
        }
    }

    private Element [] prepareCells(TableLayout layout,Element parent,int row) {
        // First pass counts NORMAL cells so the returned array is sized exactly; only those cells
        // are returned to the caller.
        int columns=layout.columnCount();
        int count=0;
        for (int i=0;i<columns;i++) {
            if (layout.cell(row,i).type()==TableCell.NORMAL) {
                ++count;
            }
        }
        Element [] cells=new Element[count];
        // One builder is shared by every cell of the row for both padding and borders.
        AttributeSetBuilder attrs=new AttributeSetBuilder();
        count=0;
        for (int i=0;i<columns;i++) {
            TableCell cell=layout.cell(row,i);
            switch (cell.type()) {
                case TableCell.NORMAL:
                    cells[count++]=prepareCell(cell,parent,attrs);
                    break;
                // An EMPTY cell still gets an fo cell holding an empty block so the row stays
                // filled, but it is not returned; cells of any other type produce no element.
                case TableCell.EMPTY:
                    prepareCell(null,parent,attrs);
                    break;
            }
        }
        return cells;
    }

    private Element prepareCell(TableCell cell,Element parent,AttributeSetBuilder attrs) {
        parent=FOService.prepareTableCell(parent);
        if (cell != null) {
            prepareShadingSpanAndAlignment(cell,parent);
            preparePadding(cell,parent,attrs);
            prepareBorders(cell,parent,attrs);
        } else {
            FOService.prepareBlock(parent);
        }
        return parent;
    }

    private void prepareShadingSpanAndAlignment(TableCell cell,Element element) {
        CellContext cc=cell.context();
        String align=null;
        // Only bottom and center alignment set display-align; any other value leaves the attribute
        // unset.
        switch (cc.getAlignment()) {
            case VerticalAlignment.BOTTOM:
                align="after";
                break;
            case VerticalAlignment.CENTER:
                align="center";
                break;
        }
        if (align != null) {
            element.setAttribute("display-align",align);
        }
        if (cc.shading()!=null) {
            element.setAttribute("background-color",cc.shading().mixedColor().toString());
        }
        // Spans of 1 are the default and are not written.
        if (cell.getSpanWidth()!=1) {
            element.setAttribute("number-columns-spanned",String.valueOf(cell.getSpanWidth()));
        }
        if (cell.getSpanHeight()!=1) {
            element.setAttribute("number-rows-spanned",String.valueOf(cell.getSpanHeight()));
        }
    }

    private void preparePadding(TableCell cell,Element element,AttributeSetBuilder attrs) {
        // Cell padding wins; the row padding is the fallback, and with neither the cell gets no
        // padding at all.
        Padding padding=cell.context().padding();
        if (padding==null) {
            padding=cell.context().rowContext().padding();
        }
        if (padding==null) {
            return;
        }
        String mask="";
        String name=null;
        int val;
        // Indexes 0 to 3 map to top, bottom, left and right; zero sides are skipped, so top 60 and
        // left 40 give the mask "tl" and two attributes.
        for (int i=0;i<4;i++) {
            val=padding.get(i);
            if (val!=0) {
                switch (i) {
                    case 0: name="padding-top"; mask+="t"; break;
                    case 1: name="padding-bottom"; mask+="b"; break;
                    case 2: name="padding-left"; mask+="l"; break;
                    case 3: name="padding-right"; mask+="r"; break;
                }
                attrs.appendAttribute(name,FOService.pt(val));
            }
        }
        if (mask.length()==4) { // all paddings applied
            mask="";
        }
        paddingCount=converter().applyAttributes(element,attrs,"pad",paddingCount,mask);
    }

    /**
     * Top comes from row 0 and bottom from the last row; left and right come from row 0.
     */
    private void prepareTableBorders(TableLayout layout,Element element) {
        int rows=layout.rowCount();
        AttributeSetBuilder attrs=new AttributeSetBuilder();
        String mask="";
        String aname,smask;
        int rowno;
        // Only indexes 0 to 3 are written; 4 and 5 fall through the default and are skipped.
        for (int i=0;i<6;i++) {
            rowno=0;
            switch (i) {
                case 0: aname="border-top"; smask="t"; break;
                case 1: aname="border-bottom"; smask="b"; rowno=rows-1; break;
                case 2: aname="border-left"; smask="l"; break;
                case 3: aname="border-right"; smask="r"; break;
                default: continue;
            }
            String result;
            try {
                result=borderConverter.convert(layout.rowContext(rowno).borders().border(i));
            } catch (RuntimeException ex) {
                continue;
            }
            if (result!=null) {
                mask+=smask;
                attrs.appendAttribute(aname,result);
            }
        }
        applyBorders(element,attrs,mask);
    }

    private void prepareBorders(TableCell cell,Element element,AttributeSetBuilder attrs) {
        BorderSet bs=cell.context().borders();
        Border b;
        String result,aname,smask;
        String mask="";
        for (int i=0;i<6;i++) {
            b=bs==null ? null : bs.border(i);
            switch (i) {
                case 0: aname="border-top"; smask="t"; break;
                case 1: aname="border-bottom"; smask="b"; break;
                case 2: aname="border-left"; smask="l"; break;
                case 3: aname="border-right"; smask="r"; break;
                default: continue;
            }
            result=borderConverter.convert(b);
            // A side is written when the cell's own border converts; if the cell has no border
            // object the row border is tried, but a cell border that converts to null leaves the
            // side unset with no fallback.
            if (result != null || b == null) {
                if (result==null) {
                    result=borderConverter.convert(getRowBorder(cell,i));
                    if (result==null) {
                        continue;
                    }
                }
                mask+=smask;
                attrs.appendAttribute(aname,result);
            }
        }
        applyBorders(element,attrs,mask);
    }

    private void applyBorders(Element element,AttributeSetBuilder attrs,String mask) {
        // With all four sides set the mask is empty, and four identical values collapse into the
        // single border shorthand.
        if (mask.length()==4) { // all borders applied
            mask="";
            if (attrs.hasIdenticalValues()) {
                String all=attrs.value(0);
                attrs.clear();
                attrs.appendAttribute("border",all);
            }
        }
        borderCount=converter().applyAttributes(element,attrs,"brd",borderCount,mask);
    }

    private Border getRowBorder(TableCell cell,int type) {
        TableLayout layout=cell.layout();
        int columns=layout.columnCount();
        int cn=cell.index();
        // The cell index is a row-major position: with 5 columns, index 12 gives row 2, column 2.
        int row=cn/columns;
        int col=cn%columns;
        switch (type) {
            // The bottom edge uses the row at the bottom of a vertical span; a cell spanning 3
            // rows from row 2 reads row 4.
            case 1: row+=(cell.getSpanHeight()-1); break;
            // The row's left border applies only when every cell before this one is EMPTY, so the
            // cell forms the row's visible left edge.
            case 2: if (!emptyCells(layout,row,0,col)) { return null; } break;
            // Likewise the right border applies only when every cell after the span is EMPTY.
            case 3: if (!emptyCells(layout,row,col+cell.getSpanWidth(),columns)) { return null; } break;
        }
        try {
            return layout.rowContext(row).borders().border(type);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    private boolean emptyCells(TableLayout layout,int row,int firstCol,int lastCol) {
        // The range excludes lastCol; an empty range returns true, so a cell in column 0 always
        // takes the row's left border.
        for (int i=firstCol;i<lastCol;i++) {
            if (layout.cell(row,i).type()!=TableCell.EMPTY) {
                return false;
            }
        }
        return true;
    }

}

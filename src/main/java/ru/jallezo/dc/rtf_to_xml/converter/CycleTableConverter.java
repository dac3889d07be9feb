/*
 * Converts RTF tables into templates whose marked rows repeat over external data. Each table is
 * scanned for rows whose first normal cell holds the create-cycles-at marker text. Such rows are
 * wrapped in xsl:for-each over a numbered nsdc:table-cycle in the data root, their cells are
 * replaced by placeholder paragraphs and converted in template mode, and the placeholders are then
 * turned into xsl:value-of lookups by cell number. rowIndices is refilled for each table, while id
 * keeps counting across tables for the life of the instance.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFParagraph;
import ru.jallezo.dc.rtf.dom.RTFTable;
import ru.jallezo.dc.rtf2dom.objects.TableCell;
import ru.jallezo.dc.rtf2dom.objects.TableLayout;

public class CycleTableConverter extends TableConverter {
    /**
     * Number of the last nsdc:table-cycle created. Templates refer to id + 1 before prepareData
     * increments it, so both sides end up with the same number.
     */
    private int id = 0;
    /**
     * Row numbers of the current table that are cycle rows, stored as Integer objects.
     */
    private HashSet rowIndices = new HashSet();

    public CycleTableConverter(RTF_TO_XMLConverter converter) {
        super(converter);
    }

    public void convert(RTFFlow flow, RTFTable rtfTable, Element element) {
        TableLayout info = new TableLayout(flow, rtfTable);

        // Cleared first so that cycle rows from a previous table do not leak into this one.
        rowIndices.clear();
        int numRows = info.rowCount();
        for (int i = 0; i < numRows; i++) {
            testRow(info, i);
        }

        // a table consisting of a single cycle row is output only when it has data
        if (numRows == 1 && rowIndices.size() == 1) {
            // The test uses id + 1, the number the coming prepareData call will give this table's
            // cycle, so the whole table is dropped when that cycle has no nsdc:row.
            element = DOMService.createChildElement(element, "xsl:if");
            element.setAttribute("test",
                    "/nsdc:data/nsdc:table-cycle[@" + converter().templateAttribute("id") + "=\""
                            + (id + 1) + "\"]/nsdc:row");
        }

        convert(info, element);
    }

    private void testRow(TableLayout info, int row) {
        // Only rows for which calculateRowSpan returns 0 are candidates.
        if (info.calculateRowSpan(row) != 0) return;
        // Only the first data cell (type 0) must match this option's text, because match is
        // cleared after it. Later cells need only the right shape.
        String match = converter().context().getNonemptyOption("create-cycles-at");
        if (match == null) return; // no table cycles without a marker
        int numCols = info.columnCount();
        // The first failing normal cell rejects the whole row. A row with no normal cells leaves
        // match non-null and is therefore not added.
        for (int j = 0; j < numCols; j++) {
            TableCell cell = info.cell(row, j);
            if (cell.type() != TableCell.NORMAL) continue;
            if (!testCell(cell.flow().content(), match)) return;
            match = null;
        }
        if (match == null) rowIndices.add(new Integer(row)); // test ok!
    }

    /**
     * Accepts a cell holding exactly one unlabeled paragraph with one or two objects: one object
     * is read as empty text, two compare the first object's trimmed text. Example: with marker
     * "rows" and a paragraph of " rows " plus one more object, s is "rows" and matches. A null
     * match accepts any cell of that shape.
     */
    private boolean testCell(List content, String match) {
        if (content.size() == 1 && (content.get(0) instanceof RTFParagraph)) {
            RTFParagraph p = (RTFParagraph) content.get(0);
            if (p.label() == null) {
                content = p.content();
                String s = null;
                switch (content.size()) {
                    case 1:
                        s = "";
                        break;
                    case 2:
                        s = ((RTFObject) content.get(0)).text().trim();
                        break;
                    default:
                        return false;
                }
                return match == null || match.equals(s);
            }
        }
        return false;
    }

    /**
     * Wraps a cycle row in an xsl:for-each that selects the rows of table-cycle id + 1 relative to
     * the context node, then lets the base class build the row inside it.
     */
    protected void convertRow(TableLayout info, Element element, int row) {
        if (rowIndices.contains(new Integer(row))) {
            element = DOMService.createChildElement(element, "xsl:for-each");
            element.setAttribute("select",
                    "nsdc:table-cycle[@" + converter().templateAttribute("id") + "=\"" + (id + 1) + "\"]/nsdc:row");
        }
        super.convertRow(info, element, row);
    }

    /**
     * Order matters here: the data element and the placeholder flows must exist before conversion,
     * and template mode is on only for these cells and is then restored to its previous value. The
     * placeholders are rewritten only after the cell elements are filled.
     */
    protected void convertCells(TableLayout info, Element[] tcellElements, int row) {
        if (rowIndices.contains(new Integer(row))) {
            // prepareData increments id here, so this row's cycle gets the number the for-each
            // already refers to.
            prepareData(tcellElements.length);
            prepareFlows(info, row);
            boolean oldTemplateMode = converter().changeInTemplateMode(true);
            super.convertCells(info, tcellElements, row);
            converter().changeInTemplateMode(oldTemplateMode);
            prepareTemplates(tcellElements);
        } else {
            super.convertCells(info, tcellElements, row);
        }
    }

    /**
     * Adds an empty nsdc:table-cycle under the data root with the new id and the cell count, plus
     * a comment saying where to insert rows; e.g. three cell elements give cell-count 3.
     */
    private void prepareData(int numCells) {
        Element cycle = DOMService.createChildElement(converter().dataRoot(), "nsdc:table-cycle");
        cycle.setAttribute(converter().templateAttribute("id"), String.valueOf(++id));
        cycle.setAttribute(converter().templateAttribute("cell-count"), String.valueOf(numCells));
        cycle.appendChild(cycle.getOwnerDocument().createComment(
                "Insert rows here. Every row consists of " + numCells + " cell(s)"));
    }

    /**
     * Replaces each normal cell's flow with a paragraph holding "*" and an END_CELL object,
     * copying the original paragraph context and first object's character context. Element 0 is
     * read without checks, relying on testRow having accepted only one-paragraph cells with one or
     * two objects.
     */
    private void prepareFlows(TableLayout info, int row) {
        int k = info.columnCount();
        for (int j = 0; j < k; j++) {
            TableCell cell = info.cell(row, j);
            if (cell.type() != TableCell.NORMAL) continue;
            RTFFlow flow = new RTFFlow();
            RTFParagraph p = new RTFParagraph();
            flow.addBlock(p);

            RTFParagraph paragraph = ((RTFParagraph) cell.flow().content().get(0));
            p.attachContext(paragraph.context());

            CharacterContext context = ((RTFObject) paragraph.content().get(0)).context();

            RTFObject o = new RTFObject("*");
            o.attachContext(context);
            p.content().add(o);

            o = new RTFObject(RTFObject.END_CELL);
            o.attachContext(context);
            p.content().add(o);

            cell.attachFlow(flow);
        }
    }

    /**
     * For each cell element, finds the element holding the last-child text node. If that text is
     * exactly "*", it becomes an xsl:value-of selecting nsdc:cell by 1-based position; e.g. the
     * third element selects no="3". Anything else is logged and left unchanged.
     */
    private void prepareTemplates(Element[] tcellElements) {
        int n = tcellElements.length;
        for (int i = 0; i < n; i++) {
            Element e = findChildWithTextContent(tcellElements[i]);
            if (e != null && "*".equals(e.getLastChild().getNodeValue())) {
                e.removeChild(e.getLastChild());
                e = DOMService.createChildElement(e, "xsl:value-of");
                e.setAttribute("select",
                        "nsdc:cell[@" + converter().templateAttribute("no") + "=\"" + (i + 1) + "\"]");
            } else {
                converter().logger().sendMessage("Wrong content of table template-cell!!! Ignored");
            }
        }
    }

    /**
     * Follows last children downward and returns the parent of the first text node on that path,
     * or null if the path ends at a non-text leaf. The cast assumes that parent is an Element.
     */
    private Element findChildWithTextContent(Node node) {
        for (; node.hasChildNodes();) {
            node = node.getLastChild();
            if (node.getNodeType() == Node.TEXT_NODE) {
                return (Element) node.getParentNode();
            }
        }
        return null;
    }
}

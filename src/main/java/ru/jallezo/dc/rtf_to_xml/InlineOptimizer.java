/*
 * Walks an RTF document model and merges runs of adjacent plain-text inline objects in place. The
 * overloaded optimize methods pass the work down by type from the document to footnote separators,
 * headers and footers, section flows, table cells and paragraphs. Paragraphs inside footnotes and
 * shape text boxes are reached as those objects are met. The inline lists are changed through
 * iterator removal while they are being walked.
 */
package ru.jallezo.dc.rtf_to_xml;

import java.util.Iterator;
import java.util.List;

import ru.jallezo.dc.rtf.dom.FootnoteContext;
import ru.jallezo.dc.rtf.dom.RTFBlock;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFParagraph;
import ru.jallezo.dc.rtf.dom.RTFRow;
import ru.jallezo.dc.rtf.dom.RTFSection;
import ru.jallezo.dc.rtf.dom.RTFShape;
import ru.jallezo.dc.rtf.dom.RTFTable;
import ru.jallezo.dc.rtf.dom.ShapeEntry;
import ru.jallezo.dc.rtf.dom.ShapeGroup;
import ru.jallezo.dc.rtf.dom.ShapeObject;

class InlineOptimizer {
    ///////////////////////////////////////////////////////////////////////////
    //
    private InlineOptimizer() {
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    public static void optimize(RTFDocument document) {
        // Footnote separators
        FootnoteContext fcontext = document.context().footnoteContext();
        // The footnote context is optional; when present, its six separator slots are each
        // optimized.
        if (fcontext != null) {
            for (int i = 0; i < 6; i++)
                optimize(fcontext.getFootnoteSeparator(i));
        }

        // The document content
        int n = document.sectionCount();
        // Each section's headers and footers are handled first, then its main content.
        for (int i = 0; i < n; i++)
            optimize(document.section(i));
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private static void optimize(RTFSection section) {
        // Headers and footers
        for (int i = 0; i < 8; i++)
            optimize(section.getHeaderOrFooter(i));

        // The section content
        optimize(section.content());
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private static void optimize(RTFFlow flow) {
        // A null flow is skipped, so callers may pass empty slots straight in.
        if (flow == null)
            return;

        // The flow content
        for (Iterator i = flow.content().iterator(); i.hasNext();) {
            RTFBlock block = (RTFBlock)i.next();

            // Blocks other than paragraphs and tables are left untouched.
            if (block instanceof RTFParagraph)
                optimize((RTFParagraph)block);

            else if (block instanceof RTFTable)
                optimize((RTFTable)block);
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private static void optimize(RTFTable table) {
        // Iterates through the table content
        for (Iterator i = table.content().iterator(); i.hasNext();) {
            // The cell content
            RTFRow row = (RTFRow)i.next();
            // Each cell is passed to the optimize overload that matches its type.
            for (int j = 0, n = row.cellCount(); j < n; j++)
                optimize(row.cell(j));
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private static void optimize(RTFParagraph par) {
        // The paragraph label and its main content are merged separately, so text never joins
        // across the two lists.
        optimize(par.label());
        optimize(par.content());
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    // Merges adjacent plain text objects
    private static void optimize(List inlines) {
        // Paragraphs without such a list are skipped.
        if (inlines == null)
            return;

        RTFObject previous = null;
        for (Iterator i = inlines.iterator(); i.hasNext();) {
            RTFObject current = (RTFObject)i.next();
            // previous moves only when nothing was merged, so strings "a", "b", "c" collapse into
            // the first object holding "abc", and the other two are removed.
            if (hasMerged(previous, current))
                i.remove();
            else
                previous = current;
        }

    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private static boolean hasMerged(RTFObject previous, RTFObject current) {
        boolean needMerge;

        // Only an object without its own context can merge, so texts with differing contexts stay
        // apart. The previous context is attached before the kind check, so non-text objects
        // lacking a context receive it too.
        if (previous != null && current.context() == null) {
            current.attachContext(previous.context());
            // both objects are plain text
            needMerge = previous.kind() == RTFObject.STRING && current.kind() == RTFObject.STRING;
        }
        else
            needMerge = false;

        // Appends the current text to the previous object; the caller then removes the current one
        // from the list.
        if (needMerge) {
            previous.mergeWith(current.text());
            return true;
        }
        else
        switch (current.kind()) {
            case RTFObject.FOOTNOTE:
                optimize(current.footnote().content());
                break;

            case RTFObject.SHAPE:
                optimize((RTFShape)current.special());
                break;
        }
        return false;
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    // Optimizes a shape
    private static void optimize(RTFShape shape) {
        // Both the shape's entry tree and its result are optimized.
        optimize(shape.getEntry());
        optimize(shape.getResult());
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    // Recursively optimizes a shape entry
    private static void optimize(ShapeEntry entry) {
        // Anything that is not a group is cast to ShapeObject, and its text box content is
        // optimized.
        if (entry instanceof ShapeGroup)
            optimize((ShapeGroup)entry);

        else
            optimize(((ShapeObject)entry).getTextbox());
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private static void optimize(ShapeGroup group) {
        // Recurses through nested entries, so text boxes in groups of any depth are reached.
        for (Iterator i = group.list().iterator(); i.hasNext();)
            optimize((ShapeEntry)i.next());
    }
}

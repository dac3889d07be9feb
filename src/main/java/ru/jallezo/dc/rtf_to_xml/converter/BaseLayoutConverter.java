/*
 * Walks the document's sections in order and emits XSL-FO page sequences for them. It first
 * optimizes the sections, derives the base layouts and registers page masters for them. Then, for
 * each section, it continues the current page sequence, starts a new one, or breaks to a new
 * column, and converts the section's content into the chosen flow element. pageSequence, flow and
 * the column width carry over between iterations, and the last open sequence is closed after the
 * loop.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFSection;
import ru.jallezo.dc.rtf.dom.objects.SectionStart;
import ru.jallezo.dc.rtf2dom.RTFConverterHandler;
import ru.jallezo.dc.rtf2dom.RTFOptimization;
import ru.jallezo.dc.rtf2dom.objects.SectionLayout;

public class BaseLayoutConverter extends LayoutConverter {
    public BaseLayoutConverter(RTF_TO_XMLConverter converter, String topic) {
        super(converter, topic);
    }

    public void convert() {
        RTFConverterHandler handler = converter().handler();

        // layouts is built after optimizeSections and is the same list that each section's layout
        // reference later indexes, so the page masters and the sections share one numbering.
        RTFOptimization.optimizeSections(handler);
        List layouts = RTFOptimization.prepareBaseLayouts(handler);
        preparePageMasters(layouts);

        Element pageSequence = null, flow = null;
        RTFDocument document = handler.document();
        int n = document.sectionCount();
        // A successful layouts.get needs a reference of 0 or more, which never equals -1, so the
        // first section that is not a column break always starts a new page sequence.
        int lastLayoutReference = -1;
        int lastNCols = 1;
        for (int i = 0; i < n; i++) {
            RTFSection section = document.section(i);
            int nCols = section.context().columnCount();
            // layoutReference indexes the layouts list. A section without section.layout yields -1,
            // and layouts.get(-1) would throw.
            int layoutReference = converter().handler().getInt(section, "section.layout", -1);
            SectionLayout info = (SectionLayout) layouts.get(layoutReference);

            int startType = section.context().getSectionStart();
            if (startType != SectionStart.NEW_COLUMN) {
                // a continuous section with the same layout stays in the current page sequence
                if (startType == SectionStart.NONE && layoutReference == lastLayoutReference) {
                    // Staying in the sequence: if the previous section had several columns and
                    // this one is not single-column (e.g. 2 then 3 columns), a spanning empty
                    // block closes the earlier column area first.
                    if (lastNCols > 1 && nCols != 1) {
                        alignColumns(pageSequence);
                    }
                } else {
                    // Closes the previous sequence, which does nothing while it is still null on
                    // the first section, then opens one for this section's layout.
                    completePageSequence(pageSequence, lastNCols);
                    pageSequence = startPageSequence(section, layouts);
                }

                // A single-column section inside a multi-column layout (e.g. a 2-column layout
                // with nCols 1) goes into its own span=all block, and the width is computed from
                // null. Otherwise the page sequence itself is the flow and the width comes from
                // the layout's columns.
                if (info.columnCount() > 1 && nCols == 1) {
                    flow = FOService.prepareBlock(pageSequence);
                    flow.setAttribute("span", "all");
                    calculateColumnWidth(null);
                } else {
                    flow = pageSequence;
                    calculateColumnWidth(info.columns());
                }
            } else {
                // section starting at a column break continues the current flow
                converter().breakColumn(flow, section.content());
            }
            // After a column break, flow and columnWidth() are left over from the previous
            // section, so the stored flow.width repeats that width.
            handler.setInt(section.content(), "flow.width", columnWidth());
            converter().convertFlow(section.content(), flow, false);
            completeSection(section, flow);
            // Remembered for the next section's continuation test and for column alignment.
            lastLayoutReference = layoutReference;
            lastNCols = nCols;
        }
        // The last open sequence still needs closing, and aligning if the final section had
        // several columns.
        completePageSequence(pageSequence, lastNCols);
    }

    /**
     * Adds a zero-height empty block that spans all columns and is kept on the same page as what
     * precedes it. In XSL-FO, a span=all block ends the multi-column area above it, so the columns
     * before it are balanced.
     */
    private void alignColumns(Element flow) {
        flow = converter().prepareEmptyBlock(flow, 0.0);
        flow.setAttribute("span", "all");
        flow.setAttribute("keep-with-previous.within-page","always");
        FOService.forceSpaceBefore(flow);
    }

    /**
     * Adds the alignment block only when the sequence being closed ended with more than one
     * column, then calls the inherited no-argument completePageSequence. A null sequence means
     * nothing was opened, so it is skipped.
     */
    private void completePageSequence(Element pageSequence, int lastNCols) {
        if (pageSequence == null) return;
        if (lastNCols > 1) {
            alignColumns(pageSequence);
        }
        completePageSequence();
    }
}

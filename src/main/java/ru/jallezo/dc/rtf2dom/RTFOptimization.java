package ru.jallezo.dc.rtf2dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFParagraph;
import ru.jallezo.dc.rtf.dom.RTFSection;
import ru.jallezo.dc.rtf.dom.SectionContext;
import ru.jallezo.dc.rtf.dom.objects.ActiveSymbols;
import ru.jallezo.dc.rtf.dom.objects.SectionStart;
import ru.jallezo.dc.rtf2dom.objects.SectionLayout;

public class RTFOptimization implements RTFParameters
{
    /**
     * Bit flags; callers pass a mask, and testBlock returns the matching subset.
     */
    public static final byte BREAK_PAGE = 1;
    public static final byte BREAK_COLUMN = 1 << 1;
    public static final byte EMPTY_PAR = 1 << 2;
    public static final byte EMPTY_CELL = 1 << 3;
    public static final byte EMPTY_SECTION = 1 << 4;
    public static final byte TEST_ALL = BREAK_PAGE | BREAK_COLUMN | EMPTY_PAR | EMPTY_CELL | EMPTY_SECTION;

    private RTFOptimization()
    {
    }

    /**
     * Returns which of the requested types the block matches, or 0 if it is not a paragraph or
     * matches none.
     */
    public static int testBlock(Object block, int types)
    {
        if(!(block instanceof RTFParagraph))
            return 0;

        RTFParagraph par = (RTFParagraph)block;
        // A paragraph whose only inline ends a section, cell or paragraph is classified by that
        // inline; if its flag is not requested the result is 0.
        if(par.inlineCount() == 1) switch(((RTFObject)par.content().get(0)).kind())
        {
            case RTFObject.END_SECTION:
                return types & EMPTY_SECTION;
            case RTFObject.END_CELL:
                return types & EMPTY_CELL;
            case RTFObject.END_PAR:
                return types & EMPTY_PAR;
        }

        RTFObject inline;
        int result = 0;
        for(Iterator i = par.content().iterator(); i.hasNext(); )
        {
            inline = (RTFObject)i.next();
            switch(inline.kind())
            {
                // These kinds do not affect the result and are skipped.
                case RTFObject.END_FIELD:
                case RTFObject.FIELD:
                case RTFObject.BOOKMARK:
                case RTFObject.SHAPE:
                    continue;
                // The first inline that is not skipped decides the result. A page or column
                // break gives its flag; the listed symbols are passed over, and any other
                // symbol gives 0.
                case RTFObject.ACTIVE:
                    switch(inline.symbol())
                    {
                        case ActiveSymbols.PAGE_BREAK:
                            result = types & BREAK_PAGE;
                            break;
                        case ActiveSymbols.COLUMN_BREAK:
                            result = types & BREAK_COLUMN;
                            break;
                        case ActiveSymbols.SOFT_PAGE_BREAK:
                        case ActiveSymbols.SOFT_COLUMN_BREAK:
                        case ActiveSymbols.SOFT_LINE_BREAK:
                        case ActiveSymbols.SOFT_LINE_HEIGHT:
                        case ActiveSymbols.LEFT_TO_RIGHT:
                        case ActiveSymbols.RIGHT_TO_LEFT:
                            continue;
                        default:
                            return 0;
                    }
                    // A matched break inline is removed from the paragraph.
                    if(result != 0)
                        removeAndGet(inline, i);
                    return result;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Precondition: inline was the last element returned by i. Its character context moves to the
     * next inline if that has none; returns null when nothing follows.
     */
    public static RTFObject removeAndGet(RTFObject inline, Iterator i)
    {
        i.remove();
        if(!i.hasNext())
            return null;

        CharacterContext cc = inline.context();
        inline = (RTFObject)i.next();
        if(inline.context() == null)
            inline.attachContext(cc);
        return inline;
    }

    public static void optimizeSections(RTFConverterHandler handler)
    {
        RTFDocument document = handler.document();
        int sc = document.sectionCount();
        RTFSection section;
        for(int i = 0; i < sc;)
        {
            section = document.section(i);
            // The first section always starts on a new page, so later code can rely on a previous
            // section existing.
            if(i == 0)
                section.context().setSectionStart(SectionStart.NEW_PAGE);

            switch(section.context().getSectionStart())
            {
                case SectionStart.NONE:
                    if(optimizeSection(document, section, i))
                    {
                        // The index is not advanced after a removal, so the next section moves
                        // into position i.
                        document.removeSection(i);
                        sc--;
                        continue;
                    }
                    break;
                case SectionStart.NEW_COLUMN:
                    break;
                default:
                    // A section that restarts page numbering ends the previous section.
                    if(i != 0)
                        if(section.hasRestartPageNumber())
                            handler.setParameter(document.section(i-1), SECTION_END);
            }
            i++;
        }

        // The last remaining section always gets the end marker.
        if(sc > 0)
            handler.setParameter(document.section(sc-1), SECTION_END);
    }
    
    private static boolean optimizeSection(RTFDocument document, RTFSection section, int index)
    {
        List flow = section.content().content();
        // An empty section is removed.
        if(flow.size() == 0)
            return true;

        int block_types = testBlock(flow.get(0), BREAK_PAGE | EMPTY_PAR | EMPTY_SECTION);
        // A leading page break, already removed by testBlock, turns this into a section that starts
        // on a new page and is kept.
        if(block_types == BREAK_PAGE)
        {
            section.context().setSectionStart(SectionStart.NEW_PAGE);
            return false;
        }
        if(flow.size() == 1) switch(block_types)
        {
            case EMPTY_SECTION:
                return true;
            case EMPTY_PAR:
                // A lone empty paragraph removes the section only when it is the last one.
                if(index == document.sectionCount() - 1) // last section
                    return true;
        }

        SectionContext sc = section.context();
        // index is at least 1: section 0 starts on a new page and never reaches here. Single-column
        // content moves into a single-column previous section.
        if(sc.columnCount() == 1 && document.section(index-1).context().columnCount() == 1)
        {
            document.section(index-1).content().mergeWith(section.content());
            return true;
        }

        return false;
    }

    public static List prepareSimpleLayouts(RTFConverterHandler handler)
    {
        List list = new ArrayList();
        RTFDocument document = handler.document();
        int sc = document.sectionCount();
        RTFSection section;
        int lp = -1;
        for(int i = 0; i < sc; i++)
        {
            section = document.section(i);
            // A new-column section reuses the previous layout index; a leading one gets -1.
            if(section.context().getSectionStart() != SectionStart.NEW_COLUMN)
                lp = addLayout(list, new SectionLayout(section.context(), false));
            handler.setInt(section, SECTION_LAYOUT, lp);
        }
        return list;
    }

    public static List prepareBaseLayouts(RTFConverterHandler handler)
    {
        List list = new ArrayList();
        RTFDocument document = handler.document();
        int sc = document.sectionCount();
        int j, k;
        // Groups consecutive sections under one layout; k is the last index of the group.
        for(int i = 0; i < sc; i = k + 1)
        {
            k = i;
            SectionLayout layout = new SectionLayout(document.section(i).context(), false);
            // following sections that fit into this layout share it
            for(j = i + 1; j < sc; j++)
            {
                SectionContext sc2 = document.section(j).context();
                boolean done = false;
                switch(sc2.getSectionStart())
                {
                    case SectionStart.NONE:
                        // A continuous section joins with one column or the same count. A multi-column
                        // section joins a single-column layout and gives it its columns; for
                        // example, 1 then 2 columns makes the layout two-column, and a later
                        // 3-column section ends the group.
                        if(sc2.columnCount() == 1 || sc2.columnCount() == layout.columnCount())
                            break;
                        if(layout.columnCount() != 1)
                        {
                            done = true;
                            break;
                        }
                        layout.attachColumns(sc2.columns());
                        break;
                    case SectionStart.NEW_COLUMN:
                        break;
                    default:
                        done = true;
                }
                if(done)
                    break;
                k = j;
            }
            int lp = addLayout(list, layout);
            // Every section in the group gets the same layout index.
            for(j = i; j <= k; j++)
                handler.setInt(document.section(j), SECTION_LAYOUT, lp);
        }
        return list;
    }

    public static List prepareRXLayouts(RTFConverterHandler handler)
    {
        List list = new ArrayList();
        RTFDocument document = handler.document();
        int sc = document.sectionCount();
        RTFSection section;
        int lp = -1;
        for(int i = 0; i < sc; i++)
        {
            section = document.section(i);
            switch(section.context().getSectionStart())
            {
                // Continuous and new-column sections keep the previous layout; a leading one gets -1.
                case SectionStart.NONE:
                case SectionStart.NEW_COLUMN:
                    break;
                default:
                    lp = addLayout(list, new SectionLayout(section.context(), true));
            }
            handler.setInt(section, SECTION_LAYOUT, lp);
        }
        return list;
    }

    private static int addLayout(List list, SectionLayout layout)
    {
        // Equal layouts are stored once. With [A, B], a layout equal to A returns 0 and a new C
        // returns 2.
        int lp = list.indexOf(layout);
        if(lp == -1)
        {
            lp = list.size();
            list.add(layout);
        }

        return lp;
    }
}

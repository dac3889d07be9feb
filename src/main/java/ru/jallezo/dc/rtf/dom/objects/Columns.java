/*
 * Keeps a section's columns in one Values list that alternates each column's width with the gap
 * after it, so n columns take 2n slots; a flag records a rule between columns. calculateParameters
 * spreads the total evenly, the setters pass changes on to the last slot, and exportTo writes each
 * column.
 */
package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * Defines parameters of columns and intercolumn division in section.
 */
public final class Columns implements Cloneable
{
    /**
     * Slot 2i is the width of column i and slot 2i+1 is the gap to its right; the last slot is the
     * final column's gap.
     */
    private Values widths;
    private boolean rule = false;

    public Columns(int columns, int usablePageWidth)
    {
        // Slot 0 takes the whole usable width before the split, so the total to divide equals
        // usablePageWidth when the other slots start at zero.
        widths = new Values(columns * 2);
        widths.set(0, usablePageWidth);
        calculateParameters(720);
    }

    public final int count()
    {
        return widths.size() / 2;
    }

    /**
     * Divides the sum of all slots into equal columns separated by gapWidth, and puts the
     * remainder of the division in the last slot so the sum is kept. For 3 columns, a total of
     * 10000 and a gap of 720: cw = (10000 - 1440) / 3 = 2853, and the last slot is 10000 - 2853 -
     * 3573 * 2 = 1.
     */
    public void calculateParameters(int gapWidth)
    {
        int len = widths.size();
        // Fewer than four slots means a single column, which is left unchanged.
        if (len < 4)
            return;

        int total = 0;
        int n, cw;
        for (n = 0; n < len; n++)
            total += widths.get(n);
        cw = (total - (len / 2 - 1) * gapWidth) / (len / 2);
        for (n = 0; n < len;)
        {
            widths.set(n++, cw);
            widths.set(n++, gapWidth);
        }
        widths.set(len - 1, total - cw - (cw + gapWidth) * (len / 2 - 1));
    }

    public final void setColumnWidth(int column, int width)
    {
        setParameter(column * 2, width);
    }

    public final void setColumnGapWidth(int column, int width)
    {
        setParameter(column * 2 + 1, width);
    }

    public final int getColumnWidth(int column)
    {
        return widths.get(column * 2);
    }

    public final int getColumnGapWidth(int column)
    {
        return widths.get(column * 2 + 1);
    }

    public final void lineBetween()
    {
        rule = true;
    }

    public final boolean hasLineBetween()
    {
        return rule;
    }

    /**
     * Gets status of columns equality.
     * @return true if all columns are has equal width.
     */
    public boolean hasEqualWidthColumns()
    {
        int end = count() - 1;
        if (end == 0)
            return true;
        int colWidth = widths.get(0), i;
        for (i = 1; i <= end; i++)
            if (widths.get(i * 2) != colWidth)
                return false;
        return true;
    }

    /**
     * Gets average gap width.
     * @return gap width.
     */
    public int getAverageGapWidth()
    {
        int end = count() - 1;
        if (end == 0)
            return 0;
        int colGapWidth = 0;
        for (int i = 0; i < end; i++)
            colGapWidth += widths.get(i * 2 + 1);
        // Integer average of the gaps between columns, leaving out the final slot: gaps of 720 and
        // 360 across three columns give 540.
        return colGapWidth / end;
    }

    private void setParameter(int pos, int value)
    {
        int len = widths.size();
        // The last slot is the final column's gap, so setColumnGapWidth on the last column returns
        // here without change.
        if (pos == len - 1) // pos is last column's width
            return;
        // The old value must be read before set overwrites it; the difference, old minus new, is
        // passed to widths.add at the last slot.
        widths.add(len - 1, widths.get(pos) - value);
        widths.set(pos, value);
    }

    public Object clone()
    {
        try
        {
            Columns c = (Columns) super.clone();
            c.widths = (Values) widths.clone();
            return c;
        }
        catch (CloneNotSupportedException ex)
        {
        }
        return null;
    }

    public boolean equals(Object obj)
    {
        try
        {
            Columns c = (Columns) obj;
            return rule == c.rule && widths.equals(c.widths);
        }
        catch (RuntimeException ex)
        {
        }
        return false;
    }

    public void exportTo(Element elem)
    {
        elem = DOMService.createChildElement(elem, "rtf:columns");
        elem.setAttribute("intercolumn-rule", String.valueOf(rule));
        int n = count();
        elem.setAttribute("column-count", String.valueOf(n));
        for (int i = 0; i < n; i++)
        {
            Element celem = DOMService.createChildElement(elem, "rtf:column");
            celem.setAttribute("column-index", String.valueOf(i));
            celem.setAttribute("column-width", String.valueOf(getColumnWidth(i)));
            celem.setAttribute("column-right-gap", String.valueOf(getColumnGapWidth(i)));
        }
    }
}

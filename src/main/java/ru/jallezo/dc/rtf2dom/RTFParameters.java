/*
 * Key names shared by converter code for values kept in the handler's parameter pool, such as a
 * section's layout index.
 */
package ru.jallezo.dc.rtf2dom;

public interface RTFParameters
{
    String SECTION_LAYOUT = "section.layout";
    String SECTION_END = "section.end";
    String CELL_HEIGHT = "cell.height";
    String INLINE_HEIGHT = "inline.height";
    String FLOW_WIDTH = "flow.width";
    String AFTER_BREAK = "after-break";
    String IGNORE_EMPTY_PAR = "ignore-empty-par";
    String TABLE_LEVEL = "table.level";
    String TABLE_ATTRS = "table.attributes";
}

/*
 * Holds one bookmark marker of the inline content model and writes it as an rtf:bookmark DOM
 * child. The child carries a start or end type, an optional name and up to two column numbers; a
 * column number of zero counts as unset and is left out of the output.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public final class Bookmark implements RTFInline {
  private String name = null;
  private boolean start = true;
  /**
   * Allocated on the first setColumnNumber call, with one slot for FIRST and one for LAST; each
   * value is narrowed to short when stored.
   */
  private short[] columnNumbers = null;

  public static final byte FIRST = 0;
  public static final byte LAST = 1;

  public final void setStartBookmark(boolean value) {
    start = value;
  }

  public final boolean isStartBookmark() {
    return start;
  }

  public final void setName(String value) {
    name = value;
  }

  public final String getName() {
    return name;
  }

  public final void setColumnNumber(int index, int value) {
    if (columnNumbers == null)
      columnNumbers = new short[2];
    columnNumbers[index] = (short) value;
  }

  public final int getColumnNumber(int index) {
    // Before any setter call both indices read as 0, so exportTo writes no column attributes.
    return columnNumbers == null ? 0 : columnNumbers[index];
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:bookmark");
    elem.setAttribute("type", start ? "start" : "end");
    if (name != null) elem.setAttribute("name", name);
    int i = getColumnNumber(FIRST);
    if (i != 0) elem.setAttribute("first-column-number", String.valueOf(i));
    i = getColumnNumber(LAST);
    if (i != 0) elem.setAttribute("last-column-number", String.valueOf(i));
  }
}

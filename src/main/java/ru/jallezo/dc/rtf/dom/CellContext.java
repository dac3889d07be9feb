/*
 * Collects the formatting of one table cell on top of the shading kept by ShadingContext, and
 * exports it as an rtf:cell-context element. The cell formatting covers vertical alignment,
 * horizontal and vertical merge codes, the right boundary, borders and padding. Padding is
 * resolved against the attached RowContext: definePadding starts from a copy of the row's padding,
 * and calculatePadding falls back to the row when the cell has none. For that reason
 * attachRowContext should run before padding is defined or read. reset clears the cell's own
 * values but keeps the row link.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.Border;
import ru.jallezo.dc.rtf.dom.objects.BorderSet;
import ru.jallezo.dc.rtf.dom.objects.CellMerge;
import ru.jallezo.dc.rtf.dom.objects.Padding;
import ru.jallezo.dc.rtf.dom.objects.VerticalAlignment;

public class CellContext
  extends ShadingContext {
  /**
   * Link to the owning row, used only for padding lookups; neither reset nor equals touches it.
   */
  private RowContext row = null;
  private BorderSet borders = null;
  private Padding padding = null;
  private byte align = 0;
  private byte mergeH = 0;
  private byte mergeV = 0;
  private int rightBoundary = 0;

  /* **********************************
   * Helper methods
   */
  public final void attachRowContext(RowContext context) {
    row = context;
  }

  public final RowContext rowContext() {
    return row;
  }

  public final void setAlignment(int value) {
    align = (byte) value;
  }

  public final int getAlignment() {
    return align;
  }

  public final void setHorizontalMerge(int value) {
    mergeH = (byte) value;
  }

  public final int getHorizontalMerge() {
    return mergeH;
  }

  public final void setVerticalMerge(int value) {
    mergeV = (byte) value;
  }

  public final int getVerticalMerge() {
    return mergeV;
  }

  public final void setRightBoundary(int value) {
    rightBoundary = value;
  }

  public final int getRightBoundary() {
    return rightBoundary;
  }

  public final BorderSet borders() {
    return borders;
  }

  public final Border defineBorder(int index) {
    if (borders == null)
      borders = new BorderSet(6);
    return borders.defineBorder(index);
  }

  public final Padding padding() {
    return padding;
  }

  public final void definePadding(int index, int value) {
    // The first cell-level value starts from a copy of the row padding, so the other sides keep
    // the row's values, and later changes to the row do not reach this cell. With no row, or a row
    // without padding, a fresh Padding is used instead.
    if (padding == null)
      padding = (row == null || row.padding() == null)
        ? new Padding() : (Padding) row.padding().clone();
    padding.set(index, value);
  }

  /**
   * Once the cell has its own padding, every index comes from it, including sides it never set.
   * For example, after definePadding on one side only, another side reads the value copied at that
   * time and never the row's half gap.
   */
  public final int calculatePadding(int index) {
    // without own or row padding, indices 2 and 3 fall back to the row's half gap
    return padding != null ? padding.get(index)
      : row == null ? 0
      : row.padding() != null ? row.padding().get(index)
      : (index == Padding.LEFT || index == Padding.RIGHT) ? row.getHalfGap()
      : 0;
  }

  /* **********************************
   * Overridden methods
   */
  public void reset() {
    super.reset();
    borders = null;
    padding = null;
    align = 0;
    mergeH = 0;
    mergeV = 0;
    rightBoundary = 0;
  }

  /**
   * Borders and padding are copied so that the clone can be changed without altering this cell.
   */
  public Object clone() {
    CellContext obj = (CellContext) super.clone();
    if (borders != null) obj.borders = (BorderSet) borders.clone();
    if (padding != null) obj.padding = (Padding) padding.clone();
    return obj;
  }

  /**
   * The shading check runs first, then the cell fields; the row link is not compared. An argument
   * of another class fails the cast and yields false.
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;

    try {
      CellContext fmt = (CellContext) obj;
      return align == fmt.align
        && rightBoundary == fmt.rightBoundary
        && mergeH == fmt.mergeH
        && mergeV == fmt.mergeV
        && Utilities.equal(borders, fmt.borders)
        && Utilities.equal(padding, fmt.padding);
    }
    catch (RuntimeException ex) {
      return false;
    }
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:cell-context");
    String s;
    // Each code matching one of the three VerticalAlignment constants gets its name; any other
    // stored value is written as "unknown".
    switch (align) {
      case VerticalAlignment.TOP:
        s = "top";
        break;
      case VerticalAlignment.BOTTOM:
        s = "bottom";
        break;
      case VerticalAlignment.CENTER:
        s = "center";
        break;
      default:
        s = "unknown";
        break;
    }
    elem.setAttribute("vertical-align", s);
    // A merge code of 0 writes no attribute; setMergeAttribute names nonzero codes as continue,
    // start or unknown.
    if (mergeH != 0) setMergeAttribute(elem, "horizontal-merge", mergeH);
    if (mergeV != 0) setMergeAttribute(elem, "vertical-merge", mergeV);
    elem.setAttribute("right-boundary", String.valueOf(rightBoundary));
    if (borders != null) borders.exportTo(elem, 0, "rtf:cell-borders");
    if (padding != null) padding.exportTo(elem, "rtf:cell-padding");
    // Shading is written last, as a child of the cell element rather than of the caller's element.
    super.exportTo(elem, "rtf:cell-shading");
  }

  private void setMergeAttribute(Element elem, String attrName, int merge) {
    String s;
    switch (merge) {
      case CellMerge.CONTINUE:
        s = "continue";
        break;
      case CellMerge.START:
        s = "start";
        break;
      default:
        s = "unknown";
        break;
    }
    elem.setAttribute(attrName, s);
  }
}

/*
 * Collects row-level table formatting: the cell list, alignment, half-gap, left edge, height, and
 * lazily created position, border, padding, spacing, pagination and invisible-cell objects. The
 * define methods create each object on first use, so the matching getters return null until
 * something is defined. clone gives an independent copy whose cells point back at the copy, and
 * reset returns to the empty state. exportTo writes everything as one rtf:row-context element,
 * with the cells last.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Vector;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.Border;
import ru.jallezo.dc.rtf.dom.objects.BorderSet;
import ru.jallezo.dc.rtf.dom.objects.CellSpacing;
import ru.jallezo.dc.rtf.dom.objects.HorizontalAlignment;
import ru.jallezo.dc.rtf.dom.objects.InvisibleCells;
import ru.jallezo.dc.rtf.dom.objects.Padding;
import ru.jallezo.dc.rtf.dom.objects.Position;
import ru.jallezo.dc.rtf.dom.objects.RowPagination;

public class RowContext implements Cloneable {
  /**
   * Cells are kept in the order they are added; exportTo and equals both depend on that order.
   */
  private Vector cells = new Vector(5, 5);
  private Position position = null;
  private BorderSet borders = null;
  private Padding padding = null;
  private CellSpacing spacing = null;
  private RowPagination pagination = null;
  private InvisibleCells invisible = null;
  private byte align = 0;
  private int halfGap = 0;
  private int leftEdge = 0;
  private int rowHeight = 0;

  public RowContext() {
  }

  public final int cellCount() {
    return cells.size();
  }

  public final void addCell(CellContext cell) {
    // The back reference is set before the cell is stored, so each cell added here refers to this
    // row context.
    cell.attachRowContext(this);
    cells.add(cell);
  }

  public final CellContext cell(int nr) {
    return (CellContext)cells.get(nr);
  }

  public final void setAlignment(int value) {
    align = (byte)value;
  }

  public final int getAlignment() {
    return align;
  }

  public final Position definePosition() {
    // The object is created on the first call only, with wrapping reset to ALLOW_WRAP; later calls
    // return the same object, and position() stays null until this runs.
    if (position == null) {
      position = new Position();
      position.setWrapping(Position.WRAP_TYPE, Position.ALLOW_WRAP);  // Reset
    }
    return position;
  }

  public final Position position() {
    return position;
  }

  public final void setLeftEdge(int value) {
    leftEdge = value;
  }

  public final int getLeftEdge() {
    return leftEdge;
  }

  public final void setRowHeight(int value) {
    rowHeight = value;
  }

  public final int getRowHeight() {
    return rowHeight;
  }

  public final void setHalfGap(int value) {
    halfGap = value;
  }

  public final int getHalfGap() {
    return halfGap;
  }

  public final Border defineBorder(int type) {
    // Implicit border sets creation
    if (borders == null) {
      // The set is built on the first border definition; borders() returns null before that.
      borders = new BorderSet(6);
    }
    return borders.defineBorder(type);
  }

  public final BorderSet borders() {
    return borders;
  }

  public final void definePadding(int type, int value) {
    // On first use, left and right padding start at the current half-gap, so setHalfGap must come
    // first to seed them. With halfGap 108, definePadding(Padding.TOP, 50) leaves left 108, right
    // 108 and top 50; a later setHalfGap does not change them.
    if (padding == null) {
      padding = new Padding();
      padding.set(Padding.LEFT, halfGap);  // Default row's half-gap.
      padding.set(Padding.RIGHT, halfGap);
    }
    padding.set(type, value);
  }

  public final Padding padding() {
    return padding;
  }

  public final void defineSpacing(int type, int value) {
    if (spacing == null) {
      spacing = new CellSpacing();
    }
    spacing.set(type, value);
  }

  public final CellSpacing spacing() {
    return spacing;
  }

  public final void definePagination(int type, boolean state) {
    if (pagination == null) {
      pagination = new RowPagination();
    }
    pagination.set(type, state);
  }

  public final RowPagination pagination() {
    return pagination;
  }

  public final void defineInvisibleCellWidth(int position, int width) {
    // Width and type calls share one InvisibleCells object, created by whichever call comes first.
    if (invisible == null) {
      invisible = new InvisibleCells();
    }
    invisible.setWidth(position, width);
  }

  public final void defineInvisibleCellType(int position, int type) {
    if (invisible == null) {
      invisible = new InvisibleCells();
    }
    invisible.setType(position, type);
  }

  public final InvisibleCells invisibleCells() {
    return invisible;
  }

  public void reset() {
    cells = new Vector(5, 5);
    position = null;
    borders = null;
    padding = null;
    spacing = null;
    pagination = null;
    invisible = null;

    align = 0;
    halfGap = 0;
    leftEdge = 0;
    rowHeight = 0;
  }  // reset() method

  public Object clone() {
    try {
      // super.clone copies references only, so each nested object is cloned below to keep the copy
      // independent.
      RowContext clone = (RowContext)super.clone();
      if (position != null) {
        clone.position = (Position)position.clone();
      }
      if (borders != null) {
        clone.borders = (BorderSet)borders.clone();
      }
      if (padding != null) {
        clone.padding = (Padding)padding.clone();
      }
      if (spacing != null) {
        clone.spacing = (CellSpacing)spacing.clone();
      }
      if (pagination != null) {
        clone.pagination = (RowPagination)pagination.clone();
      }
      if (invisible != null) {
        clone.invisible = (InvisibleCells)invisible.clone();
      }

      int len = cells.size();
      // This replaces the cell Vector that super.clone shared; adding each cloned cell through
      // addCell also points that cell back at the clone instead of the original.
      clone.cells = new Vector(len, 5);
      for (int i = 0; i < len; i++) {
        clone.addCell((CellContext)cell(i).clone());
      }
      return clone;
    } catch (CloneNotSupportedException cnse) {
      return null;
    }
  }  // clone() method

  public boolean equals(Object obj) {
    try {
      RowContext fmt = (RowContext)obj;

      int len = cells.size();
      if (fmt.cells.size() != len) {
        return false;
      }
      for (int i = 0; i < len; i++) {
        // Cells must match pairwise in the same order; the same cells in a different order compare
        // unequal.
        if (!cells.get(i).equals(fmt.cells.get(i))) {
          return false;
        }
      }

      return halfGap == fmt.halfGap && align == fmt.align && leftEdge == fmt.leftEdge &&
          rowHeight == fmt.rowHeight && Utilities.equal(position, fmt.position) &&
          Utilities.equal(borders, fmt.borders) && Utilities.equal(padding, fmt.padding) &&
          Utilities.equal(spacing, fmt.spacing) && Utilities.equal(pagination, fmt.pagination) &&
          Utilities.equal(invisible, fmt.invisible);

    } catch (RuntimeException rte) {
      // A null argument, or one that is not a RowContext, ends in a runtime exception above and
      // yields false.
      return false;
    }
  }

  public void exportTo(Element parent) {
    parent = DOMService.createChildElement(parent, "rtf:row-context");

    String value;
    switch (align) {
      case HorizontalAlignment.LEFT:
        value = "left";
        break;
      case HorizontalAlignment.RIGHT:
        value = "right";
        break;
      case HorizontalAlignment.CENTER:
        value = "center";
        break;
      default:
        value = "unknown";
        break;
    }  // switch
    parent.setAttribute("align", value);
    parent.setAttribute("left-edge", String.valueOf(leftEdge));
    parent.setAttribute("half-gap", String.valueOf(halfGap));
    // The sign of rowHeight selects the mode: positive means at least, and negative means exactly
    // with the sign dropped, so -360 writes row-height-exactly="360"; zero writes neither
    // attribute.
    if (rowHeight > 0) {
      parent.setAttribute("row-height-at-least", String.valueOf(rowHeight));
    }
    if (rowHeight < 0) {
      parent.setAttribute("row-height-exactly", String.valueOf(-rowHeight));
    }

    if (position != null) {
      position.exportTo(parent, "rtf:row-position");
    }
    if (pagination != null) {
      pagination.exportTo(parent);
    }
    if (spacing != null) {
      spacing.exportTo(parent);
    }
    if (borders != null) {
      borders.exportTo(parent, 1, "rtf:row-borders");
    }
    if (padding != null) {
      padding.exportTo(parent, "rtf:default-cell-padding");
    }
    if (invisible != null) {
      invisible.exportTo(parent);
    }

    // Cells are exported after all row-level objects, in the order they were added.
    int len = cellCount();
    for (int i = 0; i < len; i++) {
      cell(i).exportTo(parent);
    }
  }  // exportTo() method

}  // End of RowContext class

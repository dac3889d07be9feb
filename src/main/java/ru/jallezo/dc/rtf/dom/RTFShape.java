/*
 * Stores the placement of a floating shape as nine indexed integers plus flags, an optional
 * ShapeEntry of properties and an optional result RTFFlow, and writes them all as one rtf:shape
 * element. Callers fill it through setPosition with the index constants and through the setters.
 * exportTo then turns each stored code into a text attribute, using "unknown" for codes outside
 * the known constants. Last, it exports the entry and the result flow inside the same element.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * Shape attributes: position, wrapping, an optional shape entry and an
 * optional result flow.
 */
public final class RTFShape implements RTFInline {
  // Coordinate attributes, setPosition()
  public static final byte TOP = 0, BOTTOM = 1, LEFT = 2,
      RIGHT = 3, Z_ORDER = 4, X_REFERENCE = 5, Y_REFERENCE = 6, TYPE_OF_WRAP = 7,
      TYPE_OF_SIDES = 8;

  // Reference values, setPosition(), RTFShape.X_REFERENCE / Y_REFERENCE
  public static final byte REF_COLUMN = 0, REF_PAR = 0, REF_PAGE = 1, REF_MARGIN = 2,
      REF_IGNORE = 3;

  // Wrapping, setPosition(), RTFShape.TYPE_OF_WRAP
  public static final byte WRAP_TOP_AND_BOTTOM = 1, WRAP_AROUND = 2, WRAP_NONE = 3,
      WRAP_TIGHT = 4, WRAP_THROUGH = 5;

  // Text-wrap sides, setPosition, RTFShape.TYPE_OF_SIDES
  public static final byte SIDES_BOTH = 0, SIDES_LEFT = 1, SIDES_RIGHT = 2,
      SIDES_LARGEST = 3;

  /**
   * Indexed by TOP through TYPE_OF_SIDES, so the nine slots match the nine index constants; every
   * slot starts at 0 except the wrap type, which starts as WRAP_NONE. A fresh shape therefore
   * exports x-reference "column", y-reference "this-par" and text-wrap "none", with no wrap-sides.
   */
  private Values pos = new Values(new int[]{0, 0, 0, 0, 0, 0, 0, WRAP_NONE, 0});
  private boolean inHeader = false;
  private boolean lock = false;
  /**
   * Defaults to true, and unlike the header and lock flags it is written on export whether it is
   * true or false.
   */
  private boolean inFront = true;
  private RTFFlow result = null;
  private ShapeEntry entry = null;

  public final void setPosition(int attr, int value) {
    pos.set(attr, value);
  }

  public final int getPosition(int attr) {
    return pos.get(attr);
  }

  public final void setLockAnchor(boolean value) {
    lock = value;
  }

  public final boolean hasLockAnchor() {
    return lock;
  }

  public final void setInHeader(boolean value) {
    inHeader = value;
  }

  public final boolean isInHeader() {
    return inHeader;
  }

  public final void setInFrontOfText(boolean value) {
    inFront = value;
  }

  public final boolean isInFrontOfText() {
    return inFront;
  }

  public final void setResult(RTFFlow flow) {
    result = flow;
  }

  public final RTFFlow getResult() {
    return result;
  }

  public final void setEntry(ShapeEntry entry) {
    this.entry = entry;
  }

  public final ShapeEntry getEntry() {
    return entry;
  }

  public void exportTo(Element parent) {
    // The returned element replaces parent, so every attribute and nested export below lands on
    // the new rtf:shape element.
    parent = DOMService.createChildElement(parent, "rtf:shape");
    parent.setAttribute("position-top", String.valueOf(pos.get(TOP)));
    parent.setAttribute("position-bottom", String.valueOf(pos.get(BOTTOM)));
    parent.setAttribute("position-left", String.valueOf(pos.get(LEFT)));
    parent.setAttribute("position-right", String.valueOf(pos.get(RIGHT)));
    parent.setAttribute("z-order", String.valueOf(pos.get(Z_ORDER)));

    String value;
    switch (pos.get(X_REFERENCE)) {
      case REF_COLUMN:
        value = "column";
        break;
      case REF_PAGE:
        value = "page";
        break;
      case REF_MARGIN:
        value = "margin";
        break;
      // REF_IGNORE suppresses the x-reference attribute entirely instead of writing a value.
      case REF_IGNORE:
        value = null;
        break;
      default:
        value = "unknown";
        break;
    }
    if (value != null) {
      parent.setAttribute("x-reference", value);
    }

    // REF_PAR shares code 0 with REF_COLUMN, so the same stored value reads as column horizontally
    // and as this-par vertically.
    switch (pos.get(Y_REFERENCE)) {
      case REF_PAR:
        value = "this-par";
        break;
      case REF_PAGE:
        value = "page";
        break;
      case REF_MARGIN:
        value = "margin";
        break;
      case REF_IGNORE:
        value = null;
        break;
      default:
        value = "unknown";
        break;
    }
    if (value != null) {
      parent.setAttribute("y-reference", value);
    }

    // Only around and tight wrapping write wrap-sides; for every other wrap type the TYPE_OF_SIDES
    // slot is ignored.
    boolean showSides = false;
    switch (pos.get(TYPE_OF_WRAP)) {
      case WRAP_TOP_AND_BOTTOM:
        value = "top-and-bottom";
        break;
      case WRAP_AROUND:
        value = "around";
        showSides = true;
        break;
      case WRAP_NONE:
        value = "none";
        break;
      case WRAP_TIGHT:
        value = "tight";
        showSides = true;
        break;
      case WRAP_THROUGH:
        value = "through";
        break;
      default:
        value = "unknown";
        break;
    }
    parent.setAttribute("text-wrap", value);
    if (showSides) {
      switch (pos.get(TYPE_OF_SIDES)) {
        case SIDES_BOTH:
          value = "both";
          break;
        case SIDES_LEFT:
          value = "left";
          break;
        case SIDES_RIGHT:
          value = "right";
          break;
        case SIDES_LARGEST:
          value = "largest";
          break;
        default:
          value = "unknown";
          break;
      }
      parent.setAttribute("wrap-sides", value);
    }

    if (inHeader) {
      parent.setAttribute("in-header", "true");
    }
    if (lock) {
      parent.setAttribute("lock-anchor", "true");
    }
    parent.setAttribute("in-front-of-text", inFront ? "true" : "false");

    // Entry properties are exported before the result flow, which fixes that child order inside
    // rtf:shape.
    if (entry != null) {
      entry.exportTo(parent);
    }

    if (result != null) {
      result.exportTo(parent, "rtf:shape-result");
    }
  }
}

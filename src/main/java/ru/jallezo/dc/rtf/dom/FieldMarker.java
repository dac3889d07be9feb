/*
 * Inline marker for a field, made of an attached list of instruction objects, an endnote-reference
 * flag and a result-mode code. exportTo writes an rtf:field element with the flag and mode as
 * attributes, then exports each instruction as a child of that element.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class FieldMarker implements RTFInline {
  /**
   * The list is kept by reference; exportTo casts each element to RTFObject, so any other element
   * type throws ClassCastException.
   */
  private List instructions = null;
  private boolean endnote = false;
  private byte mode = 0;

  /**
   * Result-mode codes; UNSPECIFIED, which is also the default, writes no result-mode attribute.
   */
  public static final byte UNSPECIFIED = 0;
  public static final byte FORMATTED_AFTER_UPDATE = 1;
  public static final byte EDITED_AFTER_UPDATE = 2;
  public static final byte LOCKED_FOR_UPDATE = 3;
  public static final byte UNSUITABLE_FOR_DISPLAY = 4;

  public final void attachInstructions(List instructions) {
    this.instructions = instructions;
  }

  public final int instructionsCount() {
    return instructions.size();
  }

  public final List instructions() {
    return instructions;
  }

  public final void endnoteReference() {
    endnote = true;
  }

  public final boolean isEndnoteReference() {
    return endnote;
  }

  /**
   * The value is narrowed to byte; codes other than 0 through 4 export as "unknown".
   */
  public final void setResultMode(int value) {
    mode = (byte) value;
  }

  public final int getResultMode() {
    return mode;
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:field");
    if (endnote)
      elem.setAttribute("endnote-reference", "true");
    if (mode != UNSPECIFIED) {
      String s;
      switch (mode) {
        case FORMATTED_AFTER_UPDATE:
          s = "formatted-after-update";
          break;
        case EDITED_AFTER_UPDATE:
          s = "edited-after-update";
          break;
        case LOCKED_FOR_UPDATE:
          s = "locked-for-update";
          break;
        case UNSUITABLE_FOR_DISPLAY:
          s = "unsuitable-for-display";
          break;
        default:
          s = "unknown";
          break;
      }
      elem.setAttribute("result-mode", s);
    }
    // Without an attached list, export ends after the attributes and the field element has no
    // children.
    if (instructions == null) return;
    Iterator i = instructions.iterator();
    while (i.hasNext()) ((RTFObject) i.next()).exportTo(elem);
  }
}

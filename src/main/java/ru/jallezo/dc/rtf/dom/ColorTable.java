/*
 * Ordered list of RTFColor entries addressed by position, plus an auto-color flag. It can be
 * dumped as tab-separated text or exported as rtf:color-table, where each rtf:color element
 * carries its position as its index.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Vector;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.objects.RTFColor;

public class ColorTable {
  /**
   * A color's position in this Vector is its index; the Vector grows by 8 slots whenever it is
   * full.
   */
  private Vector colors;
  private boolean autoTag = false;

  public static final RTFColor black = new RTFColor(0, 0, 0);
  public static final RTFColor white = new RTFColor(255, 255, 255);

  /* **********************************
   * Constructor
   */
  public ColorTable(int initialCapacity) {
    colors = new Vector(initialCapacity, 8);
  }

  /* **********************************
   * Utility methods
   */
  public final void addColor(RTFColor color) {
    colors.addElement(color);
  }

  public final RTFColor color(int index) {
    // An index outside 0..size()-1 makes Vector.get throw ArrayIndexOutOfBoundsException.
    return (RTFColor) colors.get(index);
  }

  public final void setAutoColor(boolean value) {
    autoTag = value;
  }

  public final boolean hasAutoColor() {
    return autoTag;
  }

  public final int size() {
    return colors.size();
  }

  public final void trimToSize() {
    colors.trimToSize();
  }

  /* **********************************
   * Text and DOM output
   */
  public String toString() {
    int len = size();
    // The buffer is sized as 30 characters of header plus 11 per color; for example, 3 colors
    // reserve 63, and the buffer grows if that is not enough.
    StringBuffer buf = new StringBuffer(30 + 11 * len);
    buf.append("COLORTABLE:\tauto:").append(autoTag).append("\tsize:").append(len);
    for (int i = 0; i < len; i++)
      buf.append("\t").append(i).append(":").append(color(i));
    return buf.toString();
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:color-table");
    elem.setAttribute("auto-color", String.valueOf(autoTag));
    int len = size();
    for (int i = 0; i < len; i++) {
      Element colorElem = DOMService.createChildElement(elem, "rtf:color");
      colorElem.setAttribute("index", String.valueOf(i));
      colorElem.setAttribute("color", color(i).toString());
    }
  }
}

/*
 * Maps style names to FormattingStyle objects and exports every style under one rtf:style-sheet
 * element.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class StyleSheet {
  private Hashtable styles;  // String -> FormattingStyle

  public StyleSheet(int init_size) {
    styles = new Hashtable(init_size);
  }

  public final void addStyle(String name, FormattingStyle fmt) {
    // Adding a name that is already present replaces the earlier style.
    styles.put(name, fmt);
  }

  public final FormattingStyle style(String name) {
    return (FormattingStyle)styles.get(name);
  }

  public final int size() {
    return styles.size();
  }

  public final Enumeration styles() {
    return styles.elements();
  }

  public void exportTo(Element parent) {
    parent = DOMService.createChildElement(parent, "rtf:style-sheet");

    // Styles come out in Hashtable enumeration order, which does not follow insertion order.
    for (Enumeration elems = styles(); elems.hasMoreElements();) {
      ((FormattingStyle)elems.nextElement()).exportTo(parent);
    }
  }

}  // End of StyleSheet class

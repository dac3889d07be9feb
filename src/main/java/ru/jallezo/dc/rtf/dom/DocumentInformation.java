/*
 * Stores document information properties under string names, with values of any type. Each one is
 * exported as an rtf:property child of rtf:info, with a name attribute and the value's toString as
 * its text.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class DocumentInformation {
  private Hashtable preset;

  /* **********************************
   * Constructor
   */
  public DocumentInformation() {
    preset = new Hashtable(16);
  }

  /* **********************************
   * Helper methods
   */
  public final void setProperty(String name, Object value) {
    // Hashtable rejects a null name or value; a repeated name replaces the earlier value.
    preset.put(name, value);
  }

  public final Object getProperty(String name) {
    return preset.get(name);
  }

  public final Enumeration getNamesOfProperties() {
    return preset.keys();
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:info");
    Enumeration keys = getNamesOfProperties();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      Element prop = DOMService.createChildElement(elem, "rtf:property");
      prop.setAttribute("name", key);
      // The value is turned into text only at export time, so the output reflects its state at
      // that moment.
      DOMService.appendString(prop, getProperty(key).toString());
    }
  }
}

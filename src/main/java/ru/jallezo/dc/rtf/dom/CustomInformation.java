/*
 * Keeps named CustomProperty values in a Hashtable and exports them under an rtf:custom-info
 * element. Each property writes itself there, receiving its name as an argument. Export order
 * follows the Hashtable enumeration, not the order of insertion.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.objects.CustomProperty;

public class CustomInformation {
  private Hashtable custom;

  /* **********************************
   * Constructor
   */
  public CustomInformation() {
    custom = new Hashtable(8);
  }

  /* **********************************
   * Helper methods
   */
  public final void setProperty(String name, CustomProperty value) {
    // Hashtable rejects a null name or value with NullPointerException; a repeated name replaces
    // the earlier property.
    custom.put(name, value);
  }

  public final CustomProperty getProperty(String name) {
    return (CustomProperty) custom.get(name);
  }

  public final Enumeration getNamesOfProperties() {
    return custom.keys();
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:custom-info");
    Enumeration keys = getNamesOfProperties();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      // Each property gets the custom-info element as its parent and its own key as its name.
      getProperty(key).exportTo(elem, key);
    }
  }
}

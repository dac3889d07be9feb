/*
 * Stores named string variables in a Hashtable and exports each one as an rtf:variable element
 * with a name attribute and the value as its text. The whole set sits under an rtf:variables
 * element, in Hashtable enumeration order.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class DocumentVariables {
  private Hashtable vars;

  /* **********************************
   * Constructor
   */
  public DocumentVariables() {
    vars = new Hashtable(16);
  }

  /* **********************************
   * Helper methods
   */
  public final void setVariable(String name, String value) {
    // Hashtable rejects a null name or value; setting an existing name overwrites its value.
    vars.put(name, value);
  }

  public final String getVariable(String name) {
    return (String) vars.get(name);
  }

  public final Enumeration getNamesOfVariables() {
    return vars.keys();
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:variables");
    Enumeration keys = getNamesOfVariables();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      Element var = DOMService.createChildElement(elem, "rtf:variable");
      var.setAttribute("name", key);
      // The stored string is appended as text content of the variable element.
      DOMService.appendString(var, getVariable(key));
    }
  }
}

/*
 * Holds a shape's properties as name-to-value pairs plus an optional numeric ID, with typed
 * readers that fall back to a default. It exports them as one rtf:shape-properties element with
 * one child per property.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class ShapeEntry {
  private int id = 0;
  private boolean hasID = false;
  private Hashtable properties = new Hashtable();

  public ShapeEntry() {
  }

  public final void setID(int value) {
    id = value;
    // The separate flag lets an explicit ID of 0 be told apart from no ID; exportTo writes
    // shape-id only when the flag is set.
    hasID = true;
  }

  public final int getID() {
    return id;
  }

  public final boolean hasID() {
    return hasID;
  }

  public final Hashtable properties() {
    return properties;
  }

  public final void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  public final Object getProperty(String name) {
    return properties.get(name);
  }

  public final Object getProperty(String name, Object defValue) {
    Object value = getProperty(name);
    return (value != null) ? value : defValue;
  }

  public final int getInt(String name, int defValue) {
    Object value = getProperty(name);
    try {
      // Only String values are parsed: "12" gives 12, while "abc" or a non-String value falls into
      // the catch and returns defValue.
      return (value != null) ? Integer.parseInt((String)value) : defValue;
    } catch (RuntimeException rte) {
      return defValue;
    }
  }

  public final boolean isTrue(String name, String defValue) {
    // A property counts as true only when its value, or defValue if the property is absent, is the
    // String "1".
    return "1".equals(getProperty(name, defValue));
  }

  public void exportTo(Element parent) {
    parent = DOMService.createChildElement(parent, "rtf:shape-properties");
    if (hasID) {
      parent.setAttribute("shape-id", String.valueOf(id));
    }

    // Hashtable enumeration order is unspecified, so property elements can appear in any order.
    for (Enumeration keys = properties.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      Element props = DOMService.createChildElement(parent, "rtf:shape-property");
      props.setAttribute("name", key.toString());

      Object value = properties.get(key);
      if (value instanceof RTFEntry) {
        ((RTFEntry)value).exportTo(props);
      } else {
        DOMService.appendString(props, value.toString());
      }
    }
  }  // exportTo() method

}  // End of ShapeEntry class

/*
 * A shape entry that also holds nested entries. On export it writes its own properties and then
 * each child, in insertion order, inside one rtf:shape-group element.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class ShapeGroup extends ShapeEntry {
  private List list = new ArrayList(4);

  public final List list() {
    return list;
  }

  public final void addEntry(ShapeEntry entry) {
    list.add(entry);
  }

  public void exportTo(Element parent) {
    parent = DOMService.createChildElement(parent, "rtf:shape-group");
    super.exportTo(parent);

    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
      ((ShapeEntry)iterator.next()).exportTo(parent);
    }
  }

}  // End of ShapeGroup class

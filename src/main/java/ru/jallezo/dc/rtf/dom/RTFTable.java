/*
 * Keeps a table as an ordered list of RTFRow objects and exports each row, in insertion order,
 * under one rtf:table element. content() returns the stored list itself, so changes made through
 * it show up in rowCount and in export.
 */
package ru.jallezo.dc.rtf.dom;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class RTFTable implements RTFBlock {
  private List rowList = new LinkedList();

  public RTFTable() {
  }

  public final int rowCount() {
    return rowList.size();
  }

  public final void addRow(RTFRow row) {
    rowList.add(row);
  }

  public final List content() {
    return rowList;
  }

  public void exportTo(Element parent) {
    parent = DOMService.createChildElement(parent, "rtf:table");
    for (Iterator i = rowList.iterator(); i.hasNext();) {
      ((RTFRow) i.next()).exportTo(parent);
    }
  }
}  // End of RTFTable class

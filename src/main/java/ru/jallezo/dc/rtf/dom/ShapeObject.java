/*
 * A shape entry with an optional text flow. On export it writes its properties and then the text
 * as rtf:shape-text, inside one rtf:shape-object element.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

public class ShapeObject extends ShapeEntry {
  private RTFFlow textbox = null;

  public final void setTextbox(RTFFlow flow) {
    textbox = flow;
  }

  public final RTFFlow getTextbox() {
    return textbox;
  }

  public void exportTo(Element parent) {
    parent = DOMService.createChildElement(parent, "rtf:shape-object");
    super.exportTo(parent);
    if (textbox != null) {
      textbox.exportTo(parent, "rtf:shape-text");
    }
  }

}  // End of ShapeObject class

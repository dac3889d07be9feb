/*
 * Keeps an optional Shading that is built from ColorTable.white and ColorTable.black the first
 * time any define method runs; that method then adjusts it. A context can take a copy of a
 * parent's shading through mergeWith, and it compares, deep-clones and exports the shading only
 * when one exists.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.RTFColor;
import ru.jallezo.dc.rtf.dom.objects.Shading;

public class ShadingContext implements Cloneable {
  private Shading shading = null;

  protected ShadingContext() {
  }

  public final void defineShadingStyle(ColorTable parentTable, int newStyle) {
    ensureShadingCreated(parentTable);
    shading.setStyle(newStyle);
  }

  public final void defineShadingBackground(ColorTable parentTable, RTFColor newColor) {
    ensureShadingCreated(parentTable);
    shading.setBackgroundColor(newColor);
  }

  public final void defineShadingFill(ColorTable parentTable, RTFColor newColor) {
    ensureShadingCreated(parentTable);
    shading.setFillColor(newColor);
  }

  public final Shading shading() {
    return shading;
  }

  void mergeWith(ShadingContext parentShading) {
    // An absent parent shading leaves this context's own shading untouched; otherwise this context
    // gets its own copy of the parent's shading, replacing what it had.
    if (parentShading.shading != null) {
      shading = (Shading)parentShading.shading.clone();
    }
  }

  public void reset() {
    shading = null;
  }

  public Object clone() {
    try {
      ShadingContext clone = (ShadingContext)super.clone();
      if (shading != null) {
        clone.shading = (Shading)shading.clone();
      }
      return clone;
    } catch (CloneNotSupportedException cnse) {
      return null;
    }
  }

  public boolean equals(Object obj) {
    try {
      return Utilities.equal(shading, ((ShadingContext)obj).shading);
    } catch (RuntimeException rte) {
      return false;
    }
  }

  private final void ensureShadingCreated(ColorTable parentTable) {
    if (shading == null) {
      shading = new Shading(ColorTable.white, ColorTable.black);
    }
  }

  public void exportTo(Element parent, String tag) {
    // Nothing is written while no shading has been defined.
    if (shading != null) {
      shading.exportTo(parent, tag);
    }
  }

}  // End of ShadingContext class

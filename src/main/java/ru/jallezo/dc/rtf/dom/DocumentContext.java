/*
 * Document-wide settings are held here and exported as rtf:document-context. The boolean flags are
 * set-only: widowOrphan, htmlAutoSpacing, twoSide and lastTabAligned switch them on, and nothing
 * here switches them off. The footnote context and the variables are created on first request by
 * their define methods; their plain getters return null until then, and export includes them only
 * when present. The layout object is always present and always exported.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.objects.Layout;

/**
 * Contains information about document global settings of RTF data model.
 */
public class DocumentContext {
  private Layout layout = new Layout();
  private FootnoteContext footnotes = null;
  private DocumentVariables variables = null;
  private byte gutterStyle = 0;
  /**
   * Default tab width of 720; setTabWidth narrows its argument to short, so values above 32767
   * wrap to negative numbers.
   */
  private short tabWidth = 720;
  private boolean twoSide = false;
  private boolean widowOrphan = false;
  private boolean htmlAutoSpacing = false;
  private boolean useLastTabAlignment = false;

  /* **********************************
   * Helper methods
   */
  public final Layout layout() {
    return layout;
  }

  public final void widowOrphan() {
    widowOrphan = true;
  }

  public final boolean hasWidowOrphan() {
    return widowOrphan;
  }

  public final void htmlAutoSpacing() {
    htmlAutoSpacing = true;
  }

  public final boolean hasHtmlAutoSpacing() {
    return htmlAutoSpacing;
  }

  /**
   * Only the sign of the narrowed byte matters for export; for example, 128 is stored as -128 and
   * exports as "parallel".
   */
  public final void setGutterStyle(int value) {
    gutterStyle = (byte) value;
  }

  public final int getGutterStyle() {
    return gutterStyle;
  }

  public final void twoSide() {
    twoSide = true;
  }

  public final boolean isTwoSide() {
    return twoSide;
  }

  public final void setTabWidth(int value) {
    tabWidth = (short) value;
  }

  public final int getTabWidth() {
    return tabWidth;
  }

  public final void lastTabAligned() {
    useLastTabAlignment = true;
  }

  public final boolean useLastTabAlignment() {
    return useLastTabAlignment;
  }

  /**
   * Returns the existing context when one is already defined, so repeated calls share one object.
   */
  public final FootnoteContext defineFootnoteContext() {
    if (footnotes == null)
      footnotes = new FootnoteContext();
    return footnotes;
  }

  public final FootnoteContext footnoteContext() {
    return footnotes;
  }

  public final DocumentVariables defineVariables() {
    if (variables == null)
      variables = new DocumentVariables();
    return variables;
  }

  public final DocumentVariables variables() {
    return variables;
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:document-context");
    elem.setAttribute("two-side", String.valueOf(twoSide));
    elem.setAttribute("widow-orphan-control", String.valueOf(widowOrphan));
    elem.setAttribute("html-auto-spacing", String.valueOf(htmlAutoSpacing));
    elem.setAttribute("default-tab-width", String.valueOf(tabWidth));
    elem.setAttribute("use-last-tab-alignment", String.valueOf(useLastTabAlignment));
    // 0 gives "left", any positive value "right" and any negative value "parallel".
    elem.setAttribute("gutter-style", gutterStyle == 0 ? "left" : gutterStyle > 0 ? "right" : "parallel");
    layout.exportTo(elem);
    if (footnotes != null) footnotes.exportTo(elem);
    if (variables != null) variables.exportTo(elem);
  }
}

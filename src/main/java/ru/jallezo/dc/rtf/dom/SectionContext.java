/*
 * Holds one section's page settings on top of a shared DocumentContext: the section start code,
 * the title-page flag, header and footer margins, an optional column split, and a layout copied
 * from the document on first access. Width and height queries go through that copy, using the
 * document's gutter style. clone copies the layout and columns but drops the section back
 * reference. exportTo writes everything as one rtf:section-context element.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.Columns;
import ru.jallezo.dc.rtf.dom.objects.Layout;
import ru.jallezo.dc.rtf.dom.objects.SectionStart;

public class SectionContext implements Cloneable {
  /**
   * Set only through bindWithSection and cleared on clone, so a copy has no section until it is
   * bound again.
   */
  private RTFSection section = null;  // Back reference
  private byte start = 0;
  private DocumentContext docContext;
  private Layout layout = null;
  private Columns columns = null;
  private boolean titlePage = false;
  /**
   * Both margins start at 720, the same values that reset() restores.
   */
  private int headerMargin = 720;
  private int footerMargin = 720;

  public SectionContext(DocumentContext documentContext) {
    docContext = documentContext;
  }

  public final DocumentContext documentContext() {
    return docContext;
  }

  final void bindWithSection(RTFSection sec) {
    section = sec;
  }

  public final RTFSection section() {
    return section;
  }

  public final Layout layout() {
    if (layout == null) {
      // The document layout is cloned, so edits made through this section never alter the
      // document's own layout.
      layout = (Layout)docContext.layout().clone();
    }
    return layout;
  }

  public final int textWidth() {
    // Calling this creates the section's own layout copy if none exists yet.
    return layout().textWidth(docContext.getGutterStyle());
  }

  public final int textHeight() {
    return layout().textHeight(docContext.getGutterStyle());
  }

  public final void titlePage() {
    titlePage = true;
  }

  public final boolean hasTitlePage() {
    return titlePage;
  }

  public final void setHeaderMargin(int value) {
    headerMargin = value;
  }

  public final int getHeaderMargin() {
    return headerMargin;
  }

  public final void setFooterMargin(int value) {
    footerMargin = value;
  }

  public final int getFooterMargin() {
    return footerMargin;
  }

  public final void setSectionStart(int value) {
    start = (byte)value;
  }

  public final int getSectionStart() {
    return start;
  }

  public final void defineColumns(int count) {
    // The text width is read once, at call time, so layout changes meant to affect the columns
    // should be made before this call.
    columns = new Columns(count, textWidth());
  }

  public final int columnCount() {
    // Without defineColumns, the section counts as one column.
    return columns == null ? 1 : columns.count();
  }

  public final Columns columns() {
    return columns;
  }

  public void reset() {
    start = 0;
    // Dropping the copy makes the next layout() call clone the document layout again.
    layout = null;
    columns = null;
    titlePage = false;
    headerMargin = 720;
    footerMargin = 720;
  }

  public Object clone() {
    try {
      SectionContext clone = (SectionContext)super.clone();
      if (layout != null) {
        clone.layout = (Layout)layout.clone();
      }
      if (columns != null) {
        clone.columns = (Columns)columns.clone();
      }
      clone.section = null;  // Reset parent
      return clone;
    } catch (CloneNotSupportedException cnse) {
      return null;
    }
  }

  public boolean equals(Object obj) {
    try {
      SectionContext fmt = (SectionContext)obj;

      if (docContext != fmt.docContext) {
        return false;
      }
      // A layout equal to the document's counts the same as no own layout, so a lazily created but
      // unchanged copy does not make two contexts differ.
      if (layout != null && !layout.equals(docContext.layout())) {  // Use base layout if no own
        if (!layout.equals(fmt.layout)) {
          return false;
        }
      } else {
        if (fmt.layout != null && !fmt.layout.equals(docContext.layout())) {
          return false;
        }
      }

      return start == fmt.start && docContext == fmt.docContext &&
          titlePage == fmt.titlePage && headerMargin == fmt.headerMargin &&
          footerMargin == fmt.footerMargin && Utilities.equal(columns, fmt.columns);
    } catch (RuntimeException rte) {
      return false;
    }
  }  // equals() method

  public void exportTo(Element parent) {
    parent = DOMService.createChildElement(parent, "rtf:section-context");

    String value;
    switch (start) {
      case SectionStart.NEW_PAGE:
        value = "new-page";
        break;
      case SectionStart.EVEN_PAGE:
        value = "even-page";
        break;
      case SectionStart.ODD_PAGE:
        value = "odd-page";
        break;
      case SectionStart.NONE:
        value = "continuous";
        break;
      case SectionStart.NEW_COLUMN:
        value = "new-column";
        break;
      default:
        value = "unknown";
        break;
    }
    parent.setAttribute("section-start", value);
    parent.setAttribute("title-page", String.valueOf(titlePage));
    parent.setAttribute("header-margin", String.valueOf(headerMargin));
    parent.setAttribute("footer-margin", String.valueOf(footerMargin));
    // Export goes through layout(), so it creates the layout copy even if the section never
    // touched it.
    layout().exportTo(parent);
    if (columns != null) {
      columns.exportTo(parent);
    }
  }  // exportTo() method

}  // End of SectionContext class

/*
 * Inline content that supplies its plain text through text().
 */
package ru.jallezo.dc.rtf.dom;

public interface RTFString extends RTFInline {
  public String text();
}

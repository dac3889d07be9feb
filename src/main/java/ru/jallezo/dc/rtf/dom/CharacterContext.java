/*
 * Holds the character formatting of a text run on top of ShadingContext and exports it as an
 * rtf:char-context element. The formatting covers font, size, style index, shape flags, underline,
 * colors, highlight, border and spacing. Shape flags share one int bitmask, addressed either by
 * bit number (setShape, hasShape) or by raw mask (setShapeByMask). mergeWith layers another
 * context over this one; clearForMerge can run beforehand to drop the font and underline settings.
 * reset restores the defaults, including a size of 24. exportShape is static so that callers can
 * name a shape mask without an instance.
 */
package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.Border;
import ru.jallezo.dc.rtf.dom.objects.CharacterShape;
import ru.jallezo.dc.rtf.dom.objects.CharacterSpacing;
import ru.jallezo.dc.rtf.dom.objects.CharacterUnderline;
import ru.jallezo.dc.rtf.dom.objects.RTFColor;
import ru.jallezo.dc.rtf.dom.objects.RTFFont;

public class CharacterContext
  extends ShadingContext
  implements CharacterUnderline, CharacterShape {
  /**
   * Each bit stands for one CharacterShape bit number; exportShape scans all 32 bits of this int.
   */
  private int shape = 0;
  /**
   * Stored as a char, so setFontSize keeps only the low 16 bits of its argument; for example, -1
   * is stored as 65535.
   */
  private char size = 24;
  private short style = 0;
  private byte underline = 0;
  private RTFFont font = null;
  private RTFColor backColor = null;
  private RTFColor foreColor = null;
  /**
   * When set, it takes the place of backColor in fillColor.
   */
  private RTFColor highlight = null;
  private RTFColor ulColor = null;
  private Border border = null;
  private CharacterSpacing spacing = null;

  /* **********************************
   * Helper methods
   */
  public final void setFont(RTFFont value) {
    font = value;
  }

  public final RTFFont getFont() {
    return font;
  }

  public final void setFontSize(int value) {
    size = (char) value;
  }

  public final int getFontSize() {
    return size;
  }

  public final void setStyle(int value) {
    style = (short) value;
  }

  public final int getStyle() {
    return style;
  }

  public final void setBackgroundColor(RTFColor value) {
    backColor = value;
  }

  public final RTFColor getBackgroundColor() {
    return backColor;
  }

  public final void setForegroundColor(RTFColor value) {
    foreColor = value;
  }

  public final RTFColor getForegroundColor() {
    return foreColor;
  }

  public final void setUnderlineColor(RTFColor value) {
    ulColor = value;
  }

  public final RTFColor getUnderlineColor() {
    return ulColor;
  }

  public final void setUnderlineStyle(int value) {
    underline = (byte) value;
  }

  public final int getUnderlineStyle() {
    return underline;
  }

  public final void highlight(RTFColor value) {
    highlight = value;
  }

  public final boolean hasHighlighting() {
    return highlight != null;
  }

  /**
   * A run with a red background and a yellow highlight yields yellow; with no highlight, the
   * background (possibly null) is returned.
   */
  public final RTFColor fillColor() {
    return highlight != null ? highlight : backColor;
  }

  public final boolean hasBorder() {
    return border != null;
  }

  /**
   * Each call replaces any earlier border with a new, empty one, whereas defineSpacing keeps and
   * updates the spacing it already holds.
   */
  public final Border defineBorder() {
    return border = new Border();
  }

  public final Border border() {
    return border;
  }

  /**
   * Mask form, taking raw bits. setShapeByMask(4) has the same effect as setShape(2).
   */
  public final void setShapeByMask(int mask) {
    shape |= mask;
  }

  public final void clearShapeByMask(int mask) {
    shape &= ~mask;
  }

  /**
   * Bit-number form; Java uses only the low five bits of the shift count, so 32 acts like 0.
   */
  public final void setShape(int bitNumber) {
    shape |= (1 << bitNumber);
  }

  public final void clearShape(int bitNumber) {
    shape &= ~(1 << bitNumber);
  }

  public final boolean hasShape(int bitNumber) {
    return (shape & (1 << bitNumber)) != 0;
  }

  public final int characterShape() {
    return shape;
  }

  /**
   * Spacing is created once and then reused, so values for different indices accumulate in the
   * same object.
   */
  public final void defineSpacing(int index, int value) {
    if (spacing == null)
      spacing = new CharacterSpacing();
    spacing.set(index, value);
  }

  public final CharacterSpacing characterSpacing() {
    return spacing;
  }

  /**
   * Calls ShadingContext.reset, not this class's reset, so shading is cleared while size, style,
   * shape, colors, highlight, border and spacing are kept. Only the font and the underline style
   * and color are dropped.
   */
  public void clearForMerge() {
    super.reset();
    font = null;
    underline = 0;
    ulColor = null;
  }

  /**
   * Shape bits accumulate: a merge can add bits but never clear them. A zero size, a zero style, a
   * zero underline or a null value leaves this side unchanged. Border and spacing are cloned so the
   * two contexts never share them.
   */
  public void mergeWith(CharacterContext context) {
    // Shading is merged by the superclass before the character fields are layered on.
    super.mergeWith(context);
    shape |= context.shape;
    if (context.size != 0) size = context.size;
    if (context.style != 0) style = context.style;
    if (context.underline != 0) underline = context.underline;
    if (context.font != null) font = context.font;
    if (context.backColor != null) backColor = context.backColor;
    if (context.foreColor != null) foreColor = context.foreColor;
    if (context.ulColor != null) ulColor = context.ulColor;
    if (context.highlight != null) highlight = context.highlight;
    if (context.border != null) border = (Border) context.border.clone();
    if (context.spacing != null) spacing = (CharacterSpacing) context.spacing.clone();
  }

  /* **********************************
   * Overridden methods
   */
  public void reset() {
    super.reset();
    font = null;
    backColor = null;
    foreColor = null;
    highlight = null;
    ulColor = null;
    border = null;
    spacing = null;
    shape = 0;
    size = 24;
    style = 0;
    underline = 0;
  }

  /**
   * Only the border and the spacing are copied here. The remaining references come from the
   * superclass clone.
   */
  public Object clone() {
    CharacterContext obj = (CharacterContext) super.clone();
    if (border != null) obj.border = (Border) border.clone();
    if (spacing != null) obj.spacing = (CharacterSpacing) spacing.clone();
    return obj;
  }

  /**
   * The font is compared by reference, and colors, border and spacing through Utilities.equal. An
   * argument of another class fails the cast and yields false.
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj)) return false;

    try {
      CharacterContext fmt = (CharacterContext) obj;
      return font == fmt.font
        && shape == fmt.shape
        && style == fmt.style
        && size == fmt.size
        && underline == fmt.underline
        && Utilities.equal(backColor, fmt.backColor)
        && Utilities.equal(foreColor, fmt.foreColor)
        && Utilities.equal(highlight, fmt.highlight)
        && Utilities.equal(ulColor, fmt.ulColor)
        && Utilities.equal(border, fmt.border)
        && Utilities.equal(spacing, fmt.spacing);
    }
    catch (RuntimeException ex) {
      return false;
    }
  }

  public void exportTo(Element elem) {
    elem = DOMService.createChildElement(elem, "rtf:char-context");
    // The char is cast to int so the size is written as a number rather than as the character with
    // that code.
    if (size != 0) elem.setAttribute("font-size", String.valueOf((int) size));
    if (style != 222) elem.setAttribute("style-index", String.valueOf(style));
    // The font is written by its table index and not by name.
    if (font != null) elem.setAttribute("font-index", String.valueOf(font.index()));
    if (shape != 0) elem.setAttribute("font-shape", exportShape(shape));
    if (backColor != null) elem.setAttribute("background-color", backColor.toString());
    if (foreColor != null) elem.setAttribute("foreground-color", foreColor.toString());
    if (highlight != null) elem.setAttribute("highlight-color", highlight.toString());
    if (border != null) elem.setAttribute("border", border.toString());
    // Underline color is written only inside exportUnderline, so a color set while the underline
    // style is 0 never appears in the output.
    if (underline != 0) exportUnderline(elem);
    if (spacing != null) spacing.exportTo(elem);
    // Shading is written last, under the char-context element.
    super.exportTo(elem, "rtf:char-shading");
  }

  /**
   * Builds a comma-separated list of names for the set bits in ascending bit order, or "plain"
   * when no bit is set. A set bit without a known name adds "unknown", so two such bits give
   * "unknown,unknown".
   */
  public static String exportShape(int shape) {
    if (shape == 0) return "plain";
    StringBuffer sbuf = new StringBuffer();
    for (int i = 0; i < 32; i++) {
      if ((shape & (1 << i)) != 0) {
        String s;
        switch (i) {
          case BOLD:
            s = "bold";
            break;
          case ITALIC:
            s = "italic";
            break;
          case SMALL_CAPS:
            s = "small-caps";
            break;
          case ALL_CAPS:
            s = "all-caps";
            break;
          case OUTLINE:
            s = "outline";
            break;
          case SHADOW:
            s = "shadow";
            break;
          case EMBOSS:
            s = "emboss";
            break;
          case ENGRAVE:
            s = "engrave";
            break;
          case STRIKE:
            s = "strike";
            break;
          case DOUBLE_STRIKE:
            s = "double-strike";
            break;
          case SUBSCRIPT:
            s = "subscript";
            break;
          case SUPERSCRIPT:
            s = "superscript";
            break;
          case HIDDEN:
            s = "hidden";
            break;
          case WEB_HIDDEN:
            s = "web-hidden";
            break;
          case DELETED:
            s = "deleted";
            break;
          case AS_IS:
            s = "as-is";
            break;
          default:
            s = "unknown";
            break;
        }
        // The comma goes before every name except the first, so the result never starts or ends
        // with a comma.
        if (sbuf.length() != 0) sbuf.append(',');
        sbuf.append(s);
      }
    }
    return sbuf.toString();
  }

  /**
   * Maps the underline code to its name, with "unknown" for unmatched codes, and adds the
   * underline color when one is present.
   */
  private void exportUnderline(Element elem) {
    String s;
    switch (underline) {
      case WORDS_ONLY:
        s = "words-only";
        break;
      case CONTINUOUS:
        s = "continuous";
        break;
      case DOTTED:
        s = "dotted";
        break;
      case DASH:
        s = "dash";
        break;
      case DASH_DOT:
        s = "dash-dot";
        break;
      case DASH_DOT_DOT:
        s = "dash-dot-dot";
        break;
      case DOUBLE:
        s = "double";
        break;
      case HEAVY_WAVE:
        s = "heavy-wave";
        break;
      case LONG_DASH:
        s = "long-dash";
        break;
      case THICK:
        s = "thick";
        break;
      case THICK_DOTTED:
        s = "thick-dotted";
        break;
      case THICK_DASH:
        s = "thick-dash";
        break;
      case THICK_DASH_DOT:
        s = "thick-dash-dot";
        break;
      case THICK_DASH_DOT_DOT:
        s = "thick-dash-dot-dot";
        break;
      case THICK_LONG_DASH:
        s = "thick-long-dash";
        break;
      case DOUBLE_WAVE:
        s = "double-wave";
        break;
      case WAVE:
        s = "wave";
        break;
      default:
        s = "unknown";
        break;
    }
    elem.setAttribute("underline-style", s);
    if (ulColor != null) elem.setAttribute("underline-color", ulColor.toString());
  }
}

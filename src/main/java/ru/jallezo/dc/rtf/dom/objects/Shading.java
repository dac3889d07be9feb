package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * This class contains shading attributes.
 *
 */
public final class Shading implements Cloneable {
   /**
    * Contains percent number (1/100 of % in range 0-10000)
    * of fill color mixed into background: 12.5%, 25%, 37.5%, 50%, 62.5%, 75%, 87.5%
    * and 100% which duplicates the fill color.
    * If this value is negative is contains BACKGROUND-like value of RTF background color that is not supported in HTML
    */
   private int pattern = 0;

   /**
    * This is background color
    */
   private RTFColor background;

   /**
    * This is fill color
    */
   private RTFColor fill;

   /**
    * The color references are stored as given and not copied.
    */
   public Shading(RTFColor backgroundColor, RTFColor fillColor) {
      background = backgroundColor;
      fill = fillColor;
   }

   // \bghoriz 1  Horizontal stripe
   public final static byte HORIZONTAL = -1;
   // \bgvert 2  Vertical stripe
   public final static byte VERTICAL = -2;
   // \bgfdiag 3  Forward diagonal stripe
   public final static byte FORWARD_DIAGONAL = -3;
   // \bgbdiag 4  Backward diagonal stripe
   public final static byte BACKWARD_DIAGONAL = -4;
   // \bgcross 5  Cross hatch
   public final static byte CROSS = -5;
   // \bgdcross 6  Forward diagonal cross hatch
   public final static byte DIAGONAL_CROSS = -6;
   // \bgdkhoriz 7  Dark horizontal stripe
   public final static byte DARK_HORIZONTAL = -7;
   // \bgdkvert 8  Dark vertical stripe
   public final static byte DARK_VERTICAL = -8;
   // \bgdkfdiag 9  Dark forward diagonal stripe
   public final static byte DARK_FORWARD_DIAGONAL = -9;
   // \bgdkbdiag 10 Dark backward diagonal stripe
   public final static byte DARK_BACKWARD_DIAGONAL = -10;
   // \bgdkcross 11 Dark cross hatch
   public final static byte DARK_CROSS = -11;
   // \bgdkdcross 12 Dark forward diagonal cross hatch
   public final static byte DARK_DIAGONAL_CROSS = -12;

   /**
    * Set pattern code.
    * @param pattern see Shading.DARK_DIAGONAL_CROSS, if negative it means predefined dithering pattern not supported by HTML
    */
   public final void setStyle(int pattern) {
      // No range check is done. Values of 0 and up are read as hundredths of a percent of fill,
      // and negative values as pattern codes.
      this.pattern = pattern;
   }

   /**
    * Get Pattern code
    * @return pattern number 0 means solid color, positive values are in 1/100% fractions up to
    * 10000 indicating amount of fill color. Negative values indicate dithering pattern not supported
    * by HTML
    */
   public final int getStyle() {
      return pattern;
   }

   /**
    * Sets background color.
    * @param color
    */
   public final void setBackgroundColor(RTFColor color) {
      background = color;
   }

   /**
    * Return background color
    * @return color set with setBackgroundColor
    */
   public final RTFColor getBackgroundColor() {
      return background;
   }

   /**
    * Sets fill color.
    * @param color
    */
   public final void setFillColor(RTFColor color) {
      fill = color;
   }

   /**
    * Return fill color
    * @return color set with setFillColor
    */
   public final RTFColor getFillColor() {
      return fill;
   }

   public final RTFColor mixedColor() {
      // Solid and patterned shading both return the background unchanged. Positive values mix in
      // fill; for example, 2500 mixes in 25% fill.
      return (pattern <= 0) ? background : background.mixedColor(fill, pattern / ((double)10000));
   }

   public Object clone() {
      try {
         // The clone is shallow, so both copies share the same RTFColor objects; RTFColor has no
         // setters.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public boolean equals(Object other) {
      try {
         // A null or non-Shading argument throws and yields false.
         Shading p = (Shading)other;
         return pattern == p.pattern
            && background.equals(p.background)
            && fill.equals(p.fill);
      }
      catch (RuntimeException ex) {
         return false;
      }
   }

    /**
     * Export to be children of the <code>elem</code> XML element
     * @param elem parent elem of new shading element
     * @param tag tagName of new element
     */
    public void exportTo(Element elem, String tag) {
       // From here on, elem refers to the new child element named by tag.
       elem = DOMService.createChildElement(elem, tag);
       elem.setAttribute("background-color" , background.toString());
       elem.setAttribute("fill-color", fill.toString());

       // A percentage is written as a number under "shading"; a negative code is written by name
       // under "pattern" instead.
       if (pattern>=0) {
          elem.setAttribute("shading", String.valueOf(pattern));
       }
       else {
          String name;
          switch (pattern) {
             case DARK_DIAGONAL_CROSS: name = "dark-diagonal-cross"; break;
             case DARK_CROSS: name = "dark-cross"; break;
             case DARK_BACKWARD_DIAGONAL: name = "dark-backward-diagonal"; break;
             case DARK_FORWARD_DIAGONAL: name = "dark-forward-diagonal"; break;
             case DARK_VERTICAL: name = "dark-vertical"; break;
             case DARK_HORIZONTAL: name = "dark-horizontal"; break;
             case DIAGONAL_CROSS: name = "diagonal-cross"; break;
             case CROSS: name = "cross"; break;
             case BACKWARD_DIAGONAL: name = "backward-diagonal"; break;
             case FORWARD_DIAGONAL: name = "forward-diagonal"; break;
             case VERTICAL: name = "vertical"; break;
             case HORIZONTAL: name = "horizontal"; break;
             // Negative codes outside the listed constants are exported as "unknown".
             default: name = "unknown"; break;
          }
          elem.setAttribute("pattern", name);
       }
    }
}

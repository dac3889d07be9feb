package ru.jallezo.dc.rtf.dom.objects;

/**
* A representation of the color class
*/
public final class RTFColor {
   /**
    * The RGB 24-bit integer number
    */
   private int color;

   /**
    * Constructs a color with the specified red, green, and blue
    * values in the range (0 - 255).
    * @param   r red value (0 - 255)
    * @param   g green value (0 - 255)
    * @param   b blue value (0 - 255)
    */
   public RTFColor(int r, int g, int b) {
      // Red goes in the low byte and blue in the high byte; for example, (255, 128, 0) packs to
      // 0x0080FF. Each input is masked to its low 8 bits, so 256 is stored as 0.
      color = (r & 0xFF) + ((g & 0xFF) << 8) + ((b & 0xFF) << 16);
   }

   /**
    * Returns a number in the range (0 - 255) representing the red
    * component of the color.
    */
   public final int red() {
      return color & 0xFF;
   }

   /**
    * Returns a number in the range (0 - 255) representing the green
    * component of the color.
    */
   public final int green() {
      return (color >> 8) & 0xFF;
   }

   /**
    * Returns a number in the range (0 - 255) representing the blue
    * component of the color.
    */
   public final int blue() {
      return (color >> 16) & 0xFF;
   }

   /**
    * Returns the value of the brightness (0.0 .. 1.0) for the current color
    * value.
    * @returns brightness identically to the <code>Color.getHSBColor</code>
    * value.
    */
   public double brightness() {
      // Brightness is the largest component over 255; for example, (51, 102, 204) gives 204 / 255
      // = 0.8.
      return ((double)Math.max(Math.max(red(), green()), blue()))
         / 255;
   }

   /**
    * Saturation is (max - min) / max, where dif tracks the spread and max the largest component.
    * For example, (51, 102, 204) gives 153 / 204 = 0.75. Black returns 0 rather than dividing by
    * zero.
    */
   public double saturation() {
      int max = red();
      int dif = max - green();
      if (dif<0) {
         max = green();
         dif = -dif;
      }
      
      int d = max - blue();
      if (d < 0) {
         // Blue is the new maximum, so the spread grows by how far blue exceeds the old max,
         // giving blue - min(red, green).
         dif -= d;
         max = blue();
      }
      else {
         if (dif < d) dif = d;
      }

      return (max==0) ? 0 : ((double)dif) / max;
   } 

   /**
    * Returns the value of the hue (0.0 .. 1.0) for the current color
    * value.
    * @returns hue value in the range (0 .. 1)
    */
   public double hue() {
      // maxOff is the sextant offset: 0 when red is the maximum, 2 for green, 4 for blue. The
      // result is (maxOff * dif + d) / (6 * dif). For example, (0, 255, 0) gives 2/6, about 0.333.
      // When components tie, red is preferred over green and green over blue.
      short R = (short)red();
      short G = (short)green();
      short B = (short)blue();

      int max = R;
      int dif = max - G;
      byte maxOff = 0;
         
      if (dif < 0) {
         max = G;
         dif = -dif;
         maxOff = 2;
      }
      
      int d = max - B;
      if (d < 0) {
         dif -= d;
         max = B;
         maxOff = 4;
      }
      else if (dif < d) {
         dif = d;
      }

      // Greys have no hue, and returning here avoids dividing by a zero spread.
      if (dif==0) {
         return 0;
      }

      switch (maxOff) {
         case 0:
            d = G - B;
            // With red as the maximum and blue above green, d is negative, so the offset of 6
            // wraps the hue to just under 1. For example, (204, 51, 102) gives (918 - 51) / 918,
            // about 0.944.
            if (d<0) {
               maxOff = 6;
            }
            break;
         case 2:
            d = B - R;
            break;
         case 4:
            d = R - G;
            break;
      }

      return (maxOff * dif + d) / (6.0 * dif);
   }    
   /**
    * Compares two colors if they are equal.
    * @returns true if the argument colors are the same
    */
   public boolean equals(Object other) {
      // A null or non-RTFColor argument throws inside the cast and is reported as false.
      try {
         return color == ((RTFColor)other).color;
      }
      catch (RuntimeException ex) {
         return false;
      }
   }

   /** Equal colors give equal hash codes. */
   public int hashCode() {
      return color;
   }

   /** Returns string representation of the color.
    * @return string representation of the color
    */
   public String toString() {
      return RTFColor.toString(color);
   }

   /** Returns string representation of 24-bit color integer
    * @return string representation of the color
    */
   public static String toString(int color) {
      // Bytes are printed low byte first, so the output reads red, green, blue. For example, (255,
      // 128, 0) gives "#FF8000".
      return "#" + RTFColor.toTwoHexDigits(color)
         + RTFColor.toTwoHexDigits(color >> 8)
         + RTFColor.toTwoHexDigits(color >> 16);
   }

   /**
    * @returns string represntation of single byte as two HEX digits
    */
   public static String toTwoHexDigits(int number) {
      // Only the low byte is used, and a single hex digit is zero-padded; for example, 10 gives
      // "0A".
      String ss = Integer.toHexString(number & 0xff).toUpperCase();
      return ss.length()>1 ? ss : "0" + ss;
   }

   /**
    * Mixes this color with <code>fill</code> in the given ratio, keeping the
    * mixed brightness.
    */
   public RTFColor mixedColor(RTFColor fill, double ratio) {
      // Components are blended linearly, so ratio 0 keeps this color and ratio 1 gives fill.
      double r = red() * (1 - ratio) + fill.red() * ratio;
      double g = green() * (1 - ratio) + fill.green() * ratio;
      double b = blue() * (1 - ratio) + fill.blue() * ratio;

      // The blend is rescaled so its brightest component matches the blended brightness. For
      // example, red and blue at 0.5 blend to (127.5, 0, 127.5), are scaled by 1.0 / 0.5, and give
      // (255, 0, 255).
      double br = Math.max(r, Math.max(g, b)) / 255;
      // When all blended components are zero, the factor stays 0 and the result is black.
      if (br > 0) {
         br = (brightness() * (1 - ratio) + fill.brightness() * ratio) / br;
      }
      
      return new RTFColor((int)Math.round(r * br),
                          (int)Math.round(g * br),
                          (int)Math.round(b * br));
   }
}

package ru.jallezo.dc.rtf.dom.objects;

import ru.jallezo.dc.core.util.Toggles;

/** Строка формата [\yr][\mo][\dy][\hr][\min][\sec] в которой
 * input year      - год в пределах от 0 до 9999
 * input month     - месяц в пределах от 1 до 12
 * input date      - номер дня в пределах от 1 до 31
 * input hour      - час в пределах от 0 до 23
 * input minute    - минута в пределах от 0 до 59
 * input second    - секунда в пределах от 0 до 61 ("leap seconds"  дополнительно)
 **/
/** Строка формата [\yrMMddHHmmss] в которой <br>
 * input year      - год в пределах от 0 до 9999<br>
 * input month     - месяц в пределах от 1 до 12<br>
 * input date      - номер дня в пределах от 1 до 31<br>
 * input hour      - час в пределах от 0 до 23<br>
 * input minute    - минута в пределах от 0 до 59<br>
 * input second    - секунда в пределах от 0 до 61 ("leap seconds"  дополнительно)<br>
 **/
public final class RTFDate implements Cloneable {
   /**
    * The year is kept apart from the other fields; month through second live in the Toggles,
    * indexed by MONTH..SECOND (0..4).
    */
   private short     year = 0;
   private Toggles fields = new Toggles(5);

   /**
    * YEAR is -1 so that set and get can route it away from the Toggles indices.
    */
   public final static byte YEAR = -1;
   public final static byte MONTH = 0;
   public final static byte DATE = 1;
   public final static byte HOUR = 2;
   public final static byte MINUTE = 3;
   public final static byte SECOND = 4;
   
   public RTFDate() {}
   
   public RTFDate(int y, int m, int d) {
      // The year is narrowed to a short; month and day pass through set, which drops negative
      // values.
      year = (short)y; set(MONTH, m); set(DATE, d);
   }
   
   public RTFDate(int y, int m, int d, int h, int mm, int s) {
      this(y, m, d);
      set(HOUR, h); set(MINUTE, mm); set(SECOND, s);
   }
   
   /**
    * Negative values for non-year fields are ignored, and the previous value is kept. The year
    * accepts any value, narrowed to a short.
    */
   public final void set(int field, int value) {
      if (field==YEAR) {
         year = (short)value;
      }
      else if(value>= 0) {
         fields.set(field, value);
      }
   }

   /** Returns field value.
    * @param field field code
    * @returns field value
    **/
   public final int get(int field) {
      return (field==YEAR) ? year : fields.get(field);
   }

   public Object clone() {
      try {
         // The Toggles is cloned so that changing the copy does not change this date.
         RTFDate d = (RTFDate)super.clone();
         d.fields = (Toggles)fields.clone();
         return d;
      }
      catch (CloneNotSupportedException ex) {
         // This class implements Cloneable, so this branch is not expected to run.
         return null;
      }
   }

   public boolean equals(Object other) {
      try {
         // A null or non-RTFDate argument throws and yields false.
         RTFDate d = (RTFDate)other;
         return year == d.year && fields.equals(d.fields);
      }
      catch (RuntimeException ex) {
         return false;
      }
   }

   public String toString() {
      // The output is "Y.MM.DD hh:mm:ss"; with a four-digit year it is 19 characters, matching the
      // initial capacity. The year itself is not padded.
      StringBuffer buf = new StringBuffer(19);
      buf.append(year);
      for (int i = 0; i < 5; ++i) {
         // Month and day follow dots, the hour follows a space, and minute and second follow
         // colons.
         buf.append((i<2) ? '.' : (i==2) ? ' ' : ':');
         int tmp = fields.get(i);
         // Single-digit values get a leading zero.
         if (tmp<10) buf.append('0');
         buf.append(tmp);
      }
      return buf.toString();
   }
}

/*
 * Byte codes 0 to 4 for section-start kinds; interface fields are implicitly public static final.
 */
package ru.jallezo.dc.rtf.dom.objects;

public interface SectionStart {
   byte NEW_PAGE = 0;
   byte EVEN_PAGE = 1;
   byte ODD_PAGE = 2;
   byte NONE = 3;
   byte NEW_COLUMN = 4;
}

/*
 * Byte codes 0 to 2 for vertical alignment, implicitly public static final interface constants.
 */
package ru.jallezo.dc.rtf.dom.objects;

public interface VerticalAlignment {
   byte TOP = 0;
   byte BOTTOM = 1;
   byte CENTER = 2;
}

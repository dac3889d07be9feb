/*
 * Negative message-category codes that MainLogger maps to fixed warning prefixes.
 */
package ru.jallezo.dc.core.objects;

public interface NSDCLoggerCategories {
    int UNKNOWN_ENCODING   = -1;
    int UNKNOWN_COLOR      = -2;
    int UNKNOWN_STYLE      = -3;
    int CANNOT_RENDER_FONT = -4;
    int CANNOT_RENDER_SHAPE= -5;
}

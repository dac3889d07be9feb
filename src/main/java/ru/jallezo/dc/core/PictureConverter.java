package ru.jallezo.dc.core;

/**
 * Converts a stored picture into a format that a formatter can read.
 */
public interface PictureConverter {
    public boolean isActive();
    public boolean convert(PictureHandler info, String prefix, boolean wmf1);
}

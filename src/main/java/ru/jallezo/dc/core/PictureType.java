package ru.jallezo.dc.core;

/**
 * Picture types as the RTF names them, in the order PictureContext exports them.
 */
public interface PictureType {
    public static final byte BITMAP            = 0;
    public static final byte DEVICE_BITMAP     = 1;
    public static final byte WINDOWS_METAFILE  = 2;
    public static final byte ENHANCED_METAFILE = 3;
    public static final byte METAFILE          = 4;
    public static final byte MAC_PICT          = 5;
    public static final byte PNG               = 6;
    public static final byte JPEG              = 7;
}

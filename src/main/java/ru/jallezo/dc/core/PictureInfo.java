package ru.jallezo.dc.core;

/**
 * Actions a picture pool may require for a picture found in the RTF.
 */
public interface PictureInfo {
    /** The picture data is read and written through the pool. */
    public static final int READ_PICTURE = 1;
    /** The picture is kept as it is, without reading its data. */
    public static final int KEEP_PICTURE = 2;
    /** The picture is dropped. */
    public static final int SKIP_PICTURE = 3;
}

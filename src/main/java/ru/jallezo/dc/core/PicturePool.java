package ru.jallezo.dc.core;

import java.io.OutputStream;

/**
 * Stores the pictures of a document.
 */
public interface PicturePool {
    /**
     * Returns one of the PictureInfo actions.
     */
    public int requiredAction(PictureHandler handler);
    public OutputStream startProcessing(PictureHandler handler);
    public void finishProcessing(PictureHandler handler, OutputStream out, boolean success);
}

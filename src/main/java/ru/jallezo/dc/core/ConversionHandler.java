package ru.jallezo.dc.core;

import java.io.InputStream;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Opens the input of a conversion and writes its resulting documents.
 */
public interface ConversionHandler {
    public InputStream start(String path, CommonLogger logger);
    public DOMImplementation getDOMImplementation();
    public void serialize(Document document, CommonLogger logger,
                          String fullpath, String ext,
                          boolean preserveSpace, boolean indent, int lineWidth);
}

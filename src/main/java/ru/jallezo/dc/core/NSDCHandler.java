/*
 * Implements ConversionHandler for file input and XML output. start opens the source file,
 * getDOMImplementation supplies a Xerces DOM factory, and serialize writes a finished Document
 * with Xerces XMLSerializer to a path derived from the source path. Indentation and encoding come
 * from the shared NSDCContext options "xml-indent" and "encoding". Each failure is logged with a
 * numeric code and then raised as an NSDCException.
 */
package ru.jallezo.dc.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class NSDCHandler implements ConversionHandler {

    private NSDCContext context;
    /**
     * Message codes passed to logger.sendMessage for each kind of failure.
     */
    private static final int IN_NOT_FOUND = 300,
            OUT_NOT_OPENED = 301,
            SERIAL_ERROR = 302;

    public NSDCHandler(NSDCContext context) {
        this.context = context;
    }

    /**
     * The caller owns and closes the returned stream.
     */
    public InputStream start(String path, CommonLogger logger) {
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(path));
            logger.sendMessage("Converting \"" + path + "\"");
            return in;
        } catch (FileNotFoundException e) {
            logger.sendMessage(IN_NOT_FOUND, "File \"" + path + "\" not found");
            throw new NSDCException("Cannot find the input file \"" + path + "\"");
        }
    }

    public DOMImplementation getDOMImplementation() {
        return new DOMImplementationImpl();
    }

    public void serialize(Document document, CommonLogger logger,
                          String fullpath, String ext,
                          boolean preserveSpace, boolean indent, int lineWidth) {
        OutputStream out = null;
        // The output path is the input path with its extension replaced, so "in/doc.txt" with
        // ".xml" becomes "in/doc.xml".
        fullpath = IOService.createPath(fullpath, ext);
        try {
            out = new BufferedOutputStream(IOService.openForWriting(fullpath));
        } catch (IOException e) {
            // serialError always throws, so out is non-null past this block.
            serialError(OUT_NOT_OPENED, logger, fullpath, e);
        }
        OutputFormat format = new OutputFormat(document);
        format.setPreserveSpace(preserveSpace);
        format.setLineWidth(lineWidth);
        // No indentation when indent is false; otherwise "xml-indent", defaulting to 4.
        format.setIndent(indent ? context.getInt("xml-indent", 4) : 0);
        format.setEncoding(context.getOption("encoding", "UTF-8"));
        try {
            new XMLSerializer(out, format).serialize(document);
            IOService.closeOut(out);
            logger.sendMessage("Writing on \"" + fullpath + "\" successful");
        } catch (IOException e) {
            // On a write failure the stream is closed and the partial file deleted before the
            // error is raised.
            IOService.closeOut(out);
            new File(fullpath).delete();
            serialError(SERIAL_ERROR, logger, fullpath, e);
        }
    }

    /**
     * Logs the exception through debug, then a coded message with its text, then throws.
     */
    private static void serialError(int message_code, CommonLogger logger, String fullpath, IOException e) {
        logger.debug(e);
        logger.sendMessage(message_code, "Writing on \"" + fullpath + "\" failed by the following reason:\n" + e.getMessage());
        throw new NSDCException("Writing on \"" + fullpath + "\" failed");
    }
}

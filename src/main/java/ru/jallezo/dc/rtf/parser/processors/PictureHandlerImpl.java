/*
 * Wraps one picture being parsed so that a picture pool can inspect it and receive its data. The
 * pool and the parser come from the constructor, and the Picture is supplied later through
 * attachPicture. The picture accessors forward to that picture or its context, so they need it
 * attached first. preparePicture gets an output stream from the pool and has the parser route the
 * picture data into it while it reads on. It then reports success or failure back to the pool.
 */
package ru.jallezo.dc.rtf.parser.processors;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import ru.jallezo.dc.core.PictureHandler;
import ru.jallezo.dc.core.PicturePool;
import ru.jallezo.dc.core.ProcessLoggerFactory;
import ru.jallezo.dc.core.SystemLogger;
import ru.jallezo.dc.core.objects.DummyProcessLogger;
import ru.jallezo.dc.rtf.dom.Picture;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFParsingException;

public class PictureHandlerImpl implements PictureHandler {
    private PicturePool    pool;
    
    private RTFParser      parser;
    private Picture        picture        = null;
    private Object         id             = null;
    
    boolean urlSpecified = false;
    
    /**
     * Creates a picture handler which is able to process the specified picture
     *
     * @param pool         the picture pool to deal with
     * @param parser       a parser that has dealt with this picture
     */
    public PictureHandlerImpl(PicturePool pool, RTFParser parser) {
        this.pool   = pool;
        this.parser = parser;
    }
    
    /* Logging and other utilities */
    
    public final void info(String message) {
        // If the logger cannot be used as a SystemLogger, the RuntimeException this raises is
        // swallowed and the message is dropped.
        try {
            ((SystemLogger)parser.context().logger()).sendMessage(message);
        } catch (RuntimeException ex) {
        }
    }
    
    public final void warning(String message) {
        parser.sendMessage(100, message);
    }
    
    public final Thread newProcessLogger(String title, InputStream in) {
        try {
            return ((ProcessLoggerFactory)parser.context().logger()).newProcessLogger(title, in);
        } catch (RuntimeException ex) {
        }
        
        // Reached when the logger is not a ProcessLoggerFactory or the call fails; the stream is
        // still handed to a DummyProcessLogger.
        return new DummyProcessLogger(in);
    }
    
    /* Picture handling */
    
    public final void attachPicture(Picture value) {
        this.picture = value;
    }
    
    public final Picture picture() {
        return picture;
    }
    
    public final void setPictureID(Object value) {
        id = value;
    }
    
    public final Object getPictureID() {
        return id;
    }
    
    public final int requiredAction() {
        return pool.requiredAction(this);
    }
    
    public final void set(int index, int value) {
        picture.set(index, value);
    }
    
    public final int get(int index) {
        return picture.get(index);
    }
    
    public final void setURL(URL value) {
        picture.setURL(value);
    }
    
    public final URL getURL() {
        return picture.getURL();
    }
    
    public final int getUniqueTag() {
        // Slot 6 of the context is where the picture processor stores the bliptag parameter.
        return picture.context().get(6);
    }
    
    public final int getPictureType() {
        return picture.context().getType();
    }
    
    public final Object getContext() {
        return picture.context();
    }
    
    public final void pictureWasChanged() {
        // Detaches the context by attaching null; the context-based getters above read that
        // context.
        picture.attachContext(null);
    }
    
    /* Getting the picture */
    
    public RTFObject preparePicture() {
        /* Do the job with the picture */
        OutputStream out = pool.startProcessing(this);
        
        if (out == null)
            throw new RTFParsingException("Picture pool have provided no stream for writing the picture");
        
        // Gives the pool's stream to the parser context as the picture target before reading
        // continues.
        parser.context().handlePicture(out);
        
        boolean prepared = false;
        
        try {
            // Reads on at the current depth; if this throws, prepared stays false.
            parser.nextToken(parser.deepness());
            // prepared is set first, so a failure inside finishProcessing(true) does not also
            // trigger finishProcessing(false).
            prepared = true;
            pool.finishProcessing(this, out, true);
            
            return new RTFObject(RTFObject.PICTURE, picture);
        } finally {
            // The pool is told of the failure, and the exception keeps propagating.
            if (!prepared)
                pool.finishProcessing(this, out, false);
        }
        
    }
}

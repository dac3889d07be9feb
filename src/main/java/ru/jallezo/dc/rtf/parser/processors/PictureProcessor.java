package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.core.PictureInfo;
import ru.jallezo.dc.core.PicturePool;
import ru.jallezo.dc.core.PictureType;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.Picture;
import ru.jallezo.dc.rtf.dom.PictureContext;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.ShapeEntry;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFPictureFoundException;

/**
 * Handles the pict destination and its shppict and nonshppict wrappers. alreadyGot records that a
 * shppict picture was produced, so the nonshppict alternative that follows is dropped.
 */
public class PictureProcessor extends RTFDestinationProcessor implements PictureInfo, PictureType {
    /* Some related local variables */
    
    private PicturePool  pool;
    private boolean      alreadyGot   = false;
    
    /* Special values of destination type */
    
    private static final byte SHPPICT = -1;
    private static final byte NONSHPPICT = -2;
    
    /* Own destinations */
    
    private static final String PICT_COMMAND = "pict";
    
    private static String[] commandNames = {
        PICT_COMMAND, "shppict", "nonshppict"
    };
    
    /**
     * Creates a picture processor for the specified parser
     *
     * @param parser       the parser to create processor for
     */
    public PictureProcessor(RTFParser parser) {
        super(parser);
        
        // Without a picture pool, pict is registered as unused and pictures are not processed.
        pool = (PicturePool)parser.getProperty("picture.pool");
        
        if (pool == null)
            unusedDestination(PICT_COMMAND);
        else
            registerDestination(PICT_COMMAND, 0);
        
        overlapFlag("shppict",    SHPPICT);
        overlapFlag("nonshppict", NONSHPPICT);
    }
    
    /**
     * Returns a list of commands that should be processed by this processor
     *
     * @return a list of commands to be processed
     */
    public static String[] commandNames() {
        return commandNames;
    }
    
    /**
     * Process the specified destination
     *
     * @param destination  the destination handler object for the processed destination
     *
     * @return a processing result (an RTFObject), or null
     */
    protected Object processDestination(RTFDestinationHandler destination) {
        // Any nonzero kind is the picprop destination registered below with -1; it only attaches
        // shape properties.
        if (destination.kind() != 0) {
            processPictureProperties(destination);
            return null;
        }
        
        /* Determine destination type */
        
        byte destType = 0;
        
        try {
            // The wrapper code is the "pict" property that processCommand stores on the enclosing
            // destination. A missing parent or property leaves 0, meaning a bare pict.
            destType = (byte)Utilities.toInt(destination.parent().getProperty(PICT_COMMAND), 0);
        } catch (NullPointerException ex) {
        }
        
        // This is the fallback copy of a picture already taken from shppict. The flag is cleared
        // so the next pair starts fresh.
        if (destType == NONSHPPICT && alreadyGot) {
            alreadyGot = false;
            return null; /* Prevent duplication of picture */
        }
        
        /* Define this processor know these picture properties */
        
        overlapFlags(
        new String[] {"wbitmap", "dibitmap", "emfblip", "macpict", "pngblip", "jpegblip"},
        new int     [] {40, 41, 43, 45, 46, 47}
        );
        
        // processCommand splits each code into group code / 20 and remainder code % 20. Group 2
        // sets the picture type to the remainder. For example, wmetafile 42 gives type 2, and its
        // parameter becomes the metafile type.
        overlapValues(
        new String[] {"wmetafile", "pmmetafile"},
        new int     [] {42, 44},
        new int     [] {1, 0}
        );
        
        // Codes 0 to 19 go to the picture context and 20 to 39 to the picture. For example,
        // picwgoal 20 is stored as picture slot 0, which is checked after processing.
        overlapValues(
        new String[] {"picw", "pich", "picbpp", "wbmbitspixel", "wbmplanes", "wbmwidthbytes", "blipupi", "bliptag", "picwgoal", "pichgoal", "picscalex", "picscaley", "piccropl", "piccropr", "piccropt", "piccropb"},
        new int     [] {0, 1, 2, 2, 3, 4, 5, 6, 20, 21, 22, 23, 24, 25, 26, 27},
        null
        );
        
        registerDestination("picprop", -1);
        
        /* Create picture object, handler and put them in the destination handler */
        
        PictureHandlerImpl handler = new PictureHandlerImpl(pool, parser());
        
        // The picture and its context must exist before destination.process, because commands
        // inside the group store values into them.
        handler.attachPicture(new Picture());
        handler.picture().attachContext(new PictureContext());
        
        // processCommand and the picprop handler find the picture through this property.
        destination.setProperty("picture", handler.picture());
        
        /* Define a mark about waiting for a picture */
        parser().context().waitPicture();
        // Any new pict clears the flag, so a nonshppict is skipped only when no other pict came
        // between it and the shppict picture.
        alreadyGot = false;
        
        /* Process properties and control tokens of the picture */
        try {
            destination.process();
        } catch (RTFPictureFoundException ex) {
            // Slots 0 and 1 of the picture are picwgoal and pichgoal; a zero in either skips the
            // picture.
            if (handler.get(0) == 0 || handler.get(1) == 0) {
                handler.warning("Undefined picture width or height goal. The picture is skipped");
                return null;
            }
            
            /* Determine an action to be done with the picture */
            switch (handler.requiredAction()) {
                // Action 1 reads the data through preparePicture, except inside shppict. Action 2
                // returns the picture without reading it. Action 3 drops it.
                case READ_PICTURE :
                    if (destType == SHPPICT) // Pictures from nonshppict exist
                        return null;
                    break;
                case KEEP_PICTURE :
                    if (destType == SHPPICT)
                        alreadyGot = true;
                    return new RTFObject(RTFObject.PICTURE, handler.picture());
                case SKIP_PICTURE :
                    if (destType != SHPPICT) // Pictures from nonshppict exist
                        handler.warning("Cannot process a picture. The picture is skipped");
                    return null;
            }
            
            /* Do the job with the picture */
            RTFObject obj = handler.preparePicture();
            
            // Only a picture produced from shppict sets the flag.
            if (destType == SHPPICT)
                alreadyGot = true;
            return obj;
        }
        
        // Reached when the group ends without RTFPictureFoundException.
        return null;
    }
    
    private void processPictureProperties(RTFDestinationHandler destination) {
        try {
            // Any failure, such as a missing parent or picture, is ignored. The group is still
            // processed so that its contents are consumed.
            ShapeEntry properties = ((Picture)destination.parent().getProperty("picture")).defineProperties();
            destination.setProperty("shape-entry", properties);
        } catch (Exception ex) {
            // Intentionally left unfilled
        }
        
        // Continue if picture parameters are not supported
        destination.process();
    }
    
    protected boolean processCommand(String name, int code, RTFCommand command) {
        if (code == SHPPICT || code == NONSHPPICT) {
            try {
                // Inside an sv destination these tokens are not treated as wrappers.
                if (parser().context().destination().name().equals("sv"))
                    return false;
            } catch (NullPointerException ex) {
            }
            
            // The code is stored as the "pict" property, which processDestination reads from the
            // parent of the nested pict.
            new RTFDestinationHandler(parser(), code, name).setProperty("pict", new Integer(code));
            return false;
        }
        
        try {
            Picture picture = (Picture)parser().context().destination().getProperty("picture");
            // For example, macpict 45 gives group 2 and type 5, and picscalex 22 gives picture
            // slot 2.
            int group = code / 20;
            code %= 20;
            
            int param = command.parameter();
            
            switch (group) {
                case 0 :
                    picture.context().set(code, param);
                    break;
                case 1 :
                    picture.set(code, param);
                    break;
                case 2 :
                    picture.context().setType(code);
                    if (code == WINDOWS_METAFILE || code == METAFILE)
                        picture.context().setMetafileType(param);
                    break;
            }
            
            
        } catch (NullPointerException ex) {
        }
        
        return false;
    }
    
}

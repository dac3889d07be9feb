/*
 * Builds shape trees from shp and shpgrp groups and fills in their properties. processDestination
 * makes a ShapeObject or a ShapeGroup. If there is no enclosing shape entry, it wraps the new
 * entry in a new RTFShape, stores that in the shape field and the destination, and registers the
 * shape sub-words; otherwise it adds the entry to the enclosing ShapeGroup. processCommand writes
 * positions and flags onto the shape field, which is saved and restored around each destination.
 * shptxt and shprslt groups run the flow processor and store its result as the textbox or the
 * shape result.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFShape;
import ru.jallezo.dc.rtf.dom.ShapeEntry;
import ru.jallezo.dc.rtf.dom.ShapeGroup;
import ru.jallezo.dc.rtf.dom.ShapeObject;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFFlowProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

public class ShapeProcessor extends RTFDestinationProcessor {
    /* Destinations processed by this processor */
    private static final byte SHP     =  0;
    /**
     * shptxt and shprslt use kinds below SHPGRP, which processDestination sends to processPara.
     */
    private static final byte SHPGRP  = -1;
    private static final byte SHPTXT  = -2;
    private static final byte SHPRSLT = -3;
    
    /* Some specific constant values */
    private static final byte IN_HEADER = -1;
    /**
     * processCommand handles these negative codes one by one; every other code is a position
     * index.
     */
    private static final byte IN_FRONT  = -2;
    private static final byte ANCHOR    = -3;
    
    /**
     * shpinst is accepted and has no effect.
     */
    private static final byte SHPINST  = -4;
    
    /* Own destinations */
    private static String[] commandNames = {"shp", "shpgrp"};
    
    /**
     * The shape that processCommand writes to; while it is null, commands raise a
     * NullPointerException that is swallowed.
     */
    private RTFShape shape = null;
    
    /**
     * Creates a shape processor for the specified RTF parser
     *
     * @param parser       the RTF parser to be attached to
     */
    public ShapeProcessor(RTFParser parser) {
        super(parser);
        
        registerDestinations(commandNames, new int[] {SHP, SHPGRP});
    }
    
    /**
     * Returns a list of destinations that can be processed by this processor
     *
     * @return a list of destinations to be processed
     */
    public static String[] commandNames() {
        return commandNames;
    }
    
    /**
     * Processes a RTF destination
     *
     * @param destination  the handler of the destination to be processed
     *
     * @return RTF object relative to the processed destination
     */
    protected Object processDestination(RTFDestinationHandler destination) {
        if (destination.kind() < SHPGRP) {
            processPara(destination);
            return null;
        }
        
        // Kind 0 (shp) gives a leaf object, and kind -1 (shpgrp) gives a group.
        ShapeEntry child = (destination.kind() == SHP) ? new ShapeObject() : new ShapeGroup();
        
        RTFShape oldShape = shape;
        
        try {
            /* Do we have a parent shape object? */
            ShapeEntry entry = null;
            
            try {
                // The enclosing shape-entry is set either by an enclosing shp or shpgrp or by the
                // picture processor for picprop; a missing parent or property leaves entry null.
                entry = (ShapeEntry)parser().context().destination().parent().getProperty("shape-entry");
            } catch (NullPointerException ex) {
            }
            
            if (entry == null) {
                shape = new RTFShape();
                shape.setEntry(child);
                
                destination.setProperty("shape", shape);
                
                // The sub-words are registered only when a top-level shape starts.
                registerShapeCommands();
            } else {
                try {
                    ((ShapeGroup)entry).addEntry(child);
                } catch (ClassCastException ex) {
                    // An enclosing entry that is not a ShapeGroup cannot hold children, so this
                    // shape is dropped; the finally block still restores the field.
                    warning("Shape inside a shape is ignored");
                    return null;
                }
            }
            
            // Nested destinations read this property as their parent entry.
            destination.setProperty("shape-entry", child);
            
            /* Complete the processing */
            destination.process();
            
            Object result = destination.getProperty("shape");
            
            return (result != null) ? new RTFObject(RTFObject.SHAPE, result) : null;
        } finally {
            // Puts back the shape that was current before this destination, which may be null.
            shape = oldShape;
        }
    }
    
    private void registerShapeCommands() {
        registerDestinations(new String[] {"shptxt", "shprslt"}, new int[] {SHPTXT, SHPRSLT});
        
        // shpleft 2, shptop 0, shpbottom 1, shpright 3, shpz 4, shpwr 7 and shpwrk 8 reach
        // setPosition unchanged as indices.
        overlapValues(
        new String[] {"shpleft", "shptop", "shpbottom", "shpright", "shpz", "shpfhdr", "shpwr", "shpwrk", "shpfblwtxt"},
        new int     [] {2, 0, 1, 3, 4, IN_HEADER, 7, 8, IN_FRONT},
        null
        );
        
        // The reference flags shpbx* (10 to 13) and shpby* (20 to 23) are rewritten in
        // processCommand.
        overlapFlags(
        new String[] {"shpbxpage", "shpbxmargin", "shpbxcolumn", "shpbxignore", "shpbypage", "shpbymargin", "shpbypara", "shpbyignore", "shplockanchor", "shpinst"},
        new int     [] {11, 12, 10, 13, 21, 22, 20, 23, ANCHOR, SHPINST}
        );
    }
    
    private void processPara(RTFDestinationHandler destination) {
        RTFFlowProcessor processor = parser().flowProcessor();
        
        // Without a flow processor, the text and result groups are not handled.
        if (processor == null) return;
        
        try {
            // shptxt fills the enclosing ShapeObject's textbox, and shprslt fills the enclosing
            // RTFShape's result.
            if (destination.kind() == SHPTXT) {
                ShapeObject obj = (ShapeObject)destination.parent().getProperty("shape-entry");
                obj.setTextbox(processor.processFlow(null));
            } else {
                RTFShape shape = (RTFShape)destination.parent().getProperty("shape");
                shape.setResult(processor.processFlow(null));
            }
        } catch (NullPointerException ex) {
            // Reached when the enclosing destination lacks the expected property, e.g. shprslt
            // outside a top-level shape.
            warning("Destination '" + destination.name() + "' was ignored because of wrong place");
        }
    }
    
    /**
     * Processes the specified command
     *
     * @param command      the command to be processed
     *
     * @return if any other processor may handle this command
     */
    protected boolean processCommand(String name, int code, RTFCommand command) {
        try {
            int param = command.parameter();
            
            switch (code) {
                case ANCHOR :
                    // Set whatever the parameter is.
                    shape.setLockAnchor(true);
                    break;
                case IN_FRONT :
                    // A shpfblwtxt parameter of 0 means the shape is in front of the text.
                    shape.setInFrontOfText(param == 0);
                    break;
                case IN_HEADER :
                    shape.setInHeader(param != 0);
                    break;
                case SHPINST :
                    break;
                default:
                    /* Horizontal and vertical reference flags become positions 5 and 6 */
                    switch (code / 10) {
                        case 1:
                            param = code - 10;
                            code = 5;
                            break;
                        case 2:
                            param = code - 20;
                            code = 6;
                            break;
                    }
                    
                    shape.setPosition(code, param);
            }
        } catch (NullPointerException ex) {
        }
        
        // Returns false on every path.
        return false;
    }
    
    private final void warning(String message) {
        parser().sendMessage(103, message);
    }
    
}

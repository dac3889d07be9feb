/*
 * Builds a CustomInformation of named custom properties from the userprops group. The outer group
 * registers nested name, value and link destinations and then drives them. Each name starts a new
 * CustomProperty, and the value, link and proptype commands that follow fill in the most recent
 * one.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.CustomInformation;
import ru.jallezo.dc.rtf.dom.objects.CustomProperty;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

/**
 * <code>CustomInfoProcessor</code> provides a hierarchy
 * of <code>CustomProperty</code> objects.
 */
public class CustomInfoProcessor extends RTFDestinationProcessor {
    private CustomInformation info;
    /**
     * Most recently named property; value, link and type commands apply to it and are dropped
     * while it is null, so a name must come before them.
     */
    private CustomProperty prop;

    private final static byte NAME = 0;
    private final static byte VALUE = -1;
    /**
     * Zero and negative kinds mark the nested destinations, so only the outer userprops group
     * takes the positive-kind path below.
     */
    private final static byte LINK = -2;

// CONSTRUCTORS
   /**
    Constructs custom properties processor obtaining information
    kind from parser property <code>custominfo.kind</code>.

    @param parser parser this processor is created for
    */
    public CustomInfoProcessor(RTFParser parser) {
        super(parser);
        info = new CustomInformation();
        prop = null;
        init(intProperty("custominfo.kind"));
    }

   /**
    Constructs custom properties processor with specified kind of information.

    @param parser parser this processor is created for
    @param kind information kind
    */
    public CustomInfoProcessor(RTFParser parser, int kind) {
        super(parser);
        info = new CustomInformation();
        prop = null;
        init(kind);
    }


// IMPLEMENTATION
    private void init(int kind) {
        ensureSpecialKind(kind);
        registerDestination("userprops", kind);
    }

// OVERRIDES
    private static String[] commandNames = { "userprops" };

    public static String[] commandNames() { return commandNames; }

    protected Object processDestination(RTFDestinationHandler destination) {
        int kind = destination.kind();
        if (kind > 0) return processCustomProperties(destination);
        String value = destination.extractPlainText(false);

        if (value != null) {
		   switch (kind) {
		    // The property is stored under its name at once and filled in afterwards, so a name
		    // with no value or link still appears in the result.
		    case NAME:  prop = new CustomProperty();  info.setProperty(value, prop); break;
		    case VALUE: if (prop != null) prop.setValue(value); break;
		    case LINK:  if (prop != null) prop.setBookmarkName(value); break;
		   }
        }
        return null;
    }

    private Object processCustomProperties(RTFDestinationHandler destination) {
        registerDestinations(new String[]{ "propname", "staticval", "linkval" }, new int[]{NAME, VALUE, LINK});
        // proptype shares code NAME, but processCommand ignores the code, so its parameter simply
        // becomes the type of the current property.
        overlapValue("proptype", NAME, 0);
        unusedDestination(destination.name());
        // The nested destinations and proptype are registered before this call so that they are
        // recognized while the group's contents are processed.
        destination.process();
        return info;
    }

    protected boolean processCommand(String name, int code, RTFCommand command) {
        if (prop != null) prop.setType(command.parameter());
        return false;
    }
}

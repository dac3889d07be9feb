package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.Bookmark;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

/**
 * Processes bookmark start and end destinations.
 */
public class BookmarkProcessor extends RTFDestinationProcessor {
    /**
     * Kind of the bookmark start destination.
     */
    private static final byte START = 0;
    /**
     * Kind of the bookmark end destination.
     */
    private static final byte END = -1;
    /**
     * Bookmark start command name, also used as the destination property key
     * of the bookmark being defined.
     * @see ru.jallezo.dc.rtf.dom.Bookmark
     */
    private static final String BOOKSTART = "bkmkstart";

    /**
     * Array index matches the kind passed to registerDestinations: bkmkstart is START (0), bkmkend
     * is END (-1).
     */
    private static String[] commandNames = new String[]{BOOKSTART, "bkmkend"};

    /**
     * Creates a new parser for bookmark destinations.
     */
    public BookmarkProcessor(RTFParser p) {
        super(p);
        registerDestinations(commandNames, new int[]{START, END});
    }

    /**
     * Returns the list of commands this processors can recognize.
     */
    public static String[] commandNames() {
        return commandNames;
    }


    /**
     * Parses the bookmark destination and returns the bookmark object.
     */
    protected Object processDestination(RTFDestinationHandler dh) {
        Bookmark bm = new Bookmark();

        if (dh.kind() == START) {
            // The column commands are registered only while a bookmark start is parsed: bkmkcolf
            // is code 0 and bkmkcoll is code 1.
            overlapValues(new String[]{"bkmkcolf", "bkmkcoll"}, new int[]{0, 1}, null);
            // Binding the bookmark here lets processCommand find it for the column commands within
            // this destination.
            dh.setProperty(BOOKSTART, bm);
            bm.setStartBookmark(true);
        } else {
            bm.setStartBookmark(false);
        }

        // The bookmark name is the destination's plain text, taken after its properties are set.
        bm.setName(dh.extractPlainText(false));

        return new RTFObject(RTFObject.BOOKMARK, bm);
    }

    /**
     * The code from registration (0 or 1) is passed to setColumnNumber unchanged.
     */
    protected boolean processCommand(String name, int code, RTFCommand com) {
        // Must be Bookmark that is bound to BOOKSTART
        try {
            ((Bookmark) parser().context().destination().getProperty(BOOKSTART)).
                    setColumnNumber(code, com.parameter());
        } catch (NullPointerException npe) {
            // no bookmark in the current destination
        }
        // Always returns false, whether or not a bookmark was found.
        return false;
    }
}

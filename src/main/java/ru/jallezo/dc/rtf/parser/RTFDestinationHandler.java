package ru.jallezo.dc.rtf.parser;

import java.util.Hashtable;

/**
 * This class is intended for processing of particular RTF destinations.
 * An object of the class represents current destination during parsing
 * of the destination corresponding to the object. It provides the
 * access to parameters of both general RTF parser and the current
 * destination.
 */

public class RTFDestinationHandler extends RTFGroupHandler {

    // type of this destination
    private int kind;
    // name of this destination
    private String name;
    // parent destination
    private RTFDestinationHandler parent;
    // local data of the destination
    private Hashtable locData = null;

    /**
     * Constructor of the the destination handler.
     * @param parser active RTF parser
     * @param kind type of the destination
     * @param name name of the destination
     */
    public RTFDestinationHandler (RTFParser parser, int kind, String name) {
        // The parser is passed on to RTFGroupHandler before the destination is switched.
        super(parser);
        this.kind = kind;
        this.name = name;
        // Construction makes this the current destination of the parser context. The destination
        // it replaces becomes the parent.
        parent = parser.context().changeDestination(this);
    }

    /**
     * Returns type of this destination
     */
    public final int kind () {
        return kind;
    }

    /**
     * Returns name of the destination (i.e. without control sequence
     * '\' in front of it.
     */
    public final String name () {
        return name;
    }

    /**
     * Returns the parent destination
     */
    public final RTFDestinationHandler parent () {
        return parent;
    }

    /**
     * Defines process-specific data.
     * @param key type of the data
     * @param value value of the data
     */
    public final void setProperty (Object key, Object value) {
        if (locData == null)
            locData = new Hashtable();
        locData.put(key, value);
    }

    /**
     * Returns a process-specific data by its type.
     * @param key type of the requested data
     * @return value of the requested data or null if not defined
     */
    public final Object getProperty (Object key) {
        return locData == null ? null : locData.get(key);
    }

    /**
     * Returns the next token of the currently processed group.
     */
    public final RTFToken nextToken () {
        // Tokens are limited to this handler's group depth. Null marks the end of that group.
        return parser().nextToken(deepness());
    }
    
    /**
     * Extracts the first plain text string from the flow being processed.
     * @param autoskip true - return right after the first plain text is found,
     *                 false - process the rest of the group before returning it
     * @return the first plain text or null if there is none
     */
    public String extractPlainText (boolean autoskip) {
        RTFToken token;
        // Tokens of kind -4 are the ones returned as plain text. Others are passed over.
        while ((token = nextToken()) != null) {
            if (token.kind() == RTFToken.STRING) {
                // With autoskip false, the rest of the group is consumed before the text is
                // returned.
                if (!autoskip)
                    process();
                return token.text();
            }
        }
        return null;
    }

    /**
     * Processes the destination flow up to the end.
     */
    public final void process () {
        while (nextToken() != null);
    }

    // for case when there are some destination levels beween
    // this command level and the target level i.e. the level,
    // where the command has appeared.
    public void skip () {
        // Destinations opened deeper than this one are first skipped from the inside out. Then
        // this destination skips nested levels until its own depth and ends its group there.
        RTFDestinationHandler dest;
        while ((dest = parser().context().destination()) != this && dest.deepness() > deepness()) {
            dest.skip();
            parser().skipDestination();
        }
        while (this == parser().context().destination()) {
            if (parser().deepness() == deepness()) {
                parser().skipUntilEndOfGroup();
                return;
            } else
                parser().skipDestination();
        }
        // Reached when the current destination is neither this one nor one nested inside it.
        throw new IllegalStateException("Try to skip an alien destination '" +
                                        parser().context().destination().name() + "'");
    }

}

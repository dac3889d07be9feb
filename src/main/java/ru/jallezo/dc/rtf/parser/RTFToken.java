package ru.jallezo.dc.rtf.parser;

import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.RTFObject;

/**
 * Generic token recognized as:
 * <ul>
 *   <li>special objects;</li>
 *   <li>group characters <code>{</code> and <code>}</code>;</li>
 *   <li>RTF commands and their destinations;</li>
 *   <li>normal text.</li>
 * </ul>
 */
public final class RTFToken {
    /** The kind of special picture token. */
    public static final byte PICTURE = 0;
    /** The kind of token which carries an RTF object. */
    public static final byte RTF_OBJECT = -1;
    /** The kind of token for {. */
    public static final byte OPEN_GROUP = -2;
    /** The kind of token for }. */
    public static final byte CLOSE_GROUP = -3;
    /**
     * The kind of token for text.
     */
    public static final byte STRING = -4;
    /**
     * The kind of token for destinations
     * (like {&#92;*&#92;co abc}).
     */
    public static final byte OPEN_DESTINATION = -5;
    /**
     * The kind of token for commands.
     */
    public static final byte COMMAND = -6;

    /** The kind of this token. */
    private int kind = -7;
    /** The text for token for characters, or the command name. */
    private String textOrName = null;
    /** Other data about token which may be required by processors. */
    private RTFCommand com = null;

    /**
     * Constructs a token of the given kind without data, such as
     * <code>{</code> or <code>}</code>.
     * @param kind The kind of special token.
     */
    public RTFToken(int kind) {
        // Used for the group tokens, which carry neither text nor command.
        this.kind = kind;
    }

    /**
     * Constructs a special kind of token.
     * @param kind The kind of special token.
     * @param obj  The payload.
     * @see #PICTURE
     */
    public RTFToken(int kind, Object obj) {
        this.kind = kind;
        // The payload is held as the key of an RTFCommand of type RTF_OBJECT, the same way object
        // tokens hold theirs.
        com = new RTFCommand(obj, RTF_OBJECT);
    }

    /**
     * Constructs an RTF object token.
     * @param obj The object payload.
     */
    public RTFToken(RTFObject obj) {
        this.kind = RTF_OBJECT;
        // object() casts this key back to RTFObject, so every token of kind RTF_OBJECT must carry
        // an RTFObject. That includes tokens built by the (int, Object) constructor.
        this.com = new RTFCommand(obj, RTF_OBJECT);
    }

    /**
     * Constructs the text token.
     * @param text The string of characters.
     */
    public RTFToken(String text) {
        this.kind = STRING;
        this.textOrName = text;
    }

    /**
     * Constructs a destination or ordinary command token.
     * @param kind The kind of special token.
     * @param name The command name.
     * @param com  The command descriptor.
     * @see #OPEN_DESTINATION
     * @see #COMMAND
     */
    public RTFToken(int kind, String name, RTFCommand com) {
        this.kind = kind;
        this.textOrName = name;
        this.com = com;
    }

    /**
     * Returns the kind of this token, which can be: non-negative, a command,
     * a destination, an RTF object, a group, or plain text.
     * @see #PICTURE
     * @see #RTF_OBJECT
     * @see #OPEN_GROUP
     * @see #CLOSE_GROUP
     * @see #OPEN_DESTINATION
     * @see #COMMAND
     */
    public final int kind() {
        // Kinds are ordered so that range tests work: 0 and above are special, -1 object, -2 and
        // -3 groups, -4 text, -5 destination, -6 command.
        return kind;
    }

    /**
     * Gets the text stored by this token (or <code>null</code>).
     * @return A String of characters.
     */
    public final String text() {
        return kind == STRING ? textOrName : null;
    }

    /**
     * The command name (without slant character).
     * @return The name of the command or destination, otherwise <code>null</code>.
     */
    public final String commandName() {
        // Only kinds below STRING, that is destinations (-5) and commands (-6), have a name.
        return kind < STRING ? textOrName : null;
    }

    /**
     * The command and its associated data (such as a command parameter,
     * and the OFF state).
     * @return The command (<code>null</code> for text, objects and special tokens).
     */
    public final RTFCommand command() {
        // Kinds below RTF_OBJECT include the group tokens, but those hold a null command, so null
        // is still returned for them.
        return kind < RTF_OBJECT ? com : null;
    }

    /**
     * The RTF object.
     * @return <code>null</code> unless the kind is of <code>RTF_OBJECT</code>
     * type, when it is the object being read.
     */
    public final RTFObject object() {
        return kind == RTF_OBJECT ? (RTFObject) com.key() : null;
    }

    /**
     * The caller data.
     * @return The key associated with this simple object.
     */
    public final Object special() {
        // Non-negative kinds, including PICTURE, return the payload passed to the (int, Object)
        // constructor.
        return kind >= PICTURE ? com.key() : null;
    }

    /** For debugging purposes. */
    public String toString() {
        switch (kind) {
            case PICTURE:
                return "PICTURE";
            case RTF_OBJECT:
                return "RTF_OBJECT:\t" + com.key().toString();
            case OPEN_GROUP:
                return "{";
            case CLOSE_GROUP:
                return "}";
            case STRING:
                return Utilities.toANSIString(textOrName);
            case OPEN_DESTINATION:
                return "{" + toString(textOrName, com);
            case COMMAND:
                return toString(textOrName, com);
        }
        // Any kind below -6 is reported as unknown; a positive kind is a special token with a
        // payload.
        return kind < PICTURE ? "UNKNOWN:" + kind : "SPECIAL:" + kind + "\t" + com.key().toString();
    }

    private static String toString(String name, RTFCommand com) {
        return "\\" + name + "\t" + com.toString();
    }
}

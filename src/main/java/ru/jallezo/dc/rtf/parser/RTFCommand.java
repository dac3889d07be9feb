package ru.jallezo.dc.rtf.parser;

/**
 * RTF control command representation class.
 * @see ru.jallezo.dc.rtf.parser.RTFParser
 */
public final class RTFCommand {
    // kinds of commands
    public static final byte UNKNOWN =     0; // unknown command, may be skipped
    /**
     * Types are stored as a byte. The constructors take an int and cast it.
     */
    public static final byte DESTINATION = 1; // it is a destination command
    public static final byte VALUE =       2; // it is a value command (with integer parameter)
    public static final byte TOGGLE =      3; // it is a toggle command (with parameter 1 or 0)
    public static final byte FLAG =        4; // it is a flag without any parameters
    public static final byte SYMBOL =      5; // it is a special symbol (produces a char)
    // kind of the command
    private byte type = 0;
    private Object key = null;
    // the command parameter
    private int param = 0;
    /**
     * True when the parameter came from the RTF source, false when param holds a default.
     */
    private boolean paramTag = false;

    /**
     * Creates an unrecognized command.
     */
    public RTFCommand () {
    }

    /**
     * Creates a command without parameter.
     * @param key object identifying the command
     * @param type one of UNKNOWN, DESTINATION, FLAG, SYMBOL
     */
    public RTFCommand (Object key, int type) {
        this.type = (byte)type;
        this.key = key;
    }

    /**
     * Creates a command with parameter.
     * @param key object identifying the command
     * @param type one of UNKNOWN, VALUE, TOGGLE
     * @param parameter the command parameter
     * @param paramTag it is true if the parameter was defined,
     * false - for default value of the parameter
     */
    public RTFCommand (Object key, int type, int parameter, boolean paramTag) {
        this.type = (byte)type;
        this.key = key;
        param = parameter;
        this.paramTag = paramTag;
    }

    /**
     * An explicit parameter survives, but a default one is reset to 0 so that a later convertTo()
     * can supply the default of the new command.
     */
    final void unrecognize () {
        type = UNKNOWN;
        if (!paramTag)
            param = 0;
        key = null;
    }

    /**
     * Returns true if the command has non-zero parameter. For commands
     * with logical parameter it is same as {@link #isOn()}.
     */
    public final boolean isOn () {
        // Only param is tested, so a default value counts the same as an explicit one.
        return param != 0;
    }

    /**
     * Returns true if the command has zero parameter. For commands
     * with logical parameter it is same as {@link #isOff()}.
     */
    public final boolean isOff () {
        return param == 0;
    }

    public final boolean hasParameter () {
        return paramTag;
    }

    public final int type () {
        return type;
    }

    /**
     * Returns the command parameter. It should be interpreted carefully
     * because the parameter can be undefined with default value.
     * (i.e. {@link #hasParameter()} returns false).
     */
    public final int parameter () {
        return param;
    }

    public final Object key () {
        return key;
    }

    /**
     * Converts this symbol command to some other kind of the command.
     * Actually this command becomes lose it's previous state and gets
     * the state of <code>another</code> command. The conversion is
     * possible only for commands with UNKNOWN type.
     */
    public void convertTo (RTFCommand another) {
        // Only UNKNOWN commands may be converted; otherwise this throws IllegalStateException. An
        // explicit parameter is kept, and only a default is taken from another.
        if (type != UNKNOWN)
            throw new IllegalStateException("Type change is possible for UNKNOWN command only");
        type = another.type;
        key = another.key;
        if (!paramTag)
            param = another.param;
    }
    
    public String toString () {
        switch (type) {
            case DESTINATION: return "(destination)";
            case VALUE: return "(value=" + Integer.toString(param) + ')';
            case TOGGLE: return "(toggle=" + ((param != 0) ? "on)" : "off)");
            case FLAG: return "(flag)";
            // For SYMBOL the key must be a Character. Any other key class throws
            // ClassCastException here.
            case SYMBOL: return "(symbol=0x" + Integer.toHexString(((Character)key).charValue()) + ')';
            // An UNKNOWN command without an explicit parameter prints as an empty string.
            default: return paramTag ? ("(param=" + param + ')') : "";
        }
    }

}

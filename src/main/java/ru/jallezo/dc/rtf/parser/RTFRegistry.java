package ru.jallezo.dc.rtf.parser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import ru.jallezo.dc.rtf.dom.RTFObject;

/**
 * The collection of RTF commands which the parser can understand.
 * Command can be registered, unregistered, and converted with command
 * token using methods:
 * <ul>
 *   <li>for destinations: {@link #registerDestination(String,Object)},</li>
 *   <li>for values and toggles: {@link #registerValue(String,Object,int)}
 *     and {@link #registerToggle(String,Object)}</li>
 *   <li>for flags: {@link #registerFlag(String,Object)}</li>
 *   <li>for symbols: {@link #registerSymbol(String,char)}</li>
 *   <li>for commands synonimous to symbols:
 *     {@link #registerActiveSymbol(String,int)}</li>
 *   <li>{@link #unregisterCommands(String[])}</li>
 *   <li>{@link #recognize(String)}</li>
 * </ul>
 */
public final class RTFRegistry {

  /**  Whether the RTF registry ignores the case of RTF commands. */
  private boolean ignoreCase = false;
  /**
   * Maps command names to RTFCommand descriptors. With ignore-case on, every key stored through
   * registerCommand is lowercase.
   */
  private Hashtable commands; 


  /** Creates and initializes the collection of RTF commands. It sets
    parsing options read from the Java system properties:
    <ul>
      <li><b>rtf.parse.ignore-case</b> := {true,[false]}
        if true, the case of RTF commands will be ignored.</li>
    </ul>
  */
  public RTFRegistry(int dimension) {
    // The dimension is only the initial capacity; the table grows as commands are registered.
    commands = new Hashtable(dimension);
    // Read once per instance, so changing the property later has no effect on this registry.
    ignoreCase = Boolean.getBoolean("rtf.parse.ignore-case");

                 // Destinations skipped by default:
    final String[] skippedCommands = { 
        "aftncn", "aftnsep", "aftnsepc",
        "background",
        "colortbl",
        "field",
        "fonttbl",
        "footer", "footerf", "footerl", "footerr", "formfield",
        "ftncn", "ftnsep", "ftnsepc", 
        "g",
        "header",   "headerf",   "headerl", "headerr",
        "object",
        "private",
        "shp", "shpgrp", "stylesheet",
        "tc",
        "xe",
        "info",
        "nonshppict",
        "pict",
        "sp"
             };

    // All skipped destinations share one descriptor, and a processor that registers the same name
    // later replaces this entry. These keys are stored as written, without lowercasing.
    for (int i=0; i < skippedCommands.length; i++)
      commands.put(skippedCommands[i], skippedDestination);
  }

  /** Executor which simply returns a special token. */
  private static final class ActiveSymbol implements RTFCommandExecutor {

    /**
     * Holds one element: the object code given at registration.
     */
    private int[] code = null;


    /** Creates a new executor for the given object code. */
    ActiveSymbol(int[] code) {
      this.code = code;
    }

    /** Creates the token for the command; its parameter, if any, is appended to the code. */
    public RTFToken executeCommand(String name, RTFCommand command) {

      // With a parameter, a new two-element code { code, parameter } is built. Without one, the
      // registered array itself is handed to every token, so it must not be modified.
      int[] code = command.hasParameter() ? new int[] { this.code[0], command.parameter() } : this.code;

      // Object id -1 with the code array as payload; the token kind is RTF_OBJECT.
      return new RTFToken(new RTFObject(RTFObject.ACTIVE, code));
    }
  }

  /** Destination command used to skip unsupported destinations. */
  public static final RTFCommand skippedDestination = new RTFCommand(null, RTFCommand.DESTINATION);

  /** The names of commands which are handled by the parser itself and
    cannot be registered. */
  private static final Set lockedNames = new HashSet(Arrays.asList(new String[] {
    "'",  // raw ANSI character
    "*",  // ignorable destination mark
    "\\", // backslash
    "{", "}",  // group characters
    "bin", // binary data
    "u",   // Unicode character
    "uc",  // alternate Unicode representation
    "ud",  // Unicode destination
    "upr"
  }));

  /** Registers the command. When the command and the keyword are for the same
    destination, the old registration will be overriden.
    @param  name      Command name.
    @param  command   Command descriptor
                      (<code>null</code> means to unregister it).
    @return The old command registration or <code>null</code>.
    */
  /*pkg*/ RTFCommand registerCommand(String name, RTFCommand command) {

    // Check name
    String msg = name.length() == 0 ? "Empty command name" :
                 name.charAt(0) <= ' ' ? "Name starts from 0x" + Integer.toHexString(name.charAt(0)) : 
                 lockedNames.contains(name) ? "Name \"" + name + "\" is locked by the RTFParser"
                                                      : null;

    // The name is checked before lowercasing, so the locked-name test sees the name as given. A
    // null name fails earlier with NullPointerException on length().
    if (msg != null)
      throw new IllegalArgumentException("RTF command registration error: "+msg);

    // Keys are stored lowercase so that recognize, which lowercases too, finds them whatever case
    // the RTF uses.
    if (ignoreCase) name = name.toLowerCase();

    // Hashtable rejects null values, so a null command is turned into a removal. Both branches
    // return the replaced descriptor, or null if there was none.
    return command == null ? (RTFCommand)commands.remove(name)
                           : (RTFCommand)commands.put(name, command);
  }


  /** Registers the destination command. When the command and the keyword are for
    the same destination, the old registration will be overriden.
    @param  name      Command name ("field", "pict", etc).
    @param  key       Unique key (an interned string or a class instance).
    */
  public final void registerDestination(String name, Object key) {
    // Type codes used by the registration methods: 1 destination, 2 value, 3 toggle, 4 flag, 5
    // symbol.
    registerCommand(name, new RTFCommand(key, RTFCommand.DESTINATION));
  }

  /** Registers the value command (command with a parameter).
    When the command and the keyword are for the same destination,
    the old registration will be overriden.
    @param  name      Command name.
    @param  key       Unique key (an interned string or a class instance).
    @param  defaultValue The parameter default value; the command is on
                      by default when it is non-zero.
    */
  public final void registerValue(String name, Object key, int defaultValue) {
    // A zero default value registers the command as off by default, for example a default of 0
    // gives an off value command.
    registerCommand(name, new RTFCommand(key, RTFCommand.VALUE, defaultValue, defaultValue != 0));
  }

  /** Registers the toggle command, which is on by default and turned off
    by the zero parameter.
    When the command and the keyword are for the same destination, the old
    registration will be overriden.
    @param  name      Command name.
    @param  key       Unique key (an interned string or a class instance).
    */
  public final void registerToggle(String name, Object key) {
    // The default parameter is 1 and the default state is on, so a bare toggle turns the property
    // on.
    registerCommand(name, new RTFCommand(key, RTFCommand.TOGGLE, 1, true));
  }

  /** Registers the flag command (no parameter).
    When the command and the keyword are for the same destination,
    the old registration will be overriden.
    @param  name      Command name.
    @param  key       Unique key (an interned string or a class instance).
    */
  public final void registerFlag(String name, Object key) {
    // No default value is given, since a flag carries no parameter.
    registerCommand(name, new RTFCommand(key, RTFCommand.FLAG));
  }


  /** Registers the simple command token.
    @param  name      RTF command name. 
    @param  symb      The character the command represents.
    */
  public final void registerSymbol(String name, char symb) {
    // The character is boxed as the descriptor key.
    registerCommand(name, new RTFCommand(new Character(symb), RTFCommand.SYMBOL));
  }
  
  /** Registers an array of symbols.
    @param  names     RTF commands array. 
    @param  symbs     Chars array.
    */
  public void registerSymbols(String[] names, char[] symbs) {
    // symbs must be at least as long as names, or an ArrayIndexOutOfBoundsException is thrown part
    // way, after earlier names are already registered.
    for (int i=0; i<names.length; i++)
      registerSymbol(names[i], symbs[i]);
  }
  
  /** Registers a simple command which creates an RTF object token
    with the given code.
    @param  name      RTF command name. 
    @param  code      The code of the object the command creates.
    */
  public final void registerActiveSymbol(String name, int code) {
    // Registered as a flag whose key is the executor, so the parser can turn the command into an
    // RTF object token.
    registerCommand(name, new RTFCommand(new ActiveSymbol(new int[] { code }), RTFCommand.FLAG));
  }
  
  /** Registers an array of active symbol commands.
    @param  names     RTF commands array. 
    @param  codes     Object codes array.
    */
  public void registerActiveSymbols(String[] names, int[] codes) {
    // codes must be at least as long as names; extra codes are ignored.
    for (int i=0; i<names.length; i++)
      registerActiveSymbol(names[i], codes[i]);
  }
  
  /** Unregisters all commands in the given array. */
  public void unregisterCommands(String[] names) {
    // Unlike registerCommand, names are not checked here. They are lowercased the same way, so
    // with ignore-case on they match the stored keys.
    for (int i=0; i<names.length; i++)
      commands.remove(ignoreCase ? names[i].toLowerCase() : names[i]);
  }


  /** Gets the command by name. When <b>rtf.parse.ignore-case</b> is true,
    the case of the command name doesn't matter.
    @param  name      Command name.
    @return The descriptor of the RTF command registered by the given name.
    */
  public final RTFCommand recognize(String name) {
    // Lowercased the same way as in registerCommand, so lookups match the stored keys.
    if (ignoreCase)
      name = name.toLowerCase();

    return (RTFCommand)commands.get(name);
  }

  /** Gets a registered command by name and converts the given command
    to it.
    @return The type of found RTF command. If <code>0</code>,
    the given command <code>com</code> has not changed.
    */
  public int recognizeAndConvert(String name, RTFCommand com) {

    // Returns 0, the "not changed" result, when the name is unknown.
    RTFCommand found = recognize(name);
    if (found == null)
      return 0;

    // com is modified in place to take the registered descriptor's data, and its type is reported
    // afterwards.
    com.convertTo(found);
    return com.type();
  }

}

package ru.jallezo.dc.rtf.parser;

import ru.jallezo.dc.core.util.Restoreable;
import ru.jallezo.dc.core.util.Utilities;

/**
 * Base class for processors that take over rtf-commands of a parser.
 */
public abstract class RTFProcessor {
  private RTFParser parser;
  boolean restore = false;
  RTFToken returnToken = null;

  protected RTFProcessor(RTFParser parser) {
    this.parser = parser;
  }

  /**
   * Executor registered for a command name. Saves the previously registered
   * command to restore it.
   */
  static abstract class Executor implements RTFCommandExecutor, Restoreable {
    String name;
    RTFCommand oldCommand;
    RTFRegistry registry;

    Executor(RTFParser parser, String name, int type, int param, boolean restore) {
      this.name = name;
      registry = parser.registry();
      // The executor replaces the registered command, and the old one is kept for restore().
      oldCommand = registry.registerCommand(name, new RTFCommand(this, type, param, true));
      if (type == RTFCommand.DESTINATION && !restore) {
        // A destination registered without restore falls back to RTFRegistry.skippedDestination
        // when a command is passed on.
        oldCommand = RTFRegistry.skippedDestination;
      }
      if (restore) {
        // Closing the group runs restore() through the context.
        parser.context().addRestoreable(this);
      }
    }

    public void restore() {
      if (registry != null) {
        registry.registerCommand(name, oldCommand);
      }
      // Cleared so that a second restore() does nothing.
      registry = null;
      oldCommand = null;
    }

    public abstract RTFToken executeCommand(String name, RTFCommand command);
  }

  /**
   * Executor that passes commands to an RTFProcessor.
   */
  private static class CommandExecutor extends Executor {
    private RTFProcessor processor;
    private int code;

    CommandExecutor(RTFProcessor processor, int code, String name, int type, int intparam) {
      // Executors connected while the processor handles a command are undone at group end. Earlier
      // ones stay registered.
      super(processor.parser(), name, type, intparam, processor.restore);
      this.processor = processor;
      this.code = code;
    }

    /**
     * Restores the RTF registry and deletes a link to the RTFProcessor. Does not
     * restore this command if it has been additionally rewritten.
     */
    public void restore() {
      if (registry == null) {
        return;
      }
      // Restores only if this executor is still registered, so a later registration for the name
      // is kept.
      RTFCommand command = registry.recognize(name);
      if (command != null && this == command.key()) {
        super.restore();
      }
      // The processor is released either way, and later calls pass commands on.
      processor = null;
    }

    /**
     * Invokes the <code>processCommand</code> method of the processor. If it
     * returns false, the token set by the processor is returned; otherwise the
     * command is converted to the previously registered command and returned
     * for further processing.
     */
    public RTFToken executeCommand(String name, RTFCommand command) {
      if (processor != null) {
        // From now on, connections made by this processor are restored at the end of the group.
        processor.restore = true;
        if (!processor.processCommand(name, code, command)) {
          // returnToken may be null, which means no token.
          RTFToken token = processor.returnToken;
          processor.returnToken = null;
          return token;
        }
        // Cleared so that a token set in a passing call is not used later.
        processor.returnToken = null;
      }
      command.unrecognize();
      if (oldCommand != null) {
        // The command takes the old registration, and the parser's loop then runs the old
        // executor, if any.
        command.convertTo(oldCommand);
      }
      return new RTFToken(RTFToken.COMMAND, name, command);
    }
  }

  /**
   * Returns an object set as property for the passed property name.
   */
  protected Object property(String name) {
    Object obj = parser.getProperty(name);
    if (obj == null) {
      throw new IllegalArgumentException("Property '" + name + "' does not specified in the RTF parser");
    }
    return obj;
  }

  /**
   * Returns the object property value converted to the <code>int</code> type.
   */
  protected final int intProperty(String name) {
    return Utilities.toInt(property(name));
  }

  /**
   * Returns the object property value converted to the <code>int</code> type or
   * returns <code>defaultValue</code> on null property values or input exceptions.
   */
  protected final int intProperty(String name, int defaultValue) {
    try {
      // A missing property raises IllegalArgumentException in property(), which maps to the
      // default.
      return Utilities.toInt(property(name), defaultValue);
    } catch (IllegalArgumentException e) {
      return defaultValue;
    }
  }

  /**
   * Processing of the connected commands.
   * @param name the command name
   * @param code the command code given on connection
   * @param command the recognized rtf command associated with the name
   * @return false to return the token set by {@link #setReturnToken}, true to
   *     pass the command to the previously registered command
   */
  protected abstract boolean processCommand(String name, int code, RTFCommand command);

  /**
   * Returns the parser to which this object is associated.
   */
  protected final RTFParser parser() {
    return parser;
  }

  /**
   * Sets the token returned when <code>processCommand</code> returns false.
   */
  protected final void setReturnToken(RTFToken returnToken) {
    this.returnToken = returnToken;
  }

  /**
   * Connects a value command with default value to this processor.
   * @param left command name for recognize in registry as command
   * @param code the command code passed to processCommand
   * @param dvalue default value
   * @see #processCommand
   */
  protected final void overlapValue(String left, int code,int dvalue) {
    // Type 2 is the value command type.
    new CommandExecutor(this, code, left, RTFCommand.VALUE, dvalue);
  }

  /**
   * Connects several value commands with a processor. See {@link
   * #overlapValue(String, int, int)} for the single connector.
   * @param names commands names
   * @param codes commands codes
   * @param dvalues default values, or null for zeros
   */
  protected void overlapValues(String[] names, int[] codes, int[] dvalues) {
    for (int i = 0; i < names.length; i++) {
      // codes and dvalues need at least names.length entries. A null dvalues gives 0 for each
      // name.
      overlapValue(names[i], codes[i], dvalues == null ? 0 : dvalues[i]);
    }
  }

  /**
   * Connects a toggle command to this processor.
   * @param left command name for recognize in registry as command
   * @param code the command code passed to processCommand
   * @see #processCommand
   */
  protected final void overlapToggle(String left, int code) {
    // Type 3 is the toggle type, registered with parameter 1.
    new CommandExecutor(this, code, left, RTFCommand.TOGGLE, 1);
  }

  /**
   * Connects several toggles. See {@link #overlapToggle(String, int)}
   * for the single connector.
   * @param names commands names
   * @param codes commands codes
   */
  protected void overlapToggles(String[] names, int[] codes) {
    for (int i = 0; i < names.length; i++) {
      overlapToggle(names[i], codes[i]);
    }
  }

  /**
   * Connects a flag command to this processor.
   * @param left command name for recognize in registry as command
   * @param code the command code passed to processCommand
   * @see #processCommand
   */
  protected final void overlapFlag(String left, int code) {
    // Type 4 is the flag type, registered with parameter 0.
    new CommandExecutor(this, code, left, RTFCommand.FLAG, 0);
  }

  /**
   * Connects flag commands. See {@link #overlapFlag overlapFlag(String, int)}
   * for the single connector.
   * @param names commands names
   * @param codes commands codes
   */
  protected void overlapFlags(String[] names, int[] codes) {
    for (int i = 0; i < names.length; i++) {
      overlapFlag(names[i], codes[i]);
    }
  }
}

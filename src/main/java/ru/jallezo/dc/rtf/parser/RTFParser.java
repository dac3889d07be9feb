package ru.jallezo.dc.rtf.parser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

import ru.jallezo.dc.core.Logger;
import ru.jallezo.dc.core.StringEnumeration;
import ru.jallezo.dc.rtf.dom.SectionContext;

/**
 * Parser that splits an RTF input into tokens: texts, commands, group
 * braces and pictures.
 */
public class RTFParser {
  /**
   * Code of "no pushed back symbol".
   */
  private final int EMPTY = -1;
  /**
   * Code of the open brace '{'.
   */
  private final int BGROUP = -2;
  /**
   * Code of the close brace '}'.
   */
  private final int EGROUP = -3;
  /**
   * Code of the command's escape symbol '\'.
   */
  private final int ESCAPE = -4;
  /**
   * Code of the "\*" mark of an optional destination.
   */
  private final int ASTCHAR = -5;
  /**
   * Code of the tab character, treated as "\tab".
   */
  private final int TABCHAR = -6;
  /**
   * Code of a backslash before a line break, treated as "\par".
   */
  private final int PARCHAR = -7;
  /**
   * Command type for command like "\\bin".
   */
  private final int COMMAND_BIN = -1;
  /**
   * Command type for command like "\\u" or "\\u-".
   */
  private final int COMMAND_U = -2;
  /**
   * Command type for command like "\\uc".
   */
  private final int COMMAND_UC = -3;
  /**
   * Command type for command like "\\ud".
   */
  private final int COMMAND_UD = -4;
  /**
   * Command type for command like "\\upr".
   */
  private final int COMMAND_UPR = -5;
  /**
   * Registry of formatting commands, group commands and destinations.
   */
  private RTFRegistry registry;
  /**
   * Component for make auto-connection of commands and executors of that
   * commands.
   */
  private AutoConnect connect = null;
  /**
   * A map of specific application properties.
   */
  private Hashtable properties = new Hashtable(20);
  /**
   * The context of current group.
   */
  private RTFContext context;
  /**
   * The stack of RTFContexts of previous groups.
   */
  private Stack contexts = new Stack();
  /**
   * The depth of deep inside of RTF groups.
   * When this value set to 0 the state of {@link #context} is undefined.
   */
  private int deepness = 0;
  /**
   * The input stream.
   */
  private InputStream in;
  /**
   * Flow processor.
   * @see #flowProcessor()
   */
  private RTFFlowProcessor flowProcessor = null;
  /**
   * Collection of good names for charset encodings.
   */
  private HashSet goodEncodings = new HashSet();
  /**
   * Collection of bad names for charset encodings.
   */
  private HashSet badEncodings = new HashSet();
  /**
   * A byte pushed back to the input, or -1.
   */
  private int savedByte = -1;
  /**
   * A translated symbol pushed back, or -1.
   */
  private int nextByte = EMPTY;
  /**
   * The extracted but not yet processed command, or null.
   */
  private RTFCommand nextCommand = null;
  /**
   * The extracted command name.
   */
  private String commandName = null;
  /**
   * Commands processed by the parser itself, mapped to their types.
   */
  private Hashtable commands;
  /**
   * Buffer for the command name extracting.
   */
  private StringBuffer cbuffer;
  /**
   * Buffer for the text extracting.
   */
  private StringBuffer tbuf;
  /**
   * ByteStream for the text encoding.
   */
  private ByteArrayOutputStream tstream;
  /**
   * RTF open brace token. You can check reference equality.
   */
  private RTFToken bgroupToken;
  /**
   * RTF close brace token. You can check reference equality.
   */
  private RTFToken egroupToken;

  /**
   * Constructs a parser on the input, which must start with "{\rtf1".
   * @param capacity the initial capacity of the command registry
   */
  public RTFParser(InputStream in, int capacity, RTFContextFactory contextFactory, RTFConnectorsRegistry connectors) {
    cbuffer = new StringBuffer(20);
    tbuf = new StringBuffer(1000);
    tstream = new ByteArrayOutputStream(1000);
    this.in = in;
    bgroupToken = new RTFToken(RTFToken.OPEN_GROUP);
    egroupToken = new RTFToken(RTFToken.CLOSE_GROUP);
    registry = new RTFRegistry(capacity);
    context = contextFactory.createRTFContext();

    // the close brace of the outer group is not returned as a token
    context.skipEgroup = true;
    // commands processed by the parser itself
    commands = new Hashtable(5);
    // The parser's own command types are negative, so they never match the registry types 0 to 5
    // tested in the switches below.
    commands.put("bin", new Integer(COMMAND_BIN));
    commands.put("u", new Integer(COMMAND_U));
    commands.put("uc", new Integer(COMMAND_UC));
    commands.put("ud", new Integer(COMMAND_UD));
    commands.put("upr", new Integer(COMMAND_UPR));
    try {
      // The input must begin with '{'; any other first byte, or an empty input, fails here.
      if (in.read() != '{') {
        throw new RTFParsingException("An rtf-input must start from the open brace '{'");
      }
      // The outer group counts as depth 1. At depth 0 every read reports end of input.
      deepness++;
      // Unknown commands are returned as tokens here, so a missing "\rtf" is caught rather than
      // skipped.
      boolean oldMode = context.skipUnknownCommands(false);
      RTFToken token = nextToken();
      context.skipUnknownCommands(oldMode);
      // "\rtf" with no number passes the check; with a number, that number must be 1.
      if (!"rtf".equals(token.commandName()) || token.command().hasParameter() && token.command().parameter() != 1) {
        throw new RTFParsingException("The first command of the rtf-input must be \\rtf1");
      }
    } catch (IOException e) {
      readingError(e);
    }
    // AutoConnect is created only after the "\rtf1" check, so that first lookup runs without it.
    if (connectors != null) {
      connect = new AutoConnect(connectors);
    }
  }

  /**
   * Returns the RTF-commands registry.
   */
  public final RTFRegistry registry() {
    return registry;
  }

  /**
   * Attaches new RTF flow processor to this parser.
   * @param flowProcessor an RTFFlowProcessor for the parser
   */
  final void attachFlowProcessor(RTFFlowProcessor flowProcessor) {
    this.flowProcessor = flowProcessor;
  }

  /**
   * Returns the attached flow processor.
   */
  public final RTFFlowProcessor flowProcessor() {
    return flowProcessor;
  }

  /**
   * Returns the parser properties. Properties can be set by the method
   * {@link #setProperty setProperty}.
   */
  public final Hashtable properties() {
    return properties;
  }

  /**
   * Attaches a specific property value to the RTFParser. A null value removes
   * the property. The "logger" property changes the logger of the current
   * context and is not stored.
   *
   * @param propName a property name
   * @param valueObject a value to set as a {@link java.lang.Object Object}
   * @return the previous value of the property. This is like {@link java.util.Map}.
   */
  public final Object setProperty(String propName, Object valueObject) {
    // logger processing
    if ("logger".equals(propName)) {
      // The logger lives in the context and is never put into the properties map.
      return context.changeLogger((Logger) valueObject);
    }
    // A null value means removal, since Hashtable does not accept null values.
    return valueObject == null ? properties.remove(propName) : properties.put(propName, valueObject);
  }

  /**
   * Gets attached property value for the specified property name.
   * @param propName a property name
   * @return the attached property value or null
   */
  public final Object getProperty(String propName) {
    return properties.get(propName);
  }

  /**
   * Attaches properties from a Properties object to the RTFParser object.
   * Only properties whose names match the prefix are attached.
   * @param properties the Properties object
   * @param prefix the name prefix. This prefix will be removed on property transport
   */
  public void setProperties(Properties properties, String prefix) {
    // Only keys with the prefix are copied, under their names with the prefix removed.
    for (StringEnumeration en = new StringEnumeration(properties.keys(), prefix); en.hasMoreMatchingStrings();) {
      setProperty(en.nextTrimmedString(), properties.get(en.fullString()));
    }
  }

  /**
   * Returns current RTF context.
   */
  public final RTFContext context() {
    return context;
  }

  /**
   * Sends parsing messages to the attached logger.
   * @param level a message level of importance
   * @param text the meaning text
   */
  public final void sendMessage(int level, String text) {
    // After the outer group closes, the context is null and messages are dropped.
    if (context != null) {
      context.sendMessage(level, text);
    }
  }

  private final void recognizeAndConvert(String name, RTFCommand command) {
    if (connect != null) {
      connect.autoConnection(this, name);
    }
    registry.recognizeAndConvert(name, command);
  }

  /**
   * Returns the next RTF token. Throws EOFException at the end of the
   * RTF-input.
   */
  public RTFToken nextToken() throws EOFException {
    RTFToken token;
    while ((token = extractNextToken(0)) == null) {
      ;
    }
    return token;
  }

  /**
   * Returns the next RTF token inside the group at the given deepness, or
   * null when that group ends. The close brace of that group is left unread.
   * @param limit the mark of the deepness for the text destination
   */
  public RTFToken nextToken(int limit) {
    if (limit <= 0) {
      throw new IllegalArgumentException("Deepness limit is non-positive");
    }
    RTFToken token;
    try {
      // Reaching the close brace of the limit group raises EOFException inside. It becomes null,
      // and the brace stays pushed back.
      while ((token = extractNextToken(limit)) == null) {
        ;
      }
    } catch (EOFException e) {
      token = null;
    }
    return token;
  }

  /**
   * Extracts the next token, or returns null when nothing was produced.
   * The method is used in {@link #nextToken()} method.
   * <p>
   * Throws IllegalStateException if deepness is less than deepnessLimit, and
   * EOFException at the end of the input or of the group at deepnessLimit.
   * </p>
   * @param deepnessLimit unit deepness limit
   */
  private RTFToken extractNextToken(int deepnessLimit) throws EOFException {
    // A depth below the limit means the caller's group was already closed.
    if (deepness < deepnessLimit) {
      throw new IllegalStateException("Spillover the destination!!!");
    }
    if (deepness == 0) {
      throw new EOFException("End of RTF-input");
    }
    int next;
    if (nextCommand == null) {
      next = readAndTranslate();
      switch (next) {
      case BGROUP:
        return processBgroup();
      case EGROUP:
        // Tokens queued in the context come out before the close brace, which is pushed back to be
        // seen again.
        if (context.hasTokens()) {
          nextByte = next;
          return context.token();
        } else {
          if (deepness == deepnessLimit) {
            // The brace stays unread so the caller can close the group later.
            nextByte = next;
            throw new EOFException();
          }
          return processEgroup();
        }
      case TABCHAR:
      case PARCHAR:
        nextCommand = new RTFCommand();
        commandName = next == PARCHAR ? "par" : "tab";
        break;
      case ASTCHAR:
        return null;
      case ESCAPE:
        extractCommand();
        break;
      default:
        // In a picture group a hex digit starts the data. Codes of 256 and above are escaped
        // symbols or "\'xx" and never count as digits.
        if (context.picFlag != 0 && next < 256 && Character.digit((char) next, 16) >= 0) {
          // a hex digit starts the picture data
          savedByte = next;
          return processHex();
        }
        // Pushed back so that the text extraction starts with this symbol.
        nextByte = next;
        return extractText();
      }
    }
    // Command symbol processing
    if (nextCommand.type() == RTFCommand.UNKNOWN) {
      recognizeAndConvert(commandName, nextCommand);
    }
    if (symbolExtracted(false)) {
      return extractText();
    }
    switch (nextCommand.type()) {
    case COMMAND_UPR:
    case COMMAND_UD:
      // Only the start of a group opens a unicode pair; elsewhere the command is dropped.
      nextCommand = null;
      return null;
    case COMMAND_UC:
      context.uLength = nextCommand.parameter();
      nextCommand = null;
      return null;
    case COMMAND_BIN:
      if (context.picFlag != 0) {
        // skipMode has no effect on picture processing
        return processBin();
      } else {
        skipBin();
        return null;
      }
    case RTFCommand.UNKNOWN:
      return processUnknownCommand();
    default:
      return processRegisteredCommand(RTFToken.COMMAND);
    }
  }

  /**
   * Skips input up to the close brace of the current group, leaving the brace
   * unread. Parsing errors are ignored.
   */
  public void skipUntilEndOfGroup() {
    if (deepness == 0) return;
    int next;
    // counter holds the depth of groups opened while skipping.
    for (int counter = 0;;) {
      // A "\bin" left by extractCommand must skip its data, or the binary bytes would be scanned
      // for braces.
      if (nextCommand != null) {
        if (nextCommand.type() == COMMAND_BIN) {
          skipBin();
        } else {
          nextCommand = null;
        }
      }
      // Only RTFParsingException is ignored. End of input raises RTFReadingException and leaves
      // the loop.
      try {
        switch (next = readAndTranslate()) {
        case BGROUP:
          counter++;
          break;
        case EGROUP:
          // Only the brace closing the current group stops the skip. It is pushed back, and queued
          // context tokens are dropped.
          if (counter == 0) {
            nextByte = next;
            while (context.hasTokens()) {
              context.token();
            }
            return;
          }
          counter--;
          break;
        case ESCAPE:
          extractCommand();
          break;
        }
      } catch (RTFParsingException e) {
      }
    }
  }

  /**
   * Skips the rest of the current group including its close brace.
   */
  public void skipDestination() {
    if (deepness == 0) return;
    skipUntilEndOfGroup();
    // Consumes the close brace pushed back by skipUntilEndOfGroup, then restores the outer
    // context.
    readAndTranslate();
    processEgroup();
  }

  /**
   * Returns the next input byte without consuming it, or -1 after the end of
   * the RTF-input.
   * <p>
   * For commands and escaped symbols the method returns backslash '\\'.
   * Returns 256 when the context has pending tokens before a close brace.
   * </p>
   */
  public int scanNextByte() {
    if (deepness == 0) {
      return -1;
    }
    if (nextCommand != null) {
      return '\\';
    }
    switch (nextByte) {
    case BGROUP:
      return '{';
    case EGROUP:
      // 256 tells the caller that tokens come before the brace.
      return context.hasTokens() ? 256 : '}';
    case TABCHAR:
      return '\t';
    case EMPTY:
      // A raw byte is read and pushed back. Line breaks are skipped on the way.
      if (savedByte == -1) {
        savedByte = readAndSkip();
      }
      return savedByte;
    case PARCHAR:
    case ESCAPE:
      return '\\';
    default:
      // Values above 255 are escaped symbols or "\'xx", which start with a backslash in the input.
      return nextByte > 255 ? '\\' : nextByte;
    }
  }

  /**
   * Returns the current depth in the RTF-stream.
   */
  public final int deepness() {
    return deepness;
  }

  /**
   * Skips the input stream to the end of the outer RTF group, releases
   * resources and returns the input stream. You MAY NOT use this object
   * after calling this method.
   */
  public InputStream close() {
    // Each skipDestination closes one group, so this loop ends at depth 0.
    while (deepness != 0) {
      skipDestination();
    }
    registry = null;
    connect = null;
    cbuffer = null;
    tbuf = null;
    tstream = null;
    return in;
  }

  /**
   * Special processing of the open group. It needs because must process
   * "\\*\\command" construction.
   */
  private RTFToken processBgroup() {
    // The group works on a clone, and processEgroup pops the old context back.
    contexts.push(context);
    context = (RTFContext) context.clone();
    deepness++;
    int next = readAndTranslate();
    boolean unknownMode = false;
    switch (next) {
    case ASTCHAR:
      next = readAndTranslate();
      // "\*" not followed by a command: the symbol read after it is pushed back below as usual.
      if (next != ESCAPE) {
        break;
      }
      // Falls through: "\*\name" is extracted like a plain command but marked optional.
      unknownMode = true;
    case ESCAPE:
      extractCommand();
      break;
    }
    if (nextCommand == null) {
      // There is no command at the group start, so the symbol just read is handled by the next
      // call.
      nextByte = next;
      return bgroupOrNull();
    }
    if (nextCommand.type() == RTFCommand.UNKNOWN) {
      recognizeAndConvert(commandName, nextCommand);
    }
    switch (nextCommand.type()) {
    case COMMAND_UPR:
      openUnicodePair();
      return null;
    case COMMAND_UD:
      nextCommand = null;
      if (!context.uFlag) {
        skipDestination();
      } else {
        context.skipEgroup = true;
      }
      return null;
    case COMMAND_BIN:
    case COMMAND_U:
    case COMMAND_UC:
      // The command stays in nextCommand and is handled by the next extractNextToken call.
      return bgroupOrNull();
    case RTFCommand.UNKNOWN:
      if (unknownMode) {
        // Message to the log
        context.sendMessage(0, commandName);
        skipDestination();
        return null;
      }
      return bgroupOrNull();
    case RTFCommand.DESTINATION:
      return processRegisteredCommand(RTFToken.OPEN_DESTINATION);
    default:
      // Other registered commands stay pending for extractNextToken once their lookup is undone.
      nextCommand.unrecognize();
      return bgroupOrNull();
    }
  }

  /**
   * Returns <code>bgroupToken</code> for not skipMode or returns null.
   */
  private final RTFToken bgroupOrNull() {
    // In skip mode the open brace yields no token, and skipEgroup hides the matching close brace
    // too.
    if (context.skipFlag) {
      context.skipEgroup = true;
      return null;
    }
    return bgroupToken;
  }

  /**
   * Processing of the "\\upr" group: its first group is skipped when unicode
   * is enabled.
   */
  private void openUnicodePair() {
    nextCommand = null;
    context.uLock = true;
    context.skipEgroup = true;
    // The byte is left pushed back so that, without unicode, the first group is read normally.
    savedByte = readAndSkip();
    if (savedByte == '{') {
      if (context.uFlag) {
        savedByte = -1;
        // The open brace was taken from savedByte, so the depth does not change. The skip stops at
        // that group's close brace, which readAndTranslate then consumes.
        skipUntilEndOfGroup();
        readAndTranslate();
      }
      return;
    }
    throw new RTFParsingException("The open group '{' must follow after \\upr");
  }

  /**
   * Processing close of RTF groups and restore the old context.
   */
  private RTFToken processEgroup() {
    // Read before restore, since the flag belongs to the group being closed.
    boolean skipEgroup = context.skipEgroup;
    context.restore();
    if (--deepness != 0) {
      // Section settings made inside the group carry over to the outer context.
      SectionContext sectContext = context.sectionContext();
      context = (RTFContext) contexts.pop();
      context.importSectionContext(sectContext);
    } else {
      // No outer context remains, and later reads report end of input.
      context = null;
    }
    return skipEgroup ? null : egroupToken;
  }

  /**
   * Unknown command processing. In skip mode the command is only reported
   * to the log.
   */
  private RTFToken processUnknownCommand() {
    RTFToken token = null;
    if (context.skipFlag) {
      // Message to the log
      context.sendMessage(0, commandName);
    } else {
      // An unknown command is returned as a command token with its name.
      token = new RTFToken(RTFToken.COMMAND, commandName, nextCommand);
    }
    nextCommand = null;
    return token;
  }

  /**
   * Registered command processing. Runs the command executors until a token
   * without an executor remains.
   */
  private RTFToken processRegisteredCommand(int tokenType) {
    RTFToken token = new RTFToken(tokenType, commandName, nextCommand);
    nextCommand = null;
    // Each executor may turn the command into another one. The loop runs until no executor is
    // left.
    for (Object key;;) {
      // 1) No executor
      if ((key = token.command().key()) == null) {
        // A group-opening command with no executor has its whole group skipped.
        if (token.kind() == RTFToken.OPEN_DESTINATION) {
          skipDestination();
        } else if (token.command().type() == RTFCommand.UNKNOWN) {
          // A command that ends up unknown is returned unless in skip mode. Other commands without
          // an executor give no token.
          return context.skipFlag ? null : token;
        }
        return null;
        // 2) Any executive commands
      } else if (key instanceof RTFCommandExecutor) {
        token = ((RTFCommandExecutor) key).executeCommand(token.commandName(), token.command());
        // A null token, or one without a command, from the executor is final.
        if (token == null || token.command() == null) {
          return token;
        }
        continue;
        // 3) A symbol command is left for the text extraction
      } else if (token.command().type() == RTFCommand.SYMBOL) {
        // A symbol command goes back to nextCommand, and the next extractNextToken turns it into
        // text.
        nextCommand = token.command();
        commandName = token.commandName();
        return null;
      }
      return token;
    }
  }

  /**
   * Returns the picture output stream. When picFlag is 1, marks the picture
   * as found and throws RTFPictureFoundException.
   */
  private OutputStream getPictureStream() {
    // picFlag 1 only detects a picture. It becomes 2, and the exception stops the caller's search.
    if (context.picFlag == 1) {
      context.picFlag = 2;
      throw new RTFPictureFoundException();
    }
    // Reset so the rest of the group is not taken as picture data again.
    context.picFlag = 0;
    return context.handlePicture(null);
  }

  /**
   * Reads binary picture data of the "\\bin" command.
   */
  private RTFToken processBin() {
    OutputStream out = getPictureStream();
    // With no stream from the context, the data is skipped.
    if (out == null) {
      skipBin();
      return null;
    }

    int nbytes = nextCommand.parameter();
    nextCommand = null;
    // "\bin0" gives an empty picture.
    if (nbytes == 0) {
      return new RTFToken(RTFToken.PICTURE, out);
    }

    try {
      // The byte after the "\binN" parameter was pushed back by extractCommand and is the first
      // data byte.
      if (savedByte != -1) {
        out.write(savedByte);
        nbytes--;
        savedByte = -1;
      }
      // Data is copied in portions of at most 1024 bytes. For example, "\bin2500" uses a 1024-byte
      // array and caps the last read to what remains.
      int portion = nbytes < 1024 ? nbytes : 1024;
      int bytesFilled = 0;
      byte[] array = new byte[portion < nbytes ? portion : nbytes];

      while (nbytes != 0) {
        // Read data in portions
        try {
          bytesFilled = in.read(array,0,portion);
          // A read of zero bytes or fewer before the count is met means the data is short.
          if (bytesFilled <= 0) {
            throw new RTFReadingException("Not enough binary data in rtf-input");
          }
        } catch (IOException e) {
          readingError(e);
        }
        out.write(array,0,bytesFilled);
        nbytes -= bytesFilled;
        // Keeps the last read from taking bytes past the binary data.
        if (portion > nbytes) {
          portion = nbytes;
        }
      }
    } catch (IOException e) {
      writingError(e);
    }
    return new RTFToken(RTFToken.PICTURE, out);
  }

  /**
   * Reads picture as a sequence of hex digits.
   */
  private RTFToken processHex() {
    OutputStream out = getPictureStream();
    if (out == null) {
      skipUntilEndOfGroup();
      return null;
    }
    try {
      // savedByte holds the first digit on entry and the byte after each pair later. A '}' ends
      // the data and stays unread.
      while (savedByte != '}') {
        // Two digits make one byte, high half first. Only line breaks may stand between digits; a
        // blank or an odd digit count raises RTFParsingException.
        int hdigit = readHex();
        hdigit = (hdigit << 4) + readHex();
        savedByte = readAndSkip();
        out.write(hdigit);
      }
    } catch (IOException e) {
      writingError(e);
    }
    return new RTFToken(RTFToken.PICTURE, out);
  }

  /**
   * Extract text token.
   */
  private final RTFToken extractText() {
    if (encodingAllowed()) {
      getAndEncodeText(context.enc);
    } else {
      getText();
    }
    if (tbuf.length() == 0) {
      return null;
    }
    RTFToken token = new RTFToken(tbuf.toString());
    tbuf.setLength(0);
    return token;
  }

  /**
   * A text extracting subprocessor.
   * Append text bytes to the text buffer as chars.
   */
  private void getText() {
    for (;;) {
      int next = readAndTranslate();
      // Any code below 0 ends the text and is pushed back for the next call; commands are read
      // here instead.
      if (next < 0) {
        if (next == ESCAPE) {
          extractCommand();
          if (symbolExtracted(true)) {
            continue;
          }
          return;
        }
        nextByte = next;
        return;
      }
      // "& 255" removes the +256 and +512 marks of escaped symbols and "\'xx", leaving chars 0 to
      // 255 with no code page conversion.
      tbuf.append((char) (next & 255));
    }
  }

  /**
   * A text extracting subprocessor with encoding processing. This method
   * append text bytes to the text buffer after RTF encoding.
   */
  private void getAndEncodeText(String encoding) {
    // Bytes are collected and decoded together, so a character made of several "\'xx" bytes
    // decodes as one.
    for (tstream.reset(); ; tstream.reset()) {
      for (;;) {
        int next = readAndTranslate();
        if (next < 0) {
          if (tstream.size() > 0) {
            try {
              tbuf.append(tstream.toString(encoding));
            } catch (UnsupportedEncodingException e) {
              // the encoding was checked by encodingAllowed()
            }
          }
          if (next == ESCAPE) {
            extractCommand();
            if (symbolExtracted(true)) {
              // After a symbol command the byte buffer starts anew and the text goes on.
              break;
            }
            return;
          }
          nextByte = next;
          return;
        }
        // The cast drops the +256 and +512 marks.
        tstream.write((byte) next);
      }
    }
  }

  /**
   * Checks for the code page support by the JVM. Method
   * handles cached code page names.
   */
  private boolean encodingAllowed() {
    String encoding = context.enc;
    if (encoding == null) {
      return false;
    }
    // Results are cached both ways, so the warning is sent once per encoding per parser.
    if (goodEncodings.contains(encoding)) {
      return true;
    }
    if (badEncodings.contains(encoding)) {
      return false;
    }

    tstream.reset();
    // A one-byte probe decode shows whether the JVM knows the encoding.
    tstream.write('0');
    try {
      tstream.toString(encoding);
      goodEncodings.add(encoding);
      return true;
    } catch (Exception e) {
      badEncodings.add(encoding);
      context.sendMessage(202, "Your Java does not recognize the encoding '"+encoding+"'. No text conversion will be applied for this encoding");
      return false;
    }
  }

  /**
   * Special symbols processor.
   * @param tryRecognize set true to recognize an unknown command
   * @return true if the command has a symbol representation
   */
  private boolean symbolExtracted(boolean tryRecognize) {
    if (tryRecognize) {
      // Only a command not yet looked up is looked up here.
      tryRecognize = nextCommand.type() == RTFCommand.UNKNOWN;
    }
    if (tryRecognize) {
      recognizeAndConvert(commandName, nextCommand);
    }
    char symbol;
    switch (nextCommand.type()) {
    case COMMAND_U:
      if (context.uFlag) {
        tbuf.append((char) nextCommand.parameter());
        nextCommand = null;
        // The next uLength symbols are fallback text and are dropped.
        skipTokens(context.uLength);
      } else {
        nextCommand = null;
      }
      return true;
    case RTFCommand.SYMBOL:
      symbol = ((Character) nextCommand.key()).charValue();
      // A symbol of '\0' adds no text.
      if (symbol != '\0') {
        tbuf.append(symbol);
      }
      nextCommand = null;
      return true;
    default:
      if (tryRecognize) {
        // The lookup made here is undone, and the command stays pending.
        nextCommand.unrecognize();
      }
      return false;
    }
  }

  /**
   * Skips the given number of tokens after a "\\u" command. Stops before
   * a brace.
   * @param count a number of tokens to skip
   */
  private void skipTokens(int count) {
    int next;
    // Each byte, escaped symbol, "\'xx" or command counts as one. A count of 0 skips nothing.
    while (count-- != 0) {
      switch (next = readAndTranslate()) {
      case BGROUP :
      case EGROUP :
        // A brace ends the skip early and stays unread.
        nextByte = next;
        return;
      case ESCAPE :
        extractCommand();
        if (nextCommand.type() == COMMAND_BIN) {
          // A "\bin" is skipped together with its data as a single token.
          skipBin();
        } else {
          nextCommand = null;
        }
        break;
      }
    }
  }

  /**
   * Skip binary data of the picture.
   */
  private void skipBin() {
    int nbytes = nextCommand.parameter();
    nextCommand = null;
    if (nbytes == 0) {
      return;
    }
    // the pushed back byte is the first byte of the binary data
    if (savedByte != -1) {
      savedByte = -1;
      nbytes--;
    }
    try {
      in.skipNBytes(nbytes);
    } catch (IOException e) {
      readingError(e);
    }
  }

  /**
   * Extracts the command name after the backslash. If a number follows the
   * letters, it becomes the command parameter; a following blank is consumed.
   */
  private void extractCommand() {
    int next = readNext();
    // First, detect in case it is a letter
    if ((next >= 'a' && next <= 'z') || (next >= 'A' && next <= 'Z')) {
      for (cbuffer.setLength(0); ;) {
        cbuffer.append((char) next);
        next = readNext();
        // The name ends at the first byte that is not an ASCII letter.
        if ((next < 'a' || next > 'z') && (next < 'A' || next > 'Z')) {
          break;
        }
      }
      // Initiating the command value as the String
      commandName = cbuffer.toString();
      Integer itype = (Integer) commands.get(commandName);
      int type = itype != null ? itype.intValue() : 0;

      // Determine in case it is a negative number or a digit
      if (next == '-' || (next >= '0' && next <= '9')) {
        // A '-' counts only as the first character of the parameter.
        for (cbuffer.setLength(0); ;) {
          cbuffer.append((char) next);
          next = readNext();
          if (next < '0' || next > '9') {
            break;
          }
        }
        try {
          // A lone '-' is not a parameter.
          if (cbuffer.length() != 1 || cbuffer.charAt(0) != '-') {
            // One blank after the parameter belongs to the command, and any other byte goes back.
            // A line break reads as -1 and is therefore dropped.
            if (next != ' ') {
              savedByte = next;
            }
            nextCommand = new RTFCommand(null, type,
                Integer.parseInt(cbuffer.toString()), true);
            return;
          }
          // a lone '-' is returned to the input as text
          nextByte = '-';
          // The byte after the '-' goes back to the raw input, beneath the '-' pushed back as
          // text.
          savedByte = next;
        } catch (NumberFormatException e) {
          throw new RTFParsingException("The command \\" + commandName + " has incorrect argument '" + cbuffer + "'");
        }
      } else if (next != ' ') {
        // A blank after the name is consumed. Any other byte goes back for the next read, and a
        // line break is dropped.
        savedByte = next;
      }
      nextCommand = new RTFCommand(null, type);
    } else {
      // Any single symbol command begins with its following symbol
      commandName = String.valueOf((char) next);
      // For example, "\~" gives a command named "~".
      nextCommand = new RTFCommand();
    }
  }

  /**
   * Reads the next symbol: a byte or a negative code of a brace, an escape,
   * "\*", a tab or a backslash before a line break. Escaped symbols are
   * returned with 256 added and "\'xx" with 512 added.
   */
  private int readAndTranslate() {
    // A translated symbol that was pushed back comes first.
    int next = nextByte;
    if (next != EMPTY) {
      nextByte = EMPTY;
      return next;
    }
    if ((next = readAndSkip()) == '\\') {
      // push back next excepting escape
      switch (next = readNext()) {
      case '\\':
      case '{':
      case '}':
        // Escaped '\\', '{' and '}' get 256 added, so they count as text rather than braces or
        // commands.
        return next + 256;
      case '\'':
        next = readHex(); // read hex char
        // For example, "\'e9" gives 0xe9 + 512 = 745; the low byte is the character code.
        return ((next << 4) + readHex()) + 512; // read low half-byte
      case '*':
        return ASTCHAR;
      case -1:
        // A backslash before a line break (read as -1) stands for "\par".
        return PARCHAR;
      default:
        // The byte after the backslash goes back for extractCommand.
        savedByte = next;
        return ESCAPE;
      }
    } else if (next == '{') {
      return BGROUP;
    } else if (next == '}') {
      return EGROUP;
    }
    // Line breaks outside commands were already skipped by readAndSkip.
    return next == '\t' ? TABCHAR : next;
  }

  /**
   * Reads the next hex character.
   */
  private final int readHex() {
    int next = readAndSkip();
    int fvalue = Character.digit((char) next, 16);
    if (fvalue >= 0) {
      return fvalue;
    }
    // The failing byte goes back to the input before the error.
    savedByte = next;
    throw new RTFParsingException("Hexadecimal symbol was waited");
  }

  /**
   * Reads the next byte skipping line breaks.
   */
  private final int readAndSkip() {
    int next;
    // End of input throws in readNext, so -1 here always means a line break.
    while ((next = readNext()) == -1) {
      ;
    }
    return next;
  }

  /**
   * Reads the pushed back byte or the next input byte. Line breaks of the
   * input are returned as -1.
   */
  private final int readNext() {
    // A pushed-back byte is returned as it is, without the line break or end checks.
    int next = savedByte;
    if (next != -1) {
      savedByte = -1;
    } else {
      try {
        next = in.read();
      } catch (IOException e) {
        readingError(e);
      }
      if (next == -1) {
        throw new RTFReadingException("Unexpected end of input");
      } else if (next == '\n' || next == '\r') {
        return -1;
      }
    }
    return next;
  }

  /**
   * Converts IO-writing exceptions to exceptions of RTFParsingException type.
   */
  private void writingError(IOException e) {
    // Always throws, so callers never continue after it.
    throw new RTFParsingException("Picture writing error:\n" + e);
  }

  /**
   * Converts IO-reading exceptions to the RTFReadingExceptions.
   */
  private void readingError(IOException e) {
    // Always throws, so callers never continue after it.
    throw new RTFReadingException("RTF reading error:\n" + e);
  }
}

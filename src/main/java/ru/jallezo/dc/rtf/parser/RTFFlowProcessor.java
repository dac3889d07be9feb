package ru.jallezo.dc.rtf.parser;

import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFParagraph;
import ru.jallezo.dc.rtf.dom.RTFRow;
import ru.jallezo.dc.rtf.dom.RTFStringFactory;
import ru.jallezo.dc.rtf.dom.RTFTable;
import ru.jallezo.dc.rtf.dom.RowContext;

/**
 * This RTF-syntax processor handles RTF-flows
*/
public class RTFFlowProcessor {
  private RTFParser parser;
  private RTFStringFactory factory;

  /**
   * Message codes passed to parser.sendMessage: 210 and 211 are for flow problems, 212 to 215 for
   * table problems.
   */
  private static final short FLOW_ALIEN_SYMBOL  = 210;
  private static final short FLOW_ALIEN_TOKEN   = 211;

  private static final short TABLE_ALIEN_SYMBOL = 212;
  private static final short TABLE_BAD_CONTEXT  = 213;
  private static final short TABLE_BAD_ROW      = 214;
  private static final short TABLE_BAD_CELL     = 215;


/**
 * Instantiates flow-processor that uses the specified parser
*/
  public RTFFlowProcessor(RTFParser p, RTFStringFactory f) {
    parser = p;
    factory = f;
    parser.attachFlowProcessor(this);

    // The codes registered below (\sect -1, \row -2, \nestrow -3, \cell -4, \nestcell -5, \par -6)
    // are the values the switch cases in processFlow and processTable test, so both sides must
    // change together.
    RTFRegistry registry = parser.registry();

    // Register active symbols
    registry.registerActiveSymbols(
      new String[]{ "sect", "row", "nestrow", "cell", "nestcell", "par" },
      new int[]{ -1, -2, -3, -4, -5, -6 }
    );

    // Register destination for handling tables inside table cells
    registry.registerDestination("nonesttables", null);

    // Register flag for handling table properties inside table cells
    registry.registerFlag("nesttableprops", null);
  }

/**
 * Handles the RTF flow identified by the specified command
*/
  public RTFFlow processFlow(String command) {
    parser.context().openNewFlow(command);
    RTFFlowHandler handler = new RTFFlowHandler(parser, new RTFFlow());
    processFlow(handler, null);
    // Text after the last \par would otherwise be lost, so it is closed as if a \par followed.
    if (handler.hasIncompleteParagraph())
      handler.completeParagraph(RTFFlowHandler.PAR);

    return handler.flow();
  }

  /**
   * Returns null when input ends or a cell of this flow is completed. Otherwise it returns a token
   * the caller must handle: a non-active token, \sect, or a row or cell of an outer table.
   */
  public RTFToken processFlow(RTFFlowHandler handler, RTFToken token) {
    while ((token = collectParagraph(handler, token)) != null) {
      // collectParagraph returns only active symbols or tokens of kind above zero, so this token
      // lies outside the flow.
      if (token.kind() >= 0)
        return token;

      // Here the token is an active symbol 
      int symbol = token.object().symbol();
      int parLevel = parser.context().paragraphContext().getLevel();
      boolean alien;

      switch (symbol) {
      case -2: // \row
      case -3: // \nestrow
        // -2 - symbol is 0 for \row and 1 for \nestrow, so \row ends flows above level 0 and
        // \nestrow ends flows above level 1.
        if (handler.level() > -2 - symbol)
          return token; // this row does not belong to the current table
        // otherwise the row is unexpected here
        alien = true;
        break;

      case -1: // \sect
        parser.context().ensureMainFlow("sect");
        return token;

      case -4: // \cell
      case -5: // \nestcell
        // the cell is out of the nested table
        alien = parLevel > 1 && symbol == -4 || parLevel < -4 - symbol + 1;
        break;

      case -6: // \par
        alien = false;
        break;

      default:
        alien = true;
      } // switch-symbol

      if (alien) {
        parser.sendMessage(FLOW_ALIEN_SYMBOL,
          "Unexpected command \\" + RTFFlowHandler.controlSymbol(symbol) + " is ignored");
        // A null token makes collectParagraph read a fresh one.
        token = null;
        continue;
      }

      // Here the symbol is \par, \cell or \nestcell
      // Cell can be identified as a cell of the plain table, or as a cell of the nested table
      if (parLevel < handler.level()) // the paragraph belongs to the upper table
        return token;
      if (parLevel == handler.level()) { // the paragraph belongs to the flow being processed
        handler.completeParagraph(symbol);
        if (symbol == -6) {
          token = null;
          continue; // left to the main loop
        }
        // A cell mark closes the cell's flow; null tells processTable the cell is complete.
        return null;
      }

      // Otherwise, parLevel is greater than handler.level():
      // the paragraph starts a nested table
      token = processTable(handler, token);
    } // while-token

    return null;
  }

  // Handles a table. The first row begins from the token.
  // The handled table will be enclosed to the current cell that is under processing
  // Returns the token in case of cancellation
  private RTFToken
  processTable(RTFFlowHandler parentHandler, RTFToken token) {
    RTFTable table = new RTFTable();
    RTFRow row = new RTFRow();
    RowContext currentContext = null;

    while ((token = collectParagraph(parentHandler, token)) != null) {
      // A token of kind 0 or above lies outside the flow and ends the table.
      if (token.kind() >= 0)
        break;

      // Here the token is an active symbol
      int symbol = token.object().symbol();

      // A \row met at a level above 0 ends this nested table. Any pending paragraph is reported
      // and dropped.
      if (symbol == -2  &&  parentHandler.level() > 0) {
        // The row does not belong to the current table
        // The activity should be stopped
        if (parentHandler.hasIncompleteParagraph())
          incompleteCell(parentHandler, symbol);

        break;
      }

      if (symbol == -3  &&  parentHandler.level() == 0) { // The 0-level doesn't need to process nestrow symbol
        parser.sendMessage(TABLE_ALIEN_SYMBOL,
          "Unexpected \\nestrow symbol ignored");
        token = null;
        continue;
      }

      if (symbol == -2  ||  symbol == -3) {
        if (parentHandler.hasIncompleteParagraph())
          incompleteCell(parentHandler, symbol);

        // Here the token is a \row or \nestrow command
        // A new row is collected in the row instance.
        RowContext context = parser.context().rowContext();
        if (context == null)
          parser.sendMessage(TABLE_BAD_CONTEXT,
            "Undefined row context. Ignore the row");
        else {
          // The context is attached only when it differs from the previous row's, so rows sharing
          // one context carry it only on the first of them.
          if (!context.equals(currentContext)) {
            row.attachContext(context);
            currentContext = context;
          }
          table.addRow(row);
        }
        // A fresh row is started even when the collected row was rejected, which drops that row's
        // cells.
        row = new RTFRow();
        token = null;
        continue;
      }

      // Here the token is not a row command
      if (symbol == -1  ||  parser.context().paragraphContext().getLevel() <= parentHandler.level())
        break; // the token is from some outer table -- finish the table (\sect ends it too)

      // Here we sure that the token is a cell from some inner table, or from this table
      RTFFlowHandler handler = parentHandler.subhandler();
      token = processFlow(handler, token); // the handled flow is enclosed to the nested cell
      // Null means the cell flow ended on its own cell mark.
      if (token == null)
        row.addCell(handler.flow());
      else { // the cell was interrupted -- its content goes to the parent
        // The interrupted cell's partial paragraph moves to the parent. The same token is then
        // reconsidered by this loop.
        RTFParagraph p = incompleteCell(handler, token.object().symbol());
        parentHandler.importParagraph(p);
      }
    } // while-token

    // A table with no accepted rows is never added.
    if (table.rowCount() != 0)
      parentHandler.addTable(table);

    if (row.cellCount() != 0)
      parser.sendMessage(TABLE_BAD_ROW,
        "Incomplete table row is ignored");

    // Null at end of input; otherwise this is the token that stopped the table, for the caller to
    // handle.
    return token;
  }

  // Reports an incomplete cell and takes its paragraph out of the handler
  private RTFParagraph incompleteCell(RTFFlowHandler handler, int symbol) {
    parser.sendMessage(TABLE_BAD_CELL,
      "Incomplete cell before the \\" +
      RTFFlowHandler.controlSymbol(symbol) +
      " command is ignored");

    // The paragraph is taken out of the handler. Callers either discard it or import it into the
    // parent.
    return handler.exportParagraph();
  }
  
  // Collects a paragraph
  // - text tokens are collected into paragraph elements
  // - labels are added to the handler
  // - active symbols return from the function 
  // - non-text tokens outside the flow return from the function
  private RTFToken collectParagraph(RTFFlowHandler handler, RTFToken token) {
    // A non-null token is handled before any new one is read, so callers can hand back the token
    // that ended a nested structure.
    if (token == null)
      token = handler.nextToken();

    for (; token != null; token = handler.nextToken()) {
      switch (token.kind()) {
      case RTFToken.STRING:
        addText(handler, token.text());
        break;

      case RTFToken.RTF_OBJECT: {
        RTFObject object = token.object();
        switch (object.kind()) {
        case RTFObject.LABEL:
          handler.addLabel(object.label());
          // continue skips addObject, because labels are passed to the handler separately.
          continue;

        case RTFObject.ACTIVE:
          // Commands with a nonnegative symbol are stored like context objects.
          if (object.symbol() < 0) // looks like an active command
            return token;
          break;

        default: // Context
        } // switch (object.kind())

        // At this point the token can be exported to the handler element
        handler.addObject(object);
        break;
      }

      default:
        // None of other tokens is allowed here
        if (token.kind() > 0) {
          if (!handler.inFlow() && !parser.context().inSeparateFlow())
            return token; // The token is out of the flow, the flow must be finished
          parser.sendMessage(FLOW_ALIEN_TOKEN,
            "Alien token of the kind " + token.kind() + " inside a flow is ignored");
        }
      }
    } // while-token

    // Here the token is NULL
    return null;
  } // collectParagraph()

  // Adds the specified text to the handler
  private final void addText(RTFFlowHandler handler, String text) {
    // Without a factory the text is stored as a plain string.
    handler.addObject((factory == null) ?
      new RTFObject(text) : new RTFObject(factory.createRTFString(text)));
  }

}

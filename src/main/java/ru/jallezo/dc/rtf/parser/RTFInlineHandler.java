package ru.jallezo.dc.rtf.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.RTFObject;

/**
 * Handler that collects inline RTF-objects of a group into a content list.
*/
public class RTFInlineHandler extends RTFGroupHandler {
  private CharacterContext lastContext = null;
  private List content;
  
  public RTFInlineHandler(RTFParser p, List content) {
    super(p);

    // Analyze the content: where are the last CharacterContext
    this.content = content; 
    // Finding the last explicit context in the existing content lets appended objects avoid
    // repeating it.
    for (Iterator it = content.iterator(); it.hasNext(); ) {
      CharacterContext cc = ((RTFObject)it.next()).context();
      if (cc != null)
        lastContext = cc;
    }
  }

  public final List content() {
    return content;
  }

  // Adds an object to the inline where the last used context is lastContext
  public void addObject(RTFObject object) {
    // An object without its own context takes the parser's current character context.
    CharacterContext newCC = (object.context() != null) ?
      object.context() : parser().context().characterContext();
    // A context equal to the last one is attached as null, so the object relies on the preceding
    // context. A different one is cloned, and that clone becomes lastContext.
    if (newCC.equals(lastContext)) // use the lastContext in order to prevent duplication
      newCC = null;
    else
      newCC = lastContext = (CharacterContext)newCC.clone();

    object.attachContext(newCC);
    content.add(object);
  }

  // Processes a label destination.
  // Makes some checkings -- the label may contain text or context token only
  public static RTFObject processLabel(RTFParser parser, String labelDest) {
    RTFInlineHandler handler = new RTFInlineHandler(parser, new ArrayList(2));

    for (RTFToken token; (token = handler.nextToken()) != null; ) {
      RTFObject o;
      switch (token.kind()) {
      case RTFToken.STRING:
        // Label text is wrapped directly, without a string factory.
        o = new RTFObject(token.text());
        break;
  
      case RTFToken.RTF_OBJECT:
        o = token.object();
        switch (o.kind()) {
        case RTFObject.LABEL:
          parser.sendMessage(LABEL_IN_LABEL,
            "A label inside the '" + labelDest + "' destination is ignored");
          continue;
  
        // Commands with a nonnegative symbol leave this switch and are kept.
        case RTFObject.ACTIVE:
          if (o.symbol() < 0) {
            parser.sendMessage(LABEL_ALIEN_SYMBOL,
              "Alien command \\" + RTFFlowHandler.controlSymbol(o.symbol()) + " inside the '" + labelDest + "' destination is ignored");
            continue;
          }
        }
        break;

      default: // others
        // Tokens of kind 0 or below are skipped without a message.
        if (token.kind() > 0)
          // The alien token is not a command
          parser.sendMessage(LABEL_ALIEN_TOKEN,
            "Alien token of the kind " + token.kind() + " inside the '" + labelDest + "' destination is ignored");
        continue;
      } // switch token.kind()

      handler.addObject(o);
    } // while token = handler.nextToken()

    // Return null if the content is empty
    return (handler.content().size() == 0) ? null : new RTFObject(handler.content());
  }

  private static final short LABEL_ALIEN_SYMBOL  = 220;
  private static final short LABEL_ALIEN_TOKEN   = 221;
  private static final short LABEL_IN_LABEL      = 222;
}

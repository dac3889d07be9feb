package ru.jallezo.dc.rtf.parser;

/**
 * Handler walks through an RTF-group using the parser.
 * You can override nextToken() method in order to intercept RTF-data inside a group
 * (or on its boundaries) and specially process one or others.
*/
public class RTFGroupHandler {
  private RTFParser parser;
  private int deepness;

  /**
   *Tieing the handler to the using parser.
  */
  public RTFGroupHandler(RTFParser p) {
    // Uses the parser's current group depth.
    this(p, p.deepness());
  }

  /**
   *Tieing the handler to the using parser, with the specified group deepness
  */
  public RTFGroupHandler(RTFParser p, int deepness) {
    parser = p;
    this.deepness = deepness;
  }

  /**
   * Returns the using parser.
  */
  public final RTFParser parser() {
    return parser;
  }
  public final int deepness() {
    return deepness;
  }
  // Returns the next token of the group; tokens failing to parse are reported and skipped
  public RTFToken nextToken() {
    // A parse failure does not end the walk: it is reported under code 200 and the next token is
    // tried. Only a returned token, including null, leaves the loop.
    while (true) {
      try {
        return parser.nextToken(deepness);
      }
      catch (RTFParsingException ex) {
        parser.sendMessage(200,
          "A token was ignored by the following reason:\n" + ex.getMessage());
      }
    }
  }
}

package ru.jallezo.dc.rtf.parser;

/**
 * Exception for incorrectly formatted rtf-input.
 */
public class RTFParsingException extends RTFReadingException {
  /**
   * As a subclass of RTFReadingException, format errors are also caught by handlers of reading
   * errors.
   */
  public RTFParsingException(){}
  public RTFParsingException(String message) {super(message);}
}

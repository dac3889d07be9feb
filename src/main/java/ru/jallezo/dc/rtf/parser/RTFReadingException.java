package ru.jallezo.dc.rtf.parser;

/**
 * Exception for errors on reading the rtf-input.
 */
public class RTFReadingException extends RuntimeException {
  /**
   * Unchecked, so parsing methods throw it without declaring it. It also carries the text of
   * wrapped IOExceptions.
   */
  public RTFReadingException(){}
  public RTFReadingException(String message) {super(message);}
}

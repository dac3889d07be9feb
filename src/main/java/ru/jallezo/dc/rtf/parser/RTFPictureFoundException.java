package ru.jallezo.dc.rtf.parser;

/**
 * Thrown by the {@link RTFParser} when it finds a picture while the
 * context picture flag is 1.
 */
public class RTFPictureFoundException extends RuntimeException {
  /**
   * Unchecked. The picture flag is set to 2 before the throw, so the next read of the same picture
   * proceeds.
   */
  public RTFPictureFoundException(){}
  public RTFPictureFoundException(String message){super(message);}
}

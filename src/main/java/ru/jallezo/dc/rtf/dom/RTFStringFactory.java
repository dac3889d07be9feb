package ru.jallezo.dc.rtf.dom;

/**
 * This factory is used to create RTFString instances.
 */
public interface RTFStringFactory {
  /**
   * Wraps value in whatever RTFString type the implementation chooses.
   */
  public RTFString createRTFString(String value);
}

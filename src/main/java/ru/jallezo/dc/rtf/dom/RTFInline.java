package ru.jallezo.dc.rtf.dom;

/**
 * Denotes an inline type of elements.
 */
public interface RTFInline extends RTFEntry {}

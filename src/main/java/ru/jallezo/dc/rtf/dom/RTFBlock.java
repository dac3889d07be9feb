package ru.jallezo.dc.rtf.dom;

/**
 * Denotes a block type of elements.
 */
public interface RTFBlock extends RTFEntry {}

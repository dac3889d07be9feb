package ru.jallezo.dc.core.mappings;

/**
 * Unicode characters of the Symbol font, indexed by byte code; 0 drops the character.
 */
public class SymbolToUnicode {
    public static char[] mapping = new char[0];
}

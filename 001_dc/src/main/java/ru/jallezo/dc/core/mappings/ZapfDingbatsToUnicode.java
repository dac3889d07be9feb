package ru.jallezo.dc.core.mappings;

/**
 * Unicode characters of the ZapfDingbats font, indexed by byte code; 0 drops the character.
 */
public class ZapfDingbatsToUnicode {
    public static char[] mapping = new char[0];
}

/*
 * Static helpers for escaping strings for display, null-tolerant equality, parsing decimal or
 * 0x-prefixed integers, single-bit operations and reading text or boolean values from Properties.
 */
package ru.jallezo.dc.core.util;

import java.util.Properties;

public final class Utilities
{

	private Utilities()
	{
	}

	/**
	 * Wraps the text in braces and writes each control character, character above 0x7F or brace as
	 * its hex code in braces, so "a{b" becomes "{a{7b}b}"; null becomes NULL.
	 */
	public static String toANSIString(String s)
	{
		if (s == null) return "NULL";
		int len = s.length();
		StringBuffer buf = new StringBuffer(len+2);
		buf.append('{');
		for(int i = 0; i < len; i++)
		{
			char c = s.charAt(i);
			if (c < 0x20 || c > 0x7F || c == '{' || c == '}')
			{
				buf.append("{" + Integer.toHexString(c) + "}");
			}
			else buf.append(c);
		}
		buf.append('}');
		return buf.toString();
	}

	public static final boolean equal(Object obj1, Object obj2)
	{
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	/**
	 * "0x1F" parses as 31 and " 42 " as 42; "0x-5" stays decimal and fails; an argument that is
	 * neither Number nor String throws ClassCastException.
	 */
	public static int toInt(Object obj)
	{
		if (obj instanceof Number) return ((Number)obj).intValue();
		String string = ((String)obj).trim();
		int radix = 10;
		if (string.regionMatches(true, 0, "0x", 0, 2) && string.length() > 2 && string.charAt(2) != '-')
		{
			radix = 16;
			string = string.substring(2);
		}
		return Integer.parseInt(string, radix);
	}

	/**
	 * Any runtime failure, including a null argument or unparsable text, returns the default.
	 */
	public static final int toInt(Object obj, int defaultValue)
	{
		try
		{
			return toInt(obj);
		}
		catch(RuntimeException ex)
		{
		}
		return defaultValue;
	}

	/**
	 * The shift takes bit numbers modulo 32, so bitNumber 33 acts on bit 1.
	 */
	public static final int setBit(int value, int bitNumber)
	{
		return value | (1 << bitNumber);
	}

	public static final int clearBit(int value, int bitNumber)
	{
		return value & ~(1 << bitNumber);
	}

	public static final boolean hasBit(int value, int bitNumber)
	{
		return (value & (1 << bitNumber)) != 0;
	}

  public static boolean isTrue(Properties properties, String name)
  {
	  return isEqual(properties, name, "true");
  }

  /**
   * Surrounding spaces in the stored value are ignored, so " true " counts for isTrue; a missing
   * property gives false.
   */
  public static boolean isEqual(Properties properties, String name, String value)
  {
  	String val = properties.getProperty(name);
    if (val != null) val = val.trim();
		return value.equals(val);
  }

}

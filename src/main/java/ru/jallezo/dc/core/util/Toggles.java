/*
 * A fixed-size array of small integer settings stored as bytes, with deep-copy cloning and
 * element-wise equality.
 */
package ru.jallezo.dc.core.util;

public class Toggles implements Cloneable
{
	private byte[] params;

	public Toggles(int size)
	{
		params = new byte[size];
	}

	/**
	 * Stores the caller's array directly, and toggles() hands back that same array.
	 */
	public Toggles(byte[] toggles)
	{
		this.params = toggles;
	}

	public final int size()
	{
		return params.length;
	}

	public final byte[] toggles()
	{
		return params;
	}

	public final int get(int index)
	{
		return params[index];
	}

	/**
	 * The value is narrowed to a byte when stored but returned unchanged, so set(0, 300) returns
	 * 300 while get(0) then gives 44.
	 */
	public final int set(int index, int value)
	{
		params[index] = (byte)value;
		return value;
	}

	public Object clone()
	{
		try
		{
			Toggles obj = (Toggles)super.clone();
			obj.params = params.clone();
			return obj;
		} catch (CloneNotSupportedException ex)
		{
			return null;
		}
	}

	/**
	 * A null or non-Toggles argument returns false through the caught exception.
	 */
	public boolean equals(Object obj)
	{
		try
		{
			Toggles pars = (Toggles)obj;
			if (params.length != pars.params.length) return false;
			for (int i = 0; i < params.length; i++)
			{
				if (params[i] != pars.params[i]) return false;
			}
		} catch (RuntimeException ex)
		{
			return false;
		}
		return true;
	}
}

/*
 * A fixed-size array of booleans addressed by index, with deep-copy cloning and element-wise
 * equality.
 */
package ru.jallezo.dc.core.util;

public class Flags implements Cloneable
{
	private boolean[] flags;

	public Flags(int size)
	{
		flags = new boolean[size];
	}

	/**
	 * The array is stored as given, and flags() hands back that same array, so outside changes
	 * show through.
	 */
	public Flags(boolean[] flags)
	{
		this.flags = flags;
	}

	public final int size()
	{
		return flags.length;
	}

	public final boolean[] flags()
	{
		return flags;
	}

	public final boolean has(int index)
	{
		return flags[index];
	}

	public final boolean set(int index, boolean value)
	{
		return (flags[index] = value);
	}

	/**
	 * Copies the array so the clone's flags change independently of the original.
	 */
	public Object clone()
	{
		try
		{
			Flags obj = (Flags)super.clone();
			obj.flags = flags.clone();
			return obj;
		} catch (CloneNotSupportedException ex)
		{
			return null;
		}
	}


	/**
	 * A null or non-Flags argument returns false through the caught exception.
	 */
	public boolean equals(Object obj)
	{
		try
		{
			Flags fls = (Flags)obj;
			if (flags.length != fls.flags.length) return false;
			for (int i = 0; i < flags.length; i++)
			{
				if (flags[i] != fls.flags[i])
				{
					return false;
				}
			}
		} catch (RuntimeException ex)
		{
			return false;
		}
		return true;
	}
}

/*
 * A fixed-size array of integers addressed by index, with in-place set, add and multiply that
 * return the new element, deep-copy cloning and element-wise equality.
 */
package ru.jallezo.dc.core.util;

public class Values implements Cloneable
{
	private int[] params;

	public Values(int size)
	{
		params = new int[size];
	}

	/**
	 * The given array is kept by reference, and values() returns it, so outside changes show
	 * through.
	 */
	public Values(int[] parameters)
	{
		params = parameters;
	}

	public final int size()
	{
		return params.length;
	}

	public final int[] values()
	{
		return params;
	}

	public final int get(int index)
	{
		return params[index];
	}

	public final int set(int index, int value)
	{
		return (params[index] = value);
	}

	/**
	 * add(2, 5) on an element holding 3 stores and returns 8; int overflow wraps without error.
	 */
	public final int add(int index, int value)
	{
		return (params[index] += value);
	}

	public final int mul(int index, int value)
	{
		return (params[index] *= value);
	}

	public Object clone()
	{
		try
		{
			Values obj = (Values)super.clone();
			obj.params = params.clone();
			return obj;
		} catch (CloneNotSupportedException ex)
		{
			return null;
		}
	}

	/**
	 * A null or non-Values argument returns false through the caught exception.
	 */
	public boolean equals(Object obj)
	{
		try
		{
			Values pars = (Values)obj;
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

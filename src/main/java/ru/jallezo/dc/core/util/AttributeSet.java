/*
 * An immutable, named list of XML attribute name/value pairs taken from an AttributeSetBuilder.
 * Pairs are kept flat in one array, name at an even index and value at the next odd index; sets
 * compare equal by their pairs in order and sort by set name. They can be written onto an element
 * as attributes or emitted as an xsl:attribute-set definition.
 */
package ru.jallezo.dc.core.util;

import org.w3c.dom.Element;

public final class AttributeSet implements Comparable
{
	private Object[] attrs;
	private int hashCode;
	private String name;

	public AttributeSet(AttributeSetBuilder builder, String name)
	{
		// The builder is emptied after copying, so it can be reused for the next set.
		attrs = builder.toArray();
		this.name = name;
		builder.clear();
		hashCode = 0;
		int size = attrs.length;
		// XOR of all names and values ignores order, so sets equal by their pairs get the same
		// hash; a null name or value throws here.
		for(int i = 0; i < size; i++) hashCode ^= attrs[i].hashCode();
	}

	public final String nameOfSet()
	{
		return name;
	}

	public final int count()
	{
		return attrs.length/2;
	}

	public final String name(int index)
	{
		return (String)attrs[2*index];
	}

	public final String value(int index)
	{
		return (String)attrs[2*index+1];
	}

	/**
	 * Any non-AttributeSet argument, including null, lands in the catch and yields false; the set
	 * name is not compared.
	 */
	public boolean equals(Object obj)
	{
		try
		{
			AttributeSet set = (AttributeSet)obj;
			if (attrs.length != set.attrs.length) return false;
			for (int i = 0; i < attrs.length; i++)
			{
				if (!attrs[i].equals(set.attrs[i]))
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

	public final int hashCode()
	{
		return hashCode;
	}

	public int compareTo(Object obj)
	{
		return name.compareTo(((AttributeSet)obj).name);
	}

	public void setAttributesFor(Element element)
	{
		int size = attrs.length;
		for(int i = 0; i < size;)
		{
			String name = (String)attrs[i++];
			element.setAttribute(name, (String)attrs[i++]);
		}
	}

	/**
	 * For set "title" with the pair font-size=12pt this appends an xsl:attribute-set named "title"
	 * holding one xsl:attribute named "font-size" whose text is "12pt".
	 */
	public void appendTo(Element element)
	{
		element = DOMService.createChildElement(element, "xsl:attribute-set");
		element.setAttribute("name", name);
		for(int size = attrs.length, i = 0; i < size;)
		{
			Element elem = DOMService.createChildElement(element, "xsl:attribute");
			elem.setAttribute("name", (String)attrs[i++]);
			DOMService.appendString(elem, (String)attrs[i++]);
		}
	}
}

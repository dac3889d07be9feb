/*
 * Collects attribute name/value pairs in insertion order, flattened into one list, and either
 * applies them to an element or freezes them into an AttributeSet; both paths empty the builder.
 */
package ru.jallezo.dc.core.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public final class AttributeSetBuilder
{
	List attrs;

	public AttributeSetBuilder()
	{
		attrs = new ArrayList();
	}

	public void appendAttribute(String name, String value)
	{
		attrs.add(name);
		attrs.add(value);
	}

	public final int count()
	{
		return attrs.size()/2;
	}

	public final String name(int index)
	{
		return (String)attrs.get(2*index);
	}

	public final String value(int index)
	{
		return (String)attrs.get(2*index+1);
	}

  /**
   * True when at most one pair exists or all values equal the first; a null first value gives
   * false once two pairs exist.
   */
  public boolean hasIdenticalValues()
  {
    int count = attrs.size();
    if (count < 4) return true;
    Object value = attrs.get(1);
    if (value == null) return false;
    for (int i = 3; i < count; i+=2)
    {
      if (!value.equals(attrs.get(i))) return false;
    }
    return true;
  }

  /**
   * Clears afterwards, so a second call sets no attributes unless new pairs were added.
   */
  public void setAttributesFor(Element element)
	{
		for(int i = 0, size = attrs.size(); i < size;)
		{
			String name = (String)attrs.get(i++);
			element.setAttribute(name, (String)attrs.get(i++));
		}
    attrs.clear();
	}

	public final Object[] toArray()
	{
		return attrs.toArray();
	}

	public final void clear()
	{
		attrs.clear();
	}

	public final AttributeSet build(String name)
	{
		return new AttributeSet(this, name);
	}
}

/*
 * Keeps a component from shrinking below a minimum width and height by growing it back whenever a
 * resize event reports a smaller size; the minimum height can be changed later through
 * changeHeight.
 */
package ru.jallezo.dc.core.swing;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class ComponentResizeListener  extends ComponentAdapter
{
	private int minWidth;
	private int minHeight;

	public ComponentResizeListener(int aMinWidth, int aMinHeight)
	{
		minWidth = aMinWidth;
		minHeight = aMinHeight;
	}

	/**
	 * Only a size below a minimum triggers setSize, so a resize to 50x300 with minimums 100x200
	 * becomes 100x300, while 150x250 is left alone.
	 */
	public void componentResized(ComponentEvent e)
	{
		Component component = (Component)e.getSource();
		int width = component.getWidth();
		int height = component.getHeight();
		boolean needChange = false;
		if (width < minWidth)
		{
			width = minWidth;
			needChange = true;
		}
		if (height < minHeight)
		{
			height = minHeight;
			needChange = true;
		}
		if (needChange)
		{
			component.setSize(width, height);
			component.validate();
		}
	}


	public void changeHeight(int minH){
		this.minHeight = minH;
	}

}

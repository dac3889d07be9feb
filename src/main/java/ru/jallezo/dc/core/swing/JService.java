/*
 * Static helpers that build a button or check box with caption, action command, listener, enabled
 * state and click-focus setting, add it to a container when one is given, and return it.
 */
package ru.jallezo.dc.core.swing;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class JService
{
	private JService()
	{
	}

	/**
	 * A null container leaves the button unattached, so the caller must place it.
	 */
	public static final JButton addButton(Container container, String caption, String command, ActionListener listener, boolean enabled, boolean focusEnabled)
	{
		JButton button = new JButton(caption);
		button.setActionCommand(command);
		button.addActionListener(listener);
		button.setEnabled(enabled);
		button.setRequestFocusEnabled(focusEnabled);
		if (container != null) container.add(button);
		return button;
	}

	/**
	 * Unlike addButton, a null listener is skipped here, so a check box can be created without
	 * one.
	 */
	public static final JCheckBox addCheckBox(Container container, String caption, String command, ActionListener listener, boolean enabled, boolean focusEnabled)
	{
		JCheckBox checkBox = new JCheckBox(caption);
		checkBox.setActionCommand(command);
		if (listener != null) checkBox.addActionListener(listener);
		checkBox.setEnabled(enabled);
		checkBox.setRequestFocusEnabled(focusEnabled);
		if (container != null) container.add(checkBox);
		return checkBox;
	}

}

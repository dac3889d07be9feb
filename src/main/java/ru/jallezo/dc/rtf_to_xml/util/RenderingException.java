/*
 * Checked exception for rendering failures, with an optional message.
 */
package ru.jallezo.dc.rtf_to_xml.util;

public class RenderingException extends Exception {

	public RenderingException() {
		super();
	}

	public RenderingException(String s) {
		super(s);
	}
}

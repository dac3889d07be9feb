package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

/**
 * Denotes generic RTF document element.
 */
public interface RTFEntry {

/**
 * Exports object's representation into target DOM tree.
 *
 * @param  node the target DOM tree
 */
	public void exportTo(Element node);
	}

/*
 * Loads a set of style names from an XML file named by an option, taking one name from each style
 * element that has a name attribute.
 */
package ru.jallezo.dc.rtf_to_xml.util;

import java.util.HashSet;

import org.xml.sax.Attributes;

import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.objects.XMLFileOptionProcessor;

public class StylesProcessor extends XMLFileOptionProcessor {

	private HashSet styles = null;
	private NSDCContext context;

	public StylesProcessor(NSDCContext context) {
		this.context = context;
	}

	public final void processOption(String name, String value) {
		if( value.equals("") ) {
			// An empty value leaves styles null, so styles() can return null.
			styles = null;
 		} else {
			styles = new HashSet();
			parseFile(context.dataPath(), value);
		}
	}

/**
 *	SAX parser callbacks
 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if( ! "style".equals(qName) ) {
			return;
		}
		String name = attributes.getValue("name");
		if( name == null ) {
			return;
		}
		styles.add(name);
	}

/**
 *	public interface
 */
	public final HashSet styles() {
		return styles;
	}
}

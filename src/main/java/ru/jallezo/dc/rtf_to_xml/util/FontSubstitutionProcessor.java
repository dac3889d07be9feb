/*
 * Reads font rules from an XML file named by an option into one FontSubstitutions registry. Each
 * font element with a template registers its name, family and generic-family; rules build up
 * across calls, because the registry is never reset.
 */
package ru.jallezo.dc.rtf_to_xml.util;

import org.xml.sax.Attributes;

import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.objects.XMLFileOptionProcessor;

public class FontSubstitutionProcessor extends XMLFileOptionProcessor {

	private NSDCContext context;
	private FontSubstitutions substitutions = new FontSubstitutions();

	public FontSubstitutionProcessor(NSDCContext context) {
		this.context = context;
	}

	public final void processOption(String name, String value) {
		// An empty value loads nothing.
		if( ! value.equals("") ) {
			parseFile(context.dataPath(), value);
		}
	}

/**
 *	SAX parser callbacks
 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if( !"font".equals(qName) ) {
			return;
		}
		String template = attributes.getValue("template");
		if( template != null ) {
			substitutions.register(template, attributes.getValue("name"), attributes.getValue("family"),
				attributes.getValue("generic-family") );
		}
	}

/**
 *	public interface
 */
	public final FontSubstitutions substitutions() {
		return substitutions;
	}
}

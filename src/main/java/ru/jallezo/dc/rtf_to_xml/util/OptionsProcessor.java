/*
 * Builds a ConnectorPool from an XML options file. Each option element registers a key from its
 * name and value. Each connector element inside it sets a named connector class. Any other
 * attributes become parameters of that key and connector. Bad nesting or a missing connector name
 * or class raises NSDCException.
 */
package ru.jallezo.dc.rtf_to_xml.util;

import org.xml.sax.Attributes;

import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.NSDCException;
import ru.jallezo.dc.core.objects.ConnectorPool;
import ru.jallezo.dc.core.objects.XMLFileOptionProcessor;

public class OptionsProcessor extends XMLFileOptionProcessor {

	private NSDCContext context;
	private ConnectorPool pool = new ConnectorPool();
	private String key;

	public OptionsProcessor(NSDCContext context) {
		this.context = context;
	}

	public final void processOption(String name, String value) {
		// Each load starts from an empty pool with no open option.
		pool.clear();
		key = null;
		parseFile(context.dataPath(), value);
	}

/**
 *	SAX parser callbacks
 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String skip = null, cName = null;
		if( "option".equals(qName) ) {
			if( key != null ) {
				error("Nested <option> nodes found");
			}
			String name = attributes.getValue("name"), value = attributes.getValue("value");
			// A missing name gives the key for two empty strings; a missing value counts as empty.
			key = name == null ? ConnectorPool.generateKey("","") : 
				ConnectorPool.generateKey(name, value == null ? "" : value);
			pool.registerKey(key);
			// Option-level parameters go under the empty connector name, skipping the name and
			// value attributes.
			cName = "";
			skip = "value";
		} else if( "connector".equals(qName) ) {
			// The key is set only between an option's start and end, so a connector outside one
			// fails.
			if( key == null ) {
				error("Wrong position of the <connector> node");
			} else {
				String cClass;
				cName = attributes.getValue("name");
				cClass = attributes.getValue("class");
				if( cName == null || cClass == null ) {
					error("Connector name or class is absent");
				}
				pool.setConnector(key, cName, cClass);
			}
			skip = "class";
		} else {
			return;
		}
		// For option name a, value b and x=1, only x becomes a parameter, under connector name "".
		for( int i = 0, n = attributes.getLength(); i < n; i++ ) {
			String name = attributes.getQName(i);
			if( ! name.equals("name") && ! name.equals(skip) ) {
				pool.addParameter(key, cName, name, attributes.getValue(i));
			}
		}
	}

	public void endElement(String uri, String localName, String qName) {
		if( "option".equals(qName) ) {
			// Clearing the key lets the next option start and makes connectors invalid until it
			// does.
			key = null;
		}
	}
/**
 *	public interface
 */
	public final ConnectorPool connectorPool() {
		return pool;
	}

/**
 *	utilities and so on
 */
	private void error(String message) {
		throw new NSDCException("Invalid options definition file\n" + message);
	}
}

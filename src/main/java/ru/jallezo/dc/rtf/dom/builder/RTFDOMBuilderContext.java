package ru.jallezo.dc.rtf.dom.builder;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import ru.jallezo.dc.core.StringEnumeration;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.ActiveSymbols;
import ru.jallezo.dc.rtf.parser.RTFConnectorsRegistry;
import ru.jallezo.dc.rtf.parser.RTFContextFactory;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFRegistry;
import ru.jallezo.dc.rtf.parser.processors.InputEncodingRegistry;

/**
 * The initialization parameters to the builder
 */
public class RTFDOMBuilderContext implements ActiveSymbols {
    /**
     * One context can create many parsers; each parser gets these same registries and tables.
     */
    private InputEncodingRegistry encodings = new InputEncodingRegistry();
    private RTFConnectorsRegistry connectors = new RTFConnectorsRegistry(30);
    private RTFContextFactory factory;
    private Hashtable chars = new Hashtable(20);
    private Properties properties = new Properties();
    private int capacity;


    public RTFDOMBuilderContext(RTFContextFactory factory) {
        this.factory = factory;
    }

    public void register(Properties params) {

        // Sets up the context

        capacity = Utilities.toInt(params.get("rtf.dom.builder.capacity"), 300);

        // Register the character tokens

        setProperties(params, chars, "rtf.dom.char.", true);

        // Register special properties

        setProperties(params, properties, "rtf.parser.", false);

        // Registers various class properties

        try {
            connectors.register(params, "rtf.connector.");
        } catch (Exception exc) {
            throw new RTFDOMBuilderException("Registration of connectors failed\n" + exc);
        }
    }

    /**
     * Sets properties in a hashtable
     */
    private void setProperties(Properties param, Hashtable prop, String prefix, boolean nonnegative) {
        for (StringEnumeration labels = new StringEnumeration(param.keys(), prefix); labels.hasMoreMatchingStrings(); ) {
            int val;
            Object obj = param.getProperty(labels.fullString()).trim();
            // The value is stored before it is checked, so a rejected value is still in the table
            // when the exception is thrown.
            prop.put(labels.nextTrimmedString(), obj);
            if (nonnegative) {
                try {
                    val = Utilities.toInt(obj);
                    if (val < 0) {
                        // Sends negative values into the same catch as unparsable ones, so both
                        // give the same message.
                        throw new RuntimeException();
                    }    // Force an exception
                } catch (RuntimeException exc2) {
                    throw new RTFDOMBuilderException("Property: " + labels.fullString() + " = " + obj
                        + "\nCharacter definition allows non-negative values only");
                }
            }
        }
    }

    /**
     * Gets the encoding scheme
     *
     * @return encodings
     */
    public final InputEncodingRegistry encodings() {
        return encodings;
    }

    /**
     * Gets the Rich Text Connectors
     *
     * @return connectors
     */
    public final RTFConnectorsRegistry connectors() {
        return connectors;
    }

    /**
     * Registers a character
     */
    public final void registerSymbol(String name, char character) {
        // Stored as a Character, while values from properties are strings; newParser reads both
        // through Utilities.toInt.
        chars.put(name, new Character(character));
    }

    /**
     * Registers a special property
     */
    public final void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * Retrieves a new RTF parser for a document
     *
     * @param input The input stream
     * @return a parser
     */
    RTFParser newParser(InputStream input) {

        // Create a parser

        RTFParser parser = new RTFParser(input, capacity, factory, connectors);

        // Add within the global parameters

        parser.setProperty("encoding.registry", encodings);

        // Add within the document parameters

        parser.setProperties(properties, "");

        // Build a hash table or character sets

        RTFRegistry registry = parser.registry();
        // Codes pair with names by position, 1 through 23.
        registry.registerActiveSymbols(
            new String[]{
                "tab", "page", "column", "line", "lbr",
                "softpage", "softcol", "softline", "softlheight",
                "chdate", "chdpa", "chdpl", "chtime",
                "chpgn", "sectnum", "chatn", "chftn",
                "chftnsep", "chftnsepc", "|", ":", "ltrmark", "rtlmark"
            },
            new int[]{
                1, 2, 3, 4, 5,
                6, 7, 8, 9,
                10, 11, 12, 13,
                14, 15, 16, 17,
                18, 19, 20, 21, 22, 23
            }
        );

        // Add character definitions to the builder

        for (Enumeration mappings = chars.keys(); mappings.hasMoreElements(); ) {
            Object key = mappings.nextElement();
            registry.registerSymbol((String) key, (char) Utilities.toInt(chars.get(key)));
        }

        // Add options to suppress processing of objects

        String[] ignoreDestinations = {"shp", "shpgrp", "shprslt", "object", "result"};
        for (int i = 0; i < ignoreDestinations.length; i++) {
            registry.registerFlag(ignoreDestinations[i], null);
        }
        return parser;
    }
}

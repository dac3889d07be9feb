/*
 * Connects RTF command processors to a parser lazily. Connectors whose commandNames is null are
 * all connected together on the first command seen. The others are connected the first time one of
 * their command names occurs. The constructor splits the registry's connectors into those two
 * tables and builds an index from command name to connector key. Each autoConnection call uses up
 * the matching connectors and rebuilds that index from the ones left.
 */
package ru.jallezo.dc.rtf.parser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The class manages automatic connecting of RTF command processors.
 */
class AutoConnect {
    /**
     * Maps each command name to one connector key, or to a List of keys when several connectors
     * list the same name; it is rebuilt by prepareCommands.
     */
    private Hashtable commands;
    private Hashtable autoConnectors;
    /**
     * Set to null when it is empty or after its connectors are connected, so the forced step runs
     * at most once.
     */
    private Hashtable forceConnectors = new Hashtable();

    AutoConnect (RTFConnectorsRegistry connectors) {
        Hashtable source = connectors.connectors();
        autoConnectors  = new Hashtable(source.size() + 1);
        
        Object key;
        String[] names;
        RTFConnector entry;
        Enumeration keys = source.keys();
        int commandCount = 0;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            entry = (RTFConnector)source.get(key);
            names = entry.commandNames();
            if (names == null) {
                forceConnectors.put(key, entry);
            } else {
                commandCount += names.length;
                autoConnectors.put(key, entry);
            }
        }
        // Sized from the total count of command names so the index built next fits without
        // rehashing; the extra 1 keeps the capacity positive when the count is zero.
        commands = new Hashtable(commandCount + 1);
        prepareCommands();
        if (forceConnectors.size() == 0)
            forceConnectors = null;
    }
 

    /**
     * Called with each command name the parser meets. For example, if connectors A and B both list
     * "pict", the index holds [A, B] for it, so the first "pict" connects both and removes them,
     * and later "pict" commands find no entry.
     */
    void autoConnection (RTFParser parser, String command) {
        if (forceConnectors != null)
            forceConnection(parser);
        Object key = commands.get(command);
        if (key == null)
            return;
        if (key instanceof List) {
            for (Iterator i = ((List)key).iterator(); i.hasNext(); )
                autoConnect(i.next(), parser);
        } else {
            autoConnect(key, parser);
        }
        // Rebuilding after removal drops the keys just connected, so a connector shared by several
        // names is connected only once.
        prepareCommands();
    }

    private void forceConnection (RTFParser parser) {
        for (Enumeration e = forceConnectors.keys(); e.hasMoreElements(); )
            connect(forceConnectors, e.nextElement(), parser);
        forceConnectors = null;
    }

    private void prepareCommands () {
        commands.clear();
        for (Enumeration e = autoConnectors.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement(), key1;
            String[] com = ((RTFConnector)autoConnectors.get(key)).commandNames();
            for (int i = 0; i < com.length; i++) {
                key1 = commands.get(com[i]);
                if (key1 == null) {
                    commands.put(com[i], key);
                } else if (key1 instanceof List) {
                    ((List)key1).add(key);
                } else {
                    List lst = new ArrayList(2);
                    lst.add(key1);
                    lst.add(key);
                    commands.put(com[i], lst);
                }
            }
        }
    }

    private final void autoConnect (Object key, RTFParser parser) {
        connect(autoConnectors, key, parser);
        autoConnectors.remove(key);
    }

    private void connect (Hashtable connectors, Object key, RTFParser parser) {
        try {
            ((RTFConnector)connectors.get(key)).connectWith(parser);
            parser.sendMessage(99,
                               "Processor '" + key + "' connected");
        } catch (NullPointerException e) { }
    }

}

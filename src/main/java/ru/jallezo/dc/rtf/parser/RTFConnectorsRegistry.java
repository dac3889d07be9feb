/*
 * Holds processor connectors keyed by string id, either given directly or built from processor
 * classes through RTFConnectorImpl. Registering an id again replaces its connector. The table is
 * handed, uncopied, to AutoConnect, which splits it by connector kind.
 */
package ru.jallezo.dc.rtf.parser;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Properties;

import ru.jallezo.dc.core.StringEnumeration;

/**
 * Registrator of processors connectors.
 * @see ru.jallezo.dc.rtf.parser.RTFConnector
 */
public class RTFConnectorsRegistry {

    private Hashtable connectors;
    
    public RTFConnectorsRegistry (int initialCapacity) {
        connectors = new Hashtable(initialCapacity);
    }

    public final void register (String id, Class cls)
                         throws NoSuchMethodException,
                                InvocationTargetException,
                                IllegalAccessException {
        connectors.put(id, new RTFConnectorImpl(cls));
    }

    public final void register (String id, RTFConnector connector) {
        connectors.put(id, connector);
    }

    public final void unregister (String id) {
        connectors.remove(id);
    }

    /**
     * Walks the property keys that StringEnumeration matches against paramPrefix. It uses
     * nextTrimmedString as the id and the trimmed value under fullString as a class name to load.
     * A class that cannot be found or adapted stops the loop with its exception, and entries
     * registered before it stay.
     */
    public void register (Properties config, String paramPrefix)
                         throws NoSuchMethodException,
                                InvocationTargetException,
                                IllegalAccessException,
                                ClassNotFoundException {
        for (StringEnumeration e = new StringEnumeration(config.keys(), paramPrefix);
             e.hasMoreMatchingStrings();
            )
            register(e.nextTrimmedString(), Class.forName(config.getProperty(e.fullString()).trim()));
    }

    /**
     * Returns the field itself, so later register or unregister calls are seen by its holder.
     */
    final Hashtable connectors () {
        return connectors;
    }
    
}

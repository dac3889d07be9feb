/*
 * Stores named values per owner object in one flat table. Each owner gets a string prefix such as
 * "0." from a counter, and each parameter is stored under prefix plus name, so owner 0's "width"
 * lives at key "0.width". Setting a parameter registers an unknown owner on the fly, while reading
 * for an unknown owner gives null or the supplied default. The numeric getters accept either a
 * stored Number or a string they can parse.
 */
package ru.jallezo.dc.core.objects;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.jallezo.dc.core.StringEnumeration;

/**
 * A class with set of parameters of arbitrary type
 */
public class ParameterPool {
    /**
     * Maps each owner object to its prefix, using the owner's equals and hashCode as Hashtable
     * keys.
     */
    private Hashtable map = new Hashtable();
    /**
     * Only grows: unregisterOwner never gives an id back, and only clear resets the counter to 0.
     */
    private int currentID = 0;
    private Hashtable parameters = new Hashtable();

    public ParameterPool() {
    }

    private final String getID(Object client) { return (String) map.get(client); }
    private final String newID(Object client) {
        // The trailing dot keeps keys apart. Without it, owner 1 with name "2x" and owner 12 with
        // name "x" would both map to "12x"; with it they become "1.2x" and "12.x".
        String id = String.valueOf(currentID) + ".";
        map.put(client, id);
        ++currentID;
        return id;
    }

    /**
     * Whether the object was registered in the pool 
     */
    public final boolean containsOwner(Object client) { return getID(client) != null; }

    /**
     * Set an unique ID to the object
     */
    public final void registerOwner(Object client) {
        if (getID(client) == null) 
            newID(client);
    }

    /**
     * Invalidate ID assigned to the object and forget all it's 
     * parameters
     */
    public final void unregisterOwner(Object client) {
        String id = getID(client);
        if (id != null) {
            // Parameters must go before the map entry, because parameters(client) needs the id and
            // would find nothing once the owner is removed.
            removeParameters(client);
            map.remove(client);
        }
    }

    public final Enumeration owners() { return map.keys(); }

    public final void setParameter(Object client, String name, Object value) {
        String id = getID(client);
        if (id == null)
            id = newID(client);
        // Hashtable rejects null, so a null value throws NullPointerException.
        parameters.put(id + name, value);
    }

    public final void setParameter(Object client, String name) {
        // Stores a flag-like entry: hasParameter then returns true while isTrue returns false.
        setParameter(client, name, "");
    }

    public final void setInt(Object client, String name, int value) {
        setParameter(client, name, new Integer(value));
    }

    public final void setFloat(Object client, String name, float value) {
        setParameter(client, name, new Float(value));
    }

    public final void setDouble(Object client, String name, double value) {
        setParameter(client, name, new Double(value));
    }

    public final Object getParameter(Object client, String name) {
        String id = getID(client);
        return (id == null) ? null : parameters.get(id + name);
    }

    /**
     * An unregistered owner gets an empty enumeration instead of null.
     */
    public final StringEnumeration parameters(Object client) {
        String id = getID(client);
        return (id == null)
            ? new StringEnumeration(new Vector(0).elements(), "")
            : new StringEnumeration(parameters.keys(), id);
    }

    /**
     * Takes the full stored key with its prefix, for example "0.width", not a bare name.
     */
    public final Object getQualifiedParameter(String name) {
        return parameters.get(name);
    }

    public final int getInt(Object client, String name, int defaultValue) {
        try {
            Object result = getParameter(client, name);
            // A stored "12" parses to 12 and a stored Double 2.7 truncates to 2. A missing value
            // makes parseInt(null) fail, and a non-numeric string or a non-String object also
            // throws; each failure is caught and returns defaultValue.
            return (result instanceof Number) 
                ? ((Number) result).intValue() : Integer.parseInt((String) result); 
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    public final float getFloat(Object client, String name, float defaultValue) {
        try {
            Object result = getParameter(client, name);
            return (result instanceof Number) 
                ? ((Number) result).floatValue() : Float.parseFloat((String) result); 
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    public final double getDouble(Object client, String name, double defaultValue) {
        try {
            Object result = getParameter(client, name);
            return (result instanceof Number) 
                ? ((Number) result).doubleValue() : Double.parseDouble((String) result); 
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    public final boolean isTrue(Object client, String name) {
        // Only the exact String "true" counts; a Boolean value never matches.
        return "true".equals(getParameter(client, name));
    }

    public final boolean hasParameter(Object client, String name) {
        return getParameter(client, name) != null;
    }
    
    public final Object removeParameter(Object client, String name) {
        String id = getID(client);
        return (id == null) ? null : parameters.remove(id + name);
    }

    /**
     * Remove all parameters associated with given client
     */
    public void removeParameters(Object client) {
        StringEnumeration i = parameters(client);
        while (i.hasMoreMatchingStrings()) {
            i.nextTrimmedString();
            parameters.remove(i.fullString());
        }
    }

    public void clear() {
        map.clear();
        parameters.clear();
        // Restarting ids at "0." cannot mix owners, because both tables are emptied together.
        currentID = 0;
    }
}

/*
 * Filters an Enumeration of keys down to String keys that start with a prefix, returning each key
 * both with and without that prefix; non-String keys are skipped. hasMoreMatchingStrings looks one
 * match ahead and holds it, nextTrimmedString consumes it, and fullString returns the full key of
 * that match. setSystemProperties uses it to copy "system." entries into the JVM properties.
 */
package ru.jallezo.dc.core;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

public final class StringEnumeration {


    private Enumeration keys;
    private String prefix;
    private int prefixLength;
    private String nextKey = null;
    private boolean nextFound = false;

    public StringEnumeration(Enumeration keys, String prefix) {
        this.keys = keys;
        this.prefix = prefix;
        prefixLength = prefix.length();
    }

    /**
     * Repeated calls without consuming return true for the same held key.
     */
    public boolean hasMoreMatchingStrings() {
        if (nextFound) return true;
        while (keys.hasMoreElements()) {
            try {
                nextKey = (String)keys.nextElement();
            } catch (ClassCastException ignore) {
                continue;
            }
            if (nextKey.startsWith(prefix)) {
                nextFound = true;
                return true;
            }
        }
        nextKey = null;
        return false;
    }

    public String nextTrimmedString() {
        if (nextFound || hasMoreMatchingStrings()) {
            nextFound = false;
            return nextKey.substring(prefixLength);
        } else
            throw new NoSuchElementException("No more prefixed strings");
    }

    /**
     * Valid after nextTrimmedString until the next lookahead advances; null once the keys are
     * exhausted.
     */
    public final String fullString() {
        return nextKey;
    }


    /**
     * Example: "system.user.language" sets "user.language" only if that property is not already
     * set.
     */
    public static void setSystemProperties(Properties properties) {
        String key;
        for (StringEnumeration e = new StringEnumeration(properties.keys(), "system."); e.hasMoreMatchingStrings();)
            if (System.getProperty(key = e.nextTrimmedString()) == null)
                System.setProperty(key, properties.getProperty(e.fullString()));
    }

}

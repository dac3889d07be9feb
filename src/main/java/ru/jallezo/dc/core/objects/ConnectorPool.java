/*
 * Collects connector declarations per group in a ParameterPool, then turns one group into
 * connector instances. setConnector stores a one-element list holding a class name, and
 * addParameter appends name/value pairs to that list. An empty connector name holds directive
 * pairs with no class. createConnectors instantiates each named class by reflection into the
 * target pool under the connector name, then copies the pairs after it.
 */
package ru.jallezo.dc.core.objects;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import ru.jallezo.dc.core.NSDCException;
import ru.jallezo.dc.core.StringEnumeration;

/**
*  Stores groups of connectors.  Each group is a component ID.  Every key of pool parameters
*  is group + ":" + connector-name.  A key of strings group + ":" means empty connector
*  name.
*/

public class ConnectorPool
{

// attribute

    private ParameterPool pool = new ParameterPool();

// operations

    public static final String generateKey(String a, String b) { return a + ":" + b; }

    final public boolean containsKey(String key) { return pool.containsOwner(key); }
    final public boolean containsKey(String group, String name) {
        return containsKey(generateKey(group, name));
    }
    final public void registerKey(String key) { pool.registerOwner(key); }
    final public Enumeration keys() { return pool.owners(); }
    final public void setConnector(String group, String name, String className)
    {
        // List layout is [className, p1, v1, p2, v2, ...]; the empty-name list holds pairs only.
        List l = new ArrayList(1);
        l.add(className);
        pool.setParameter(group, name, l);
    }
          // The following headed method does not type-check a parameter.
    final public void addParameter(String group, String name, String p, Object value)
    {
        // For a non-empty name, setConnector must be called first; otherwise l is null and l.add
        // throws NullPointerException.
        List l = (List) pool.getParameter(group, name);
        if (name.equals("") && l == null) {  // directive
            l = new ArrayList(2);
            pool.setParameter(group, "", l);
        }
        l.add(p); l.add(value);
    }

    public void createConnectors(String g, ParameterPool connectors)
    {
        StringEnumeration e = pool.parameters(g);
        String name;
        while (e.hasMoreMatchingStrings()) {
            name = e.nextTrimmedString();
            Iterator i = ((List) pool.getQualifiedParameter(e.fullString())).iterator();
            if (! name.equals("")) {
                // Earlier parameters of this connector are dropped so the new instance and its
                // pairs replace them.
                connectors.removeParameters(name);
                String cname = (String) i.next();
                try {
                    // The instance is stored under the empty parameter name of the connector.
                    connectors.setParameter(name, "", Class.forName(cname).newInstance());
                } catch (ClassNotFoundException cfne) {
                    error(g, name, cname, cfne);
                } catch (InstantiationException ie) {
                    error(g, name, cname, ie);
                } catch (IllegalAccessException iae) {
                    error(g, name, cname, iae);
                }
            }
            // The remaining list entries are read two at a time as name and value; for the empty
            // name they land under "" in connectors.
            while (i.hasNext()) {
                String pn = (String) i.next();
                connectors.setParameter(name, pn, i.next());
            }
        }

    }

    final public void clear() { pool.clear(); }

    private void error(String g, String connectorName, String className, Exception e)
    {
        // Any reflection failure aborts the whole group with an NSDCException naming the key,
        // connector and class.
        throw new NSDCException("Cannot instantiate a connector for the '" + g +
            "' key\nConnector name: " + connectorName + "\nConnector class: " +
            className + "\n" + e);
    }
}

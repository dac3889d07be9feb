/*
 * Maps each distinct attribute set to its set name, so elements can refer to a set by name while
 * each set is written to the stylesheet only once. applyAttributes records unseen sets as it goes;
 * addAttributeSets later appends every recorded set, sorted, under the root.
 */
package ru.jallezo.dc.core.objects;

import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.AttributeSet;

/**
*  Stores free attribute sets to avoid inserting them to a stylesheet many times
*/

public class AttributeSetsPool
{

// attributes

    private HashMap attrsPool = new HashMap();

// operations

    final public void putAttributeSet(AttributeSet as) { attrsPool.put(as, as.nameOfSet()); }
    final public boolean hasAttributeSet(AttributeSet as) { return attrsPool.containsKey(as); }
    final public String getAttributeSetName(AttributeSet as) { return (String) attrsPool.get(as); }
    final public void removeAttributeSet(AttributeSet as) { attrsPool.remove(as); }

    public boolean applyAttributes(Element e, AttributeSet as)
    {
        boolean hasSet = hasAttributeSet(as);
        String names;
        if (hasSet) names = getAttributeSetName(as);
        else {
            names = as.nameOfSet();
            putAttributeSet(as);
        }
        String s = e.getAttribute("xsl:use-attribute-sets");
        // An existing reference list is kept and the name goes after a space, e.g. "a" plus set
        // "b" gives "a b".
        if (s != null && ! s.equals("")) names = s + " " + names;
        e.setAttribute("xsl:use-attribute-sets", names);
        // True only when this call added the set to the pool.
        return ! hasSet;
    }

    public void addAttributeSets(Element root)
    {
        Object[] a = attrsPool.keySet().toArray();
        // Arrays.sort on Object[] needs the sets to be mutually Comparable, or it throws
        // ClassCastException.
        Arrays.sort(a);
        for (int i=0, size=a.length; i<size; ++i) ((AttributeSet) a[i]).appendTo(root);
    }

}

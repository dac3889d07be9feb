package ru.jallezo.dc.rtf.dom.objects;

import java.util.Vector;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * Ordered set of tab stops.
 *
 */
public final class TabSet implements Cloneable {
   private Vector tabs;

   public TabSet(int capacity) {
      // The Vector grows by 2 slots at a time once capacity is reached.
      tabs = new Vector(capacity, 2);
   }

   /** Add tab to the TabSet.
    * @param tab new tab
    */
   public final void addTab(Tab tab) {
      tabs.add(tab);
   }

   /** Returns <code>n</code>-th tab from the TabSet.
    * @param n ordinal number if the tab from the TabSet
    * @returns n-th item of Tab in the TabSet
    */
   public final Tab tab(int n) {
      // An index outside 0..count()-1 throws from Vector.elementAt.
      return (Tab)tabs.elementAt(n);
   }

   /**
    * Returns count of tabs in the TabSet.
    * @return count of tabs in the TabSet
    */
   public final int count() {
      return tabs.size();    
   }
    
   public Object clone() {
      int n = count();
      TabSet tabSet = new TabSet(n);
      // Each Tab is cloned, so edits to the copy's tabs do not reach this set.
      for (int i = 0; i < n; i++) { tabSet.tabs.addElement(tab(i).clone()); }
      return tabSet;
   }

   public boolean equals(Object other) {
      try {
         TabSet tabSet = (TabSet)other;
         // Tab order is ignored: sets of equal size that contain each other's tabs compare equal.
         return tabs.size() == tabSet.tabs.size()
            && tabs.containsAll(tabSet.tabs)
            && tabSet.tabs.containsAll(tabs);
      }
      catch (RuntimeException ex) {
         return false;
      }
   }

   /**
    * Export to be children of the <code>elem</code> XML element
    * @param elem parent elem of the new element
    * @param tagName tag name of the new element
    */
   public void exportTo(Element elem, String tagName) {
      // The container element is created even when the set is empty, and tabs are exported in
      // insertion order.
      elem = DOMService.createChildElement(elem, tagName);
      int n = count();
      for (int i = 0; i < n; i++) {
         tab(i).exportTo(elem);
      }
   }
}

/*
 * Walks an XSL-FO DOM tree without recursion and post-processes each element after its element
 * children. An empty fo:wrapper takes in the node that follows it, and on block, list-block,
 * table-row and table-cell elements four equal padding sides collapse into one padding attribute.
 * Only element-to-element links are followed: a non-element first child stops the descent and a
 * non-element next sibling ends that sibling run.
 */
package ru.jallezo.dc.rtf_to_xml;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class FOTreeProcessor {
  /**
   * One slot per depth holding the next element to visit at that depth; null marks the end of the
   * run there.
   */
  Vector nextInTree = new Vector();
  int level=0;
  /**
   * Set to false after climbing back to a parent so that parent is processed rather than entered
   * again.
   */
  boolean recourse = true;

  public void processFOTree(Element root) {
    setElem(nextInTree,0,root);
    try {
      for (;;) {
        Element curr = (Element)nextInTree.get(level);
        // An exhausted run sends the walk up one level, where the parent waits in its slot to be
        // processed.
        if (curr == null) {
          if (level == 0)
            return;
          level--;
          recourse = false;
          continue;
        }
        if (recourse)
          if (curr.hasChildNodes() && curr.getFirstChild() instanceof Element) {
            setElem(nextInTree,level+1,curr.getFirstChild());
            level++;
            continue;
          }
        setElem(nextInTree,level+1,null);
        // The slot for this depth now moves on to the next element sibling, so the next pass
        // starts there and may descend again.
        recourse = true;
        setIfElem(nextInTree,level,curr.getNextSibling());
        processElement(curr);
      }
    }
    catch (Exception e) {
      // Any exception is only printed, and the walk stops with the tree partly processed.
      e.printStackTrace();
    }
  }

  private void setIfElem(Vector v, int index, Node o) {
    if (!(o instanceof Element))
      setElem(v, index, null);
    else
      setElem(v, index, o);
  }

  private void setElem(Vector v, int index, Object o) {
    // Grows the vector by one when the index is just past its end; the depth only ever rises by
    // one, so that is the only growth needed.
    if (index == v.size())
      v.add(o);
    else
      v.set(index, o);
  }

  private void processElement(Element el) {
    // An empty fo:wrapper absorbs the node that follows it. The walk slots are then repointed so
    // that the moved node is visited next as the wrapper's child, and then the wrapper again, as
    // a parent is, before its next sibling.
    if (el.getNodeName().equals("fo:wrapper") && !el.hasChildNodes()) {
      Node nd = el.getNextSibling();
      if (nd != null) {
        nd.getParentNode().removeChild(nd);
        el.appendChild(nd);
        setElem(nextInTree,level,el);
        setIfElem(nextInTree,level+1,nd);
        if (nd instanceof Element)
          level++;
      }
    }
    if (canHaveBorders(el))
      optimizeBorders(el);
    if (canHavePadding(el))
      optimizePadding(el);
  }

  private boolean canHaveBorders(Element e) {
    String name = e.getNodeName();
    return name.equals("fo:block") || name.equals("fo:list-block") || name.equals("fo:table-row") ||
           name.equals("fo:table-cell");
  }

  private boolean canHavePadding(Element e) {
    String name = e.getNodeName();
    return name.equals("fo:block") || name.equals("fo:list-block") || name.equals("fo:table-row") ||
           name.equals("fo:table-cell");
  }

  /**
   * Side names for the group test; nullarr is a one-null list, so no second name part is added and
   * names such as "padding-top" are tested.
   */
  String []places1 = {"top", "bottom", "left", "right"};
  String []places2 = {"start", "end", "before", "after"};
  String []nullarr = {null};

  private void optimizeBorders(Element e) {
  }

  private void optimizePadding(Element e) {
    String s;
    // Example: padding-top, -bottom, -left and -right all "2pt" become padding="2pt". When all
    // four are absent they compare equal as empty strings, and no padding attribute is added.
    if (testGroup(e, "padding", places1, nullarr, true)) {
      s = e.getAttribute("padding-top");
      e.removeAttribute("padding-top");
      e.removeAttribute("padding-bottom");
      e.removeAttribute("padding-left");
      e.removeAttribute("padding-right");
      if (!s.equals(""))
        e.setAttribute("padding", s);
    }
  }

  /**
   * Reads the attribute named from the first entries of both lists, then requires every
   * combination to hold that same value. loopFirst false swaps the lists and puts the second
   * list's part first in each name.
   */
  private boolean testGroup(Element e, String prefix, String []p1, String []p2, boolean loopFirst) {
    String s;
    String []l1, l2;
    if (loopFirst) {
      l1 = p1;
      l2 = p2;
    }
    else {
      l1 = p2;
      l2 = p1;
    }
    s = buildString(prefix, l1[0], l2[0], !loopFirst);
    String theAttr = e.getAttribute(s);
    for (int i = 0;i < l1.length; i++) {
      for (int j = 0;j < l2.length; j++) {
        s = buildString(prefix, l1[i], l2[j], !loopFirst);
        String attr = e.getAttribute(s);
        if (!attr.equals(theAttr))
          return false;
      }
    }
    return true;
  }

  private String buildString(String prefix, String part1, String part2, boolean exchange) {
    // Null parts are left out; exchange puts part2 before part1, so ("border", "top", "width",
    // true) gives "border-width-top".
    String result = prefix;
    if (!exchange && part1 != null)
      result+="-"+part1;
    if (!exchange && part2 != null)
      result+="-"+part2;
    if (exchange && part2 != null)
      result+="-"+part2;
    if (exchange && part1 != null)
      result+="-"+part1;
    return result;
  }
}

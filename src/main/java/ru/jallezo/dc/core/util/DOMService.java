/*
 * Static DOM helpers that create a document whose root carries a namespace attribute, append child
 * elements and text, and remove a node left with neither attributes nor children.
 */
package ru.jallezo.dc.core.util;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class DOMService
{
	private DOMService()
	{
	}

  public static final Document createDocument(DOMImplementation handler, String tagName, String namespaceAttribute, String namespaceURI)
  {
  	// The implementation's own root is replaced by a plain createElement root, so the namespace
  	// appears only through the attribute named by namespaceAttribute.
  	Document doc = handler.createDocument(namespaceURI, tagName, null);
    doc.removeChild(doc.getDocumentElement());
    Element root = doc.createElement(tagName); doc.appendChild(root);
    root.setAttribute(namespaceAttribute, namespaceURI);
    return doc;
  }

  public static final Element createChildElement(Element element, String name)
  {
    Element newElem = element.getOwnerDocument().createElement(name);
    element.appendChild(newElem);
    return newElem;
  }

	public static final void appendString(Element element, String string)
	{
		Text newElem = element.getOwnerDocument().createTextNode(string);
		element.appendChild(newElem);
	}

	/**
	 * A detached node is left alone because there is no parent to remove it from.
	 */
	public static final void removeNodeIfEmpty(Node node)
	{
		if (node.hasAttributes() || node.hasChildNodes()) return;
		Node parent = node.getParentNode();
		if (parent != null) parent.removeChild(node);
	}
}

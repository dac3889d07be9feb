package ru.jallezo.dc.rtf.dom;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * Text flow.
 */
public class RTFFlow  {

/**
 * Flow content.
 */
	private List flowList=new LinkedList();

/**
 * Returns count of flow content elements.
 *
 * @return count of flow content elements
 */
	public final int blockCount() {
		return flowList.size();
		}

/**
 * Inserts RTFBlock object into flow.
 *
 * @param block block to insert into flow list
 */
	public final void addBlock(RTFBlock block) {
		flowList.add (block);
		}

/**
 * Returns flow content list.
 *
 * @return flow content
 */
	public final List content() {
		// The live list is returned, so changes made through it alter this flow.
		return flowList;
		}
		
	public void mergeWith(RTFFlow flow) {
	
		// the last inline must be removed
		// processing an invalid document

	 try {
		// A RuntimeException here (empty flow, last block not a paragraph, empty paragraph) skips
		// the rewrite, and the other flow is still appended.
		RTFParagraph lastPar = (RTFParagraph) flowList.get (flowList.size() - 1);
		List content = lastPar.content();
		RTFObject lastObject = (RTFObject) content.get(content.size() - 1);
		// A trailing END_SECTION goes. If it is the paragraph's only inline, the whole paragraph
		// is dropped; label items also count toward inlineCount. Otherwise it becomes an END_PAR
		// that keeps the same character context.
		if (lastObject.kind() == RTFObject.END_SECTION)
			if (lastPar.inlineCount() == 1)
				flowList.remove (flowList.size() - 1);
			else {
				CharacterContext context = lastObject.context();
				lastObject = new RTFObject (RTFObject.END_PAR);
				lastObject.attachContext(context);
				content.remove(content.size() - 1); // remove end_section
				content.add(lastObject);
				}
		} catch (RuntimeException ex) { }
		
		// Blocks are appended by reference, so both flows then hold the same block objects.
		flowList.addAll (flow.flowList);
		}
		
	public Element exportTo(Element node, String name) {
		// The new child is returned so that callers can put attributes on it.
		node = DOMService.createChildElement (node, name);
		Iterator i = content().iterator();
		while (i.hasNext())
			((RTFBlock) i.next()).exportTo (node);
		return node;
		}
	}

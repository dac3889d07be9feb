package ru.jallezo.dc.rtf.dom;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * RTF paragraph.
 */
public class RTFParagraph implements RTFBlock {


/**
 * Paragraph context.
 *
 * @see ParagraphContext
 */
	private ParagraphContext context = null;

/**
 * Paragraph label.
 */
	private List label = null;

/**
 * Paragraph content.
 */
	private List content = new LinkedList();


/**
 * Associates a paragraph context with instance of RTFParagraph.
 *
 * @param value paragraph context value to attach
 */
	public final void attachContext(ParagraphContext value)
		{ context = value; }

/**
 * Associates a paragraph label with instance of RTFParagraph.
 *
 * @param value paragraph label value to attach
 */
	public final void attachLabel(List value)
		{ label = value; }

/**
 * Returns paragraph context.
 *
 * @return paragraph context
 */
	public final ParagraphContext context()
		{ return context; }

/**
 * Returns count of inline elements of the paragraph.
 *
 * @return count of inline elements of the paragraph
 */
	public final int inlineCount()
		{ return (label != null ? label.size() : 0) + content.size(); }

/**
 * Returns paragraph label.
 *
 * @return paragraph label
 *
 * @see attachLabel
 */
	public final List label()
		{ return label; }

/**
 * Returns paragraph content.
 *
 * @return paragraph content
 */
	public final List content()
		{ return content; }

/**
 * Completes label of paragraph with context of character after
 * \par (end paragraph) control word.
 *
 * @param context context of character after \par (end paragraph) word
 */

	public void complete(CharacterContext context) {
		// Without a label there is nothing to complete. With a label, context must not be null.
		if (label == null) return;
		// The context is cloned so that clearForMerge does not change the caller's context.
		context = (CharacterContext) context.clone();
		context.clearForMerge();
		Iterator i = label.iterator();
		while (i.hasNext()) {
			CharacterContext contextForThisObject = ((RTFObject) i.next()).context();
			if (contextForThisObject != null) {
				// Label colors are cleared before the merge. Label objects without a context are
				// left untouched.
				contextForThisObject.setForegroundColor (null);
				contextForThisObject.setBackgroundColor (null);
				contextForThisObject.mergeWith (context);
				}
			}
		}

    /**
     * Exports object's representation into target DOM tree.
     *
     * The resulted subtree of paragraph has the following structure:
     * <pre><code>
     *    <i>[paragraph-context]</i>
     *    [&lt;rtf:par-label&gt;
     *      <i>[label content]</i>
     *    &lt;&#47;rtf:par-label&gt;]
     *    &lt;rtf:par&gt;
     *      <i>[par-content]</i>
     *    &lt;&#47;rtf:par&gt;
     * </code></pre>
     *
     * @param  node the target DOM tree
     */

	public void exportTo(Element node) {
		// Paragraph context, label and content become siblings in this order. Empty content still
		// yields an empty rtf:par.
		if (context != null) context.exportTo (node);
		if (label != null) exportObjects (label, node, "rtf:par-label");
		exportObjects (content, node, "rtf:par");
		}

	private void exportObjects(List objects, Element node, String nodeType) {
		node = DOMService.createChildElement (node, nodeType);
		Iterator i = objects.iterator();
		while (i.hasNext())
			((RTFObject) i.next()).exportTo (node);
		}
	}

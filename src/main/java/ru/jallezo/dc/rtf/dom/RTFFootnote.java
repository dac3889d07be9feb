package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

/**
 * Footnote or endnote.
 */
public class RTFFootnote implements RTFInline {

/**
 * Type of footnote.
 */
	private boolean isEndnote;

/**
 * Content of footnote.
 */
	private RTFFlow content;

/**
 * Create RTFFootnote object.
 *
 * @param content content of footnote
 * @param isEndnote type of footnote ?
 *                  <code>true</code> endnote returned otherwise footnote returned
 */
	public RTFFootnote (RTFFlow content, boolean isEndnote) {
		this.isEndnote = isEndnote;
		this.content = content;
		}

/**
 * Returns footnote type.
 *
 * @return <code>true</code> if footnote is endnote,
 *         <code>false</code> otherwise
 */
	public final boolean isEndnote()
		{ return isEndnote; }

/**
 * Returns footnote content.
 *
 * @return footnote flow
 */
	public final RTFFlow content()
		{ return content; }

    /**
     * Exports object's representation into target DOM tree.
     *
     * <p>The resulted subtree have the following structure:
     * <pre><code>
     *    &lt;rtf:footnote [endnote="true"]&gt;
     *      <i>[footnote-content]</i>
     *    &lt;/rtf:footnote&gt;
     * </code></pre>
     *
     * <p>The resulted node has the attribute 'endnote' with value
     * 'true' if this is endnote.</p>
     *
     * @param  node the target DOM tree
     */
	public void exportTo(Element node) {
		// The flow's element is named rtf:footnote. Only an endnote gets an attribute, so a
		// missing endnote attribute means a footnote.
		node = content.exportTo (node, "rtf:footnote");
		if(isEndnote)
			node.setAttribute("endnote","true");
		}
  }

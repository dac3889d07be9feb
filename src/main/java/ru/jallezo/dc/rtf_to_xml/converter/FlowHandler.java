package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.ListIterator;

import org.w3c.dom.Element;

import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFParagraph;
import ru.jallezo.dc.rtf.dom.RTFTable;
import ru.jallezo.dc.rtf.dom.objects.ActiveSymbols;
import ru.jallezo.dc.rtf.dom.objects.Pagination;
import ru.jallezo.dc.rtf.dom.objects.ParagraphSpacing;
import ru.jallezo.dc.rtf2dom.RTFOptimization;
import ru.jallezo.dc.rtf2dom.RTFParameters;

/**
 * Wrapper and decorator for RTFFlow providing
 * context processing specific for RTF.
 * Known issues:
 * - Paragraphs without a context are not supported
 */
public class FlowHandler implements RTFParameters {

	/**
	 * next holds at most one paragraph read ahead by hasMoreParagraphs. context is the context
	 * inherited by paragraphs that have none. tableFound records whether the block just before was
	 * a table.
	 */
	RTF_TO_XMLConverter converter;
	RTFFlow flow;
	Element parent;
	ListIterator iterator;
	ParagraphContext context = null;
	RTFParagraph next = null;
	boolean tableFound = false;

	public FlowHandler(RTF_TO_XMLConverter converter, RTFFlow flow, Element parent) {
		this.converter = converter;
		this.flow = flow;
		this.parent = parent;
		iterator = flow.content().listIterator();
	}

	/**
	 * Reports the current parent Element
	 */
	public final Element parent() {
		return parent;
	}

	/**
	 * Changes the current parent Element
	 * and returns the previous one.
	 */
	public final Element changeParent(Element value) {
		Element old = parent;
		parent = value;
		return old;
	}

	/**
	 * Returns <code>true</code> if the content
	 * has more paragraphs available.
	 * Tables met on the way are converted directly.
	 */
	public boolean hasMoreParagraphs() {
		// Tables are converted in place and skipped. sanitize may return null, in which case
		// scanning goes on with the next block.
		while (next == null && iterator.hasNext()) {
			Object block = iterator.next();
			if (block instanceof RTFTable) {
				converter.handler().removeParameter(flow, "after-break");
				converter.tableConverter().convert(flow, (RTFTable) block, parent);
				// After a table no context is inherited, so the next paragraph must bring its own.
				context = null;
				tableFound = true;
			} else if (block instanceof RTFParagraph) {
				next = sanitize((RTFParagraph) block);
				tableFound = false;
			}
		}
		return next != null;
	}

	/**
	 * Returns the current ParagraphContext.
	 */
	public final ParagraphContext context() {
		return context;
	}

	/**
	 * Returns the next RTFParagraph.
	 */
	public final RTFParagraph nextParagraph() {
		RTFParagraph par = next;
		next = null;
		return par;
	}

	/**
	 * Returns <code>true</code> if the following paragraph
	 * has no context of its own.
	 */
	public final boolean lastInGroup() {
		return afterNextParagraph() != null;
	}

	/**
	 * Prepares an empty block kept with the next one,
	 * carrying the pending space-before of the current context.
	 */
	public Element prepareThinBlock() {
		// The context's space-before moves onto this block and is cleared from the context, so it
		// is not applied twice.
		Element block = converter.prepareEmptyBlock(parent, 0.0);
		FOService.keepWithNext(block);
		int space = extractSpaceBefore();
		if (space != 0)
			FOService.setTwipsAttribute(block, "space-before", space);
		return block;
	}

	/**
	 * Returns the wrapped RTFFlow.
	 */
	public final RTFFlow flow() {
		return flow;
	}

	/**
	 * Returns the specified integer parameter value
	 * from the current RTF context. If the parameter is absent,
	 * then default value is returned.
	 */
	public final int getInt(String name, int defaultValue) {
		return converter.handler().getInt(flow, name, defaultValue);
	}

	/**
	 * Assigns the specified integer parameter value
	 * in the current RTF context.
	 */
	public final void setInt(String name, int value) {
		converter.handler().setInt(flow, name, value);
	}

	/**
	 * Checks if the current RTF context has the specified parameter.
	 */
	public final boolean hasParameter(String name) {
		return converter.handler().hasParameter(flow, name);
	}

	/**
	 * Returns the specified parameter value from the current RTF context.
	 */
	public final Object getParameter(String name) {
		return converter.handler().getParameter(flow, name);
	}

	/**
	 * Assigns the specified parameter value to the current RTF context.
	 */
	public final void setParameter(String name, Object value) {
		converter.handler().setParameter(flow, name, value);
	}

	/**
	 * Removes the specified parameter from the current RTF context
	 * and returns its value.
	 */
	public final Object removeParameter(String name) {
		return converter.handler().removeParameter(flow, name);
	}

	/**
	 * Removes all parameters from the current RTF context.
	 */
	public final void removeParameters() {
		converter.handler().removeParameters(flow);
	}

	private RTFParagraph sanitize(RTFParagraph par) {
		// A paragraph without its own context uses the one from the previous paragraph.
		if (par.context() != null)
			context = par.context();
		// A page break before the paragraph is emitted here and cleared in the context
		if (context.pagination() != null && context.pagination().has(Pagination.BREAK_BEFORE)) {
			// The following context-less paragraph first gets a copy of the unchanged context. The
			// current context is then cloned before the flag is cleared, so the change affects
			// only this paragraph.
			provideNextContext();
			context = (ParagraphContext) context.clone();
			context.pagination().set(Pagination.BREAK_BEFORE, false);
			converter.breakPage(parent, flow);
		}
		// Breaks are emitted and repeated; some results make the paragraph skipped
		int test;
		// Mask 31 allows results 1, 2, 4, 8 and 16. Only 1 and 2 repeat the test, after emitting a
		// break. Result 4 skips the paragraph only if ignore-empty-par was pending, and consumes
		// that flag; 8 skips it only right after a table; 16 always skips it.
		while ((test = RTFOptimization.testBlock(par, RTFOptimization.TEST_ALL)) != 0) {
			switch (test) {
				case RTFOptimization.BREAK_PAGE :
					converter.breakPage(parent, flow);
					continue;
				case RTFOptimization.BREAK_COLUMN :
					converter.breakColumn(parent, flow);
					continue;
				case RTFOptimization.EMPTY_PAR :
					if (removeParameter("ignore-empty-par") != null)
						return null;
					break;
				case RTFOptimization.EMPTY_CELL :
					if (tableFound)
						return null;
					break;
				case RTFOptimization.EMPTY_SECTION :
					return null;
				default :
					break;
			}
			break;
		}
		// Space-before is dropped after a break
		if (converter.handler().removeParameter(flow, "after-break") != null) {
			extractSpaceBefore();
		}
		if (converter.connectors().hasParameter("", "cut-final-tabs")
			&& converter.connectors().getParameter("", "cut-final-tabs").toString().equals("true")) {
			// Walks back from the second-to-last item to index 1, removing the trailing run of
			// objects with kind -1 and symbol 1. The first and last items are never removed.
			for (int i = par.content().size() - 2; i > 0; i--) {
				RTFObject object = (RTFObject) par.content().get(i);
				if (object.kind() != RTFObject.ACTIVE || object.symbol() != ActiveSymbols.TAB)
					return par;
				par.content().remove(i);
			}
		}
		return par;
	}

	/**
	 * Returns the pending space-before in twips and clears it for the current paragraph only, on a
	 * clone, in the same way as the page break in sanitize. Returns 0 if there is none.
	 */
	private int extractSpaceBefore() {
		if (context.spacing() == null)
			return 0;
		int space = context.spacing().getSpacing(ParagraphSpacing.BEFORE);
		if (space != 0) {
			provideNextContext();
			context = (ParagraphContext) context.clone();
			context.spacing().setSpacing(ParagraphSpacing.BEFORE, 0);
			return space;
		} else
			return 0;
	}

	private void provideNextContext() {
		RTFParagraph par = afterNextParagraph();
		if (par != null)
			par.attachContext((ParagraphContext) context.clone());
	}

	private RTFParagraph afterNextParagraph() {
		// Peeks without moving: next() followed by previous() leaves the cursor where it was. A
		// table, or a paragraph with its own context, yields null.
		if (iterator.hasNext()) {
			Object block = iterator.next();
			iterator.previous();
			if (block instanceof RTFParagraph && ((RTFParagraph) block).context() == null)
				return (RTFParagraph) block;
		}
		return null;
	}
}

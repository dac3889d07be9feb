/*
 * Builds an RTFFlow of blocks from parsed content. Objects and labels go into an open paragraph,
 * created on demand, through an RTFInlineHandler over its content. completeParagraph closes the
 * paragraph with an end marker for the control symbol and appends it to the flow. Paragraph
 * formatting is attached only when it differs from the last one attached. A nested handler made by
 * subhandler takes over any open paragraph one level deeper.
 */
package ru.jallezo.dc.rtf.parser;

import java.util.List;

import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFParagraph;
import ru.jallezo.dc.rtf.dom.RTFTable;

public class RTFFlowHandler extends RTFGroupHandler {
    
    // nesting level of the flow
    private int level = 0;
    private RTFFlow flow;
    /**
     * Clone of the paragraph context last attached; addTable resets it to null, so the paragraph
     * after a table always gets its context attached.
     */
    private ParagraphContext lastContext = null;
    private RTFInlineHandler inline = null;
    private RTFParagraph lastPar = null;
    private boolean inFlow = false;

    // codes of the control symbols, see controlSymbol()
    public static final byte SECT = -1;
    /**
     * The values run SECT=-1, ROW=-2, CELL=-4, PAR=-6; the gaps leave -3 (ROW - 1) for nestrow and
     * -5 (CELL - 1) for nestcell, as controlSymbol maps them.
     */
    public static final byte ROW  = SECT - 1;
    public static final byte CELL = SECT - 3;
    public static final byte PAR  = SECT - 5;

    public RTFFlowHandler (RTFParser parser, RTFFlow flow) {
        super(parser);
        this.flow = flow;
    }

    public RTFFlowHandler (RTFParser parser, RTFFlow flow, int deepness) {
        super(parser, deepness);
        this.flow = flow;
    }

    public RTFFlowHandler subhandler () {
        RTFFlowHandler subhandler = new RTFFlowHandler(parser(), new RTFFlow(), deepness());
        subhandler.level = level + 1;
        // Moves the open paragraph into the subhandler, so this handler is left without one until
        // it opens another.
        subhandler.importParagraph(exportParagraph());
        subhandler.inFlow = inFlow;
        return subhandler;
    }

    public final int level () {
        return level;
    }
    
    public final RTFFlow flow () {
        return flow;
    }

    public void addTable (RTFTable table) {
        flow.addBlock(table);
        lastContext = null;
        inFlow = true;
    }

    public final void importParagraph (RTFParagraph par) {
        if (par != null)
            openParagraph(par);
    }

    public final boolean hasIncompleteParagraph () {
        return lastPar != null;
    }

    public final RTFParagraph exportParagraph () {
        RTFParagraph par = lastPar;
        lastPar = null;
        inline = null;
        return par;
    }

    public final boolean inFlow () {
        return inFlow;
    }

    private final void openParagraph (RTFParagraph par) {
        lastPar = par;
        inline = new RTFInlineHandler(parser(), lastPar.content());
        inFlow = true;
    }

    public final void addObject (RTFObject obj) {
        if (inline == null)
            openParagraph(new RTFParagraph());
        inline.addObject(obj);
    }

    public final void addLabel (List label) {
        if (inline == null)
            openParagraph(new RTFParagraph());
        lastPar.attachLabel(label);
    }


    /**
     * PAR adds END_PAR and completes the paragraph with the current character context; CELL or
     * nestcell adds END_CELL; SECT adds END_SECTION. Row codes and any other code add no marker
     * and expect a paragraph to be open already.
     */
    public void completeParagraph (int symbol) {
        // the paragraph is ended by an object matching the control symbol
        switch (symbol) {
            case PAR:
                addObject(new RTFObject(RTFObject.END_PAR));
                lastPar.complete(parser().context().characterContext());
                break;
            case CELL - 1:
            case CELL:
                addObject(new RTFObject(RTFObject.END_CELL));
                break;
            case SECT:
                addObject(new RTFObject(RTFObject.END_SECTION));
                break;
            default:
                break;
        }
        ParagraphContext context = lastPar.context() != null ?
                                   lastPar.context() : parser().context().paragraphContext();
        // Equal to the last attached context means null is attached, so a run of identically
        // formatted paragraphs stores it only on the first; otherwise a clone is attached and kept
        // for the next comparison.
        if (context.equals(lastContext))
            context = null;
        else
            context = lastContext = (ParagraphContext)context.clone();
        lastPar.attachContext(context);
        flow.addBlock(lastPar);
        lastPar = null;
        inline = null;
    }

    /**
     * Returns "???" for any code other than these six.
     */
    public static String controlSymbol(int code) {
        switch (code) {
            case SECT: return "sect";
            case ROW: return "row";
            case CELL: return "cell";
            case PAR: return "par";
            case ROW - 1 : return "nestrow";
            case CELL - 1 : return "nestcell";
        }
        return "???";
    }
    
}

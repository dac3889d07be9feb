package ru.jallezo.dc.rtf.dom.builder;

import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFInlineHandler;
import ru.jallezo.dc.rtf.parser.RTFParser;

/**
 * A class to handle label, footnote and header/footer destinations
 */
class FlowProcessor extends RTFDestinationProcessor {
    /**
     * Cleared before each flow is processed and set by processCommand while that flow is parsed,
     * so it only describes the flow just read.
     */
    private boolean endnote;

    /**
     * Sets this up to handle its destinations
     *
     * @param p            The RTF parser
     * @param flowMetaType The flow meta type
     */
    FlowProcessor(RTFParser p, byte flowMetaType) {
        super(p);
        overlapFlag("ftnalt", 0);
        // Kinds pair with names by position: -1 marks list labels, 0 marks footnotes, and
        // header/footer kinds run from flowMetaType up to flowMetaType+7.
        registerDestinations(
            new String[]{
                "pntext", "listtext", "footnote", "headerf", "footerf",
                "header", "footer", "headerl", "footerl", "headerr", "footerr"
            },
            new int[]{
                -1, -1, 0,
                flowMetaType + 0,
                flowMetaType + 1,
                flowMetaType + 2,
                flowMetaType + 3,
                flowMetaType + 4,
                flowMetaType + 5,
                flowMetaType + 6,
                flowMetaType + 7
            }
        );
    }

    /**
     * Processes the destination
     *
     * @param target The target destination
     * @return either an inline if it is a label or a flow to add elsewhere
     */
    protected Object processDestination(RTFDestinationHandler target) {

        // If this is a label destination, terminate all argument processing
        // and return a label command token as an inline.

        int kind = target.kind();
        if (kind < 0) {
            return RTFInlineHandler.processLabel(parser(), target.name());
        }

        // Otherwise process the children, adding the flow elsewhere,
        // or returning it as-is

        endnote = false;
        // processCommand may run during this call, so the reset above must come first.
        RTFFlow flow = parser().flowProcessor().processFlow(target.name());
        return (kind == 0) ? new RTFObject(flow, endnote) : flow;
    }

    /**
     * Any command routed here marks the current footnote as an endnote.
     */
    protected boolean processCommand(String name, int arg, RTFCommand command) {
        endnote = true;
        return false;
    }
}

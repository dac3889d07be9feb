/*
 * Stores each docvar group as a document variable. The first plain-text run is the name and the
 * next one is the value, with a missing value becoming the empty string. A group without any text
 * is ignored.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

/**
 <code>DocvarProcessor</code> translates <code>docvar</code>
 control word.
*/
public class DocvarProcessor extends RTFDestinationProcessor {

    public DocvarProcessor(RTFParser parser) {
        super(parser);
        registerDestination("docvar", 0);
    }

    private static String[] commandNames = {"docvar"};

    public static String[] commandNames() {
        return commandNames;
    }

    protected Object processDestination(RTFDestinationHandler destination) {
        String name = destination.extractPlainText(true);
        if (name == null) return null;
        String value = destination.extractPlainText(true);
        if (value == null) value = "";
        parser().context().documentContext().defineVariables().setVariable(name, value);
        return null;
    }

    /**
     * Control words met inside the group change nothing.
     */
    protected boolean processCommand(String name, int code, RTFCommand command) {
        return true;
    }

}

/*
 * Stores the first-line, left and right paragraph indents from fi, li and ri in the current
 * paragraph context by passing the Indentation code and the keyword's number to defineIndent.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.objects.Indentation;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class ParagraphIndentationProcessor extends RTFProcessor {

    private static String[] commandNames = {"fi",  "li", "ri"};

    public ParagraphIndentationProcessor(RTFParser parser) {
        super(parser);
        // commandNames doubles as the name list, so its order must match the code array.
        overlapValues(commandNames,
                      new int[] {Indentation.FIRST, Indentation.LEFT, Indentation.RIGHT}, null);
    }

    public static String[] commandNames() {
        return commandNames;
    }


    protected boolean processCommand(String name, int command, RTFCommand command_data) {
        ParagraphContext fmt = parser().context().paragraphContext();
        fmt.defineIndent(command, command_data.parameter());
        return true;
    }
}

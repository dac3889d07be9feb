/*
 * Applies the paragraph reset, table nesting and horizontal alignment keywords to the current
 * paragraph context. Alignment codes come from the HorizontalAlignment constants, and
 * processCommand treats any code other than the three negative ones as an alignment.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.objects.HorizontalAlignment;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class ParagraphFormattingProcessor extends RTFProcessor implements HorizontalAlignment {
    /**
     * These must differ from every HorizontalAlignment constant, or the switch would treat an
     * alignment as one of them.
     */
    private final static int PARD = -1;
    private final static int INTBL = -2;
    private final static int ITAP = -3;

    private static String[] commandNames = {
        "pard", "intbl",
        "ql", "qr", "qc", "qj", "qd",
        "itap"
    };

    public ParagraphFormattingProcessor(RTFParser parser) {
        super(parser);
        overlapFlags(new String[] {
                         "pard", "intbl", "ql", "qr", "qc", "qj", "qd"
                     },
                     new int[] {
                         PARD, INTBL, LEFT, RIGHT, CENTER, JUSTIFY, DISTRIBUTE
                     });
        // itap's code is paired with the number 1.
        overlapValue("itap", ITAP, 1);
    }

    public static String[] commandNames() {
        return commandNames;
    }


    protected boolean processCommand(String command_name, int command, RTFCommand command_data) {
        ParagraphContext fmt = parser().context().paragraphContext();
        switch (command) {
        case PARD : fmt.reset(); break;
        // intbl only raises level 0 to 1, so a deeper level set by itap is kept; itap sets the
        // level directly.
        case INTBL : if (fmt.getLevel() == 0) fmt.setLevel(1); break;
        case ITAP : fmt.setLevel(command_data.parameter()); break;
        default : fmt.setAlignment(command); break;
        }
        return true;
    }
}

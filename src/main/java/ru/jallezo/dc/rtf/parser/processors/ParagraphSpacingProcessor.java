/*
 * Sets paragraph spacing before, after and between lines, the auto or multiple flags of those
 * spacings, and the document-wide HTML auto spacing switch.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.objects.ParagraphSpacing;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class ParagraphSpacingProcessor extends RTFProcessor {

    private static String[] commandNames = {
        "sb", "sa", "sl", "sbauto", "saauto", "slmult",
        "htmautsp"
    };
    
    public ParagraphSpacingProcessor(RTFParser parser) {
        super(parser);
        // -1 stays clear of the spacing codes and of the type codes 5 to 7.
        overlapFlag("htmautsp", -1);
        // codes 5-7 set the spacing type of the spacing with code minus 5
        overlapValues(new String[] {"sb", "sa", "sl", "sbauto", "saauto", "slmult"},
                      new int[] {
                          ParagraphSpacing.BEFORE, ParagraphSpacing.AFTER, ParagraphSpacing.LINE,
                          5,
                          6,
                          7
                      },
                      null);
    }

    public static String[] commandNames() {
        return commandNames;
    }


    protected boolean processCommand(String command_name, int command, RTFCommand command_data) {
        if (command == -1) {
            parser().context().documentContext().htmlAutoSpacing();
        } else {
            ParagraphContext fmt = parser().context().paragraphContext();
            // The ParagraphSpacing codes must be below 5 to reach defineSpacing.
            if (command < 5)
                fmt.defineSpacing(command, command_data.parameter());
            else {
                command -= 5;
                // The type flag is true when the parameter is 0. Example: once htmautsp has been
                // seen, sbauto1 becomes code 0 after subtracting 5 and gets a false flag and a
                // spacing of 240; slmult only sets the flag.
                fmt.defineSpacingType(command, command_data.parameter() == 0);
                // The document flag is read at this point, so htmautsp affects only sbauto or
                // saauto keywords that come after it.
                if (command != ParagraphSpacing.LINE)
                      if (command_data.parameter() != 0 && parser().context().documentContext().hasHtmlAutoSpacing())
                          fmt.defineSpacing(command, 240);
            }
        }
        return true;
    }

}

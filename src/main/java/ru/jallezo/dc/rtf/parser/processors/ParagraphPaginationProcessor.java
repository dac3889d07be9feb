/*
 * Maps widow and orphan control, page break before and keep keywords onto paragraph pagination
 * settings; widowctrl switches a document-wide default that pard restores on each paragraph.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.objects.Pagination;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class ParagraphPaginationProcessor extends RTFProcessor {
    private final static int WIDOW = -1;
    private final static int PARD = -2;
    private final static int NOWIDPAR = -3;

    private static String[] commandNames = {
        "pard",
        "widowctrl", "nowidctlpar", "widctlpar",
        "pagebb", "keep", "keepn"
    };

    public ParagraphPaginationProcessor(RTFParser parser) {
        super(parser);
        // Codes are paired with commandNames by index, so reordering that array changes the
        // mapping.
        overlapFlags(commandNames,
                     new int[] {
                         PARD, WIDOW, NOWIDPAR, Pagination.WIDOW_ORPHAN,
                         Pagination.BREAK_BEFORE, Pagination.KEEP_TOGETHER, Pagination.KEEP_WITH_NEXT
                     });
    }

    public static String[] commandNames() {
        return commandNames;
    }

    protected boolean processCommand(String commandName, int command, RTFCommand command_data) {
        // widowctrl changes only the document default and leaves the current paragraph as it is.
        if (command == WIDOW) {
            parser().context().documentContext().widowOrphan();
        } else {
            ParagraphContext fmt = parser().context().paragraphContext();
            boolean value = true;
            // PARD and NOWIDPAR are rewritten to the widow and orphan setting: pard restores the
            // document default and nowidctlpar turns it off. Every other code sets its own setting
            // to true.
            switch (command) {
            case PARD : command = Pagination.WIDOW_ORPHAN; value = parser().context().documentContext().hasWidowOrphan(); break;
            case NOWIDPAR : command = Pagination.WIDOW_ORPHAN; value = false; break;
            }
            fmt.definePagination(command, value);
        }
        return true;
    }

}

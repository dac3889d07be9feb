/*
 * Applies page size, margin, gutter and orientation keywords to the page layouts of the document
 * and of the current section. Numeric and flag keywords share one code space. Codes 0 to 9 address
 * a slot of the document layout and codes 10 to 19 the same slot of the section layout, with slots
 * 8 and 9 being the mirror and landscape flags. Negative codes go to single setters on the section
 * or document context, and every command first ensures the main flow for its name.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.SectionContext;
import ru.jallezo.dc.rtf.dom.objects.Layout;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class LayoutProcessor extends RTFProcessor {

    /**
     * Slot indexes inside a layout; the section variants use these plus 10.
     */
    private static final int MIRROR = 8;
    private static final int LANDSCAPE = 9;
    private static final int RTLGUTTER = -1;
    private static final int GUTTERPRL = -2;
    private static final int FACINGP = -3;
    private static final int TITLEPG = -4;
    private static final int HEADERY = -5;
    private static final int FOOTERY = -6;

    private static String[] commandNames = {
        "paperw", "paperh",
        "margl", "margr", "margt", "margb", "gutter",
        "pgwsxn", "pghsxn",
        "marglsxn", "margrsxn", "margtsxn", "margbsxn", "guttersxn", "headery", "footery",
        "margmirror", "landscape",
        "margmirsxn", "lndscpsxn", "rtlgutter", "gutterprl", "facingp", "titlepg"
    };

    public LayoutProcessor(RTFParser parser) {
        super(parser);

        // codes 0-9 address the document layout, 10-19 the section layout
        overlapValues(new String[] {
                          "paperw", "paperh",
                          "margl", "margr", "margt", "margb", "gutter",
                          "pgwsxn", "pghsxn",
                          "marglsxn", "margrsxn", "margtsxn", "margbsxn", "guttersxn",
                          "headery", "footery"
                      },
                    new int[] {
                          0, 1,
                          2, 3, 4, 5, 6,
                          10, 11,
                          12, 13,
                          14, 15,
                          16,
                          HEADERY, FOOTERY
                      },
                      new int[] {
                          12240, 15840, 1800, 1800, 1440, 1440, 0, -1, -1, -1, -1, -1, -1, -1,
                          720, 720
                      });

        // The section flags reuse the slot codes plus 10, so margmirsxn is 18 and lndscpsxn is 19.
        overlapFlags(new String[] {
                         "margmirror", "landscape", "margmirsxn", "lndscpsxn",
                         "rtlgutter", "gutterprl", "facingp", "titlepg"
                     },
                     new int[] {
                         MIRROR, LANDSCAPE, MIRROR + 10, LANDSCAPE + 10,
                         RTLGUTTER, GUTTERPRL, FACINGP, TITLEPG
                     });
    }

    public static String[] commandNames() {
        return commandNames;
    }


    protected boolean processCommand(String command_name, int command, RTFCommand command_data) {
        // The main flow is ensured before any layout value changes.
        parser().context().ensureMainFlow(command_name);
        SectionContext fmt = parser().context().sectionContext();
        if (command >= 0) {
            // Example: marglsxn with no number has code 12 and parameter -1, so it takes slot 12 -
            // 10 = 2 of the document layout, the value set by margl.
            int param = command_data.parameter();
            // section value without parameter inherits the document value
            if (!command_data.hasParameter() && param == -1)
                param = fmt.documentContext().layout().get(command - 10);
            // Codes below 10 write the document layout and the others write the section layout,
            // both at slot command % 10; code 16, for example, writes slot 6 of the section.
            setLayoutParameter((command < 10) ? fmt.documentContext().layout() : fmt.layout(),
                               command % 10, param);
        } else {
            // Facing pages and gutter style (1 for rtlgutter, -1 for gutterprl) apply to the
            // document; title page and the header and footer distances apply to the section.
            switch (command) {
            case FACINGP : fmt.documentContext().twoSide(); break;
            case RTLGUTTER : fmt.documentContext().setGutterStyle(1); break;
            case GUTTERPRL : fmt.documentContext().setGutterStyle(-1); break;
            case TITLEPG : fmt.titlePage(); break;
            case HEADERY : fmt.setHeaderMargin(command_data.parameter()); break;
            case FOOTERY : fmt.setFooterMargin(command_data.parameter()); break;
            }
        }
        return true;
    }

    /**
     * Slots 8 and 9 switch a mode on and ignore the value; every other slot stores the value.
     */
    private void setLayoutParameter(Layout layout, int param, int value) {
        switch (param) {
        case MIRROR : layout.mirrorMargins(); break;
        case LANDSCAPE : layout.landscapeMode(); break;
        default : layout.set(param, value); break;
        }
    }
}

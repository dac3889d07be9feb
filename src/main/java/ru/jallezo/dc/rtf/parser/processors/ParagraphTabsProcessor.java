/*
 * Builds tab stops for the current paragraph and sets the document's default tab width. Kind and
 * leader keywords modify a pending Tab held in a field. tx or tb gives that stop a position, adds
 * it to the paragraph and starts a fresh one, so kind and leader keywords must come before the
 * position that ends their stop.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.objects.Tab;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class ParagraphTabsProcessor extends RTFProcessor {

    private static final int USELTAB = -4;
    private static final int DEFTAB = -3;
    private static final int TX = -2;
    private static final int TB = -1;

    private static String[] commandNames = {
        "tqr", "tqc", "tqdec", "jclisttab", "tldot",
        "tlmdot", "tlhyph", "tlul", "tlth", "tleq",
        "useltbaln", "deftab", "tx", "tb"
    };

    /**
     * The pending stop. Only tx and tb replace it, so kind or leader keywords with no following
     * position stay pending into later paragraphs.
     */
    private Tab tab = new Tab();

    public ParagraphTabsProcessor(RTFParser parser) {
        super(parser);
        // deftab is paired with 720, and tx and tb with 0.
        overlapValues(new String[] {
                          "deftab", "tx", "tb"
                      },
                      new int[] {
                          DEFTAB, TX, TB
                      },
                      new int[] {
                          720, 0, 0
                      });
        // codes below 10 are tab kinds, codes from 10 are leaders plus 10
        overlapFlags(new String[] {
                         "tqr", "tqc", "tqdec", "jclisttab", "tldot",
                         "tlmdot", "tlhyph", "tlul", "tlth", "tleq",
                         "useltbaln"
                     },
                     new int[] {
                         Tab.RIGHT, Tab.CENTER, Tab.DECIMAL, Tab.LISTTAB,
                         11, 12, 13, 14,
                         15, 16, USELTAB
                     });
    }

    public static String[] commandNames() {
        return commandNames;
    }

    protected boolean processCommand(String command_name, int command, RTFCommand command_data) {
        switch (command) {
        case DEFTAB : parser().context().documentContext().setTabWidth(command_data.parameter()); break;
        // tx adds the pending stop at the given position with the kind and leader it has gathered.
        case TX : tab.setPosition(command_data.parameter());
            parser().context().paragraphContext().addTab(tab);
            tab = new Tab();
            break;
        // tb sets the kind to BAR, replacing any pending kind.
        case TB : tab.setKind(Tab.BAR); tab.setPosition(command_data.parameter());
            parser().context().paragraphContext().addTab(tab);
            tab = new Tab();
            break;
        case USELTAB : parser().context().documentContext().lastTabAligned(); break;
        // Tab kind constants must be below 10 and differ from the four negative codes. Example:
        // tldot is 11, so the leader becomes 1, and tleq is 16, so it becomes 6.
        default : if (command < 10) tab.setKind(command); else tab.setLeader(command - 10);
        }
        return true;
    }
}

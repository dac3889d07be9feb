/*
 * Translates footnote and endnote settings into the FootnoteContext of the document context. The
 * constructor gives every keyword an integer code. Separator groups become destinations whose kind
 * selects a separator slot, and numeric keywords and flags become command codes.
 * processDestination hands a separator group to the flow processor and stores the resulting flow.
 * processCommand turns each command code into one setter call, with ranges of codes carrying a
 * restart value or numbering style as an offset.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.FootnoteContext;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFFlowProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

public class FootnoteContextProcessor extends RTFDestinationProcessor {

    /**
     * Names returned by commandNames(); the list holds the separator destinations as well as the
     * value and flag keywords.
     */
    private static String[] commandNames = {
        "fet",
        "ftnsep", "ftnsepc", "ftncn",
        "endnotes", "enddoc", "ftntj", "ftnbj",
        "ftnstart", "ftnrestart", "ftnrstcont",
        "ftnrstpg", "ftnnar", "ftnnalc", "ftnnauc",
        "ftnnrlc", "ftnnruc", "ftnnchi", "ftnnchosung",
        "ftnnganada", "ftnncnum", "ftnndbnum",
        "ftnndbnumd", "ftnndbnumt", "ftnndbnumk",
        "ftnndbar", "ftnngbnum", "ftnngbnumd",
        "ftnngbnuml", "ftnngbnumk", "ftnnzodiac",
        "ftnnzodiacd", "ftnnzodiacl",
        "aftnsep", "aftnsepc", "aftncn",
        "aendnotes", "aenddoc", "aftntj", "aftnbj",
        "aftnstart", "aftnrestart", "aftnrstcont",
        "aftnnar", "aftnnalc", "aftnnauc",
        "aftnnrlc", "aftnnruc", "aftnnchi", "aftnnchosung",
        "aftnnganada", "aftnncnum", "aftnndbnum",
        "aftnndbnumd", "aftnndbnumt", "aftnndbnumk",
        "aftnndbar", "aftnngbnum", "aftnngbnumd",
        "aftnngbnuml", "aftnngbnumk", "aftnnzodiac",
        "aftnnzodiacd", "aftnnzodiacl"
    };

    /**
     * Fixed command codes occupy -1 to -8, and the restart codes built in the constructor start at
     * -10, so the default branch of processCommand never meets one of these.
     */
    private static final byte FET            = -1;
    private static final byte FNSTART        = -2;
    private static final byte ENSTART        = -3;
    private static final byte ENDNOTES       = -4;
    private static final byte ENDDOC         = -5;
    private static final byte FNTJ           = -6;
    private static final byte FNBJ           = -7;
    private static final byte FNNIL          = -8;

    public FootnoteContextProcessor(RTFParser parser) {
        super(parser);

        // The destination kind reaches setFootnoteSeparator unchanged: footnote separator groups
        // use kinds 0 to 2, and their endnote counterparts use -3 to -1.
        registerDestination("ftnsep", 0);
        registerDestination("ftnsepc", 1);
        registerDestination("ftncn", 2);

        registerDestination("aftnsep", -3);
        registerDestination("aftnsepc", -2);
        registerDestination("aftncn", -1);

        // Each name takes the code at the same index; the third array pairs a number with each
        // name, 0 for fet and 1 for both start numbers.
        overlapValues(new String[] {"fet", "ftnstart", "aftnstart"},
                      new int[]    {FET, FNSTART, ENSTART},
                      new int[]    {0, 1, 1});

        // aendnotes and aenddoc share the codes of endnotes and enddoc, and aftntj and aftnbj map
        // to FNNIL and are ignored. Restarts use -10 minus the restart value for footnotes and -20
        // minus it for endnotes. Numbering styles use their index 0 to 20 for footnotes and 50
        // plus that index for endnotes.
        overlapFlags(new String[]{
                         "endnotes", "enddoc", "aendnotes", "aenddoc", "ftntj", "ftnbj",
                         "aftntj", "aftnbj", 
                         "ftnrestart", "ftnrstcont",
                         "ftnrstpg", "aftnrestart", "aftnrstcont",
                         "ftnnar", "ftnnalc", "ftnnauc",
                         "ftnnrlc", "ftnnruc", "ftnnchi",
                         "ftnnchosung", "ftnnganada", "ftnncnum",
                         "ftnndbnum", "ftnndbnumd", "ftnndbnumt",
                         "ftnndbnumk", "ftnndbar", "ftnngbnum",
                         "ftnngbnumd", "ftnngbnuml", "ftnngbnumk",
                         "ftnnzodiac", "ftnnzodiacd", "ftnnzodiacl",
                         "aftnnar", "aftnnalc", "aftnnauc",
                         "aftnnrlc", "aftnnruc", "aftnnchi",
                         "aftnnchosung", "aftnnganada", "aftnncnum",
                         "aftnndbnum", "aftnndbnumd", "aftnndbnumt",
                         "aftnndbnumk", "aftnndbar", "aftnngbnum",
                         "aftnngbnumd", "aftnngbnuml", "aftnngbnumk",
                         "aftnnzodiac", "aftnnzodiacd", "aftnnzodiacl",
                     },
                     new int[]{
                         ENDNOTES, ENDDOC, ENDNOTES, ENDDOC, FNTJ, FNBJ,
                         FNNIL, FNNIL, -11, -10,
                         -12, -21,
                         -20,
                         0, 1, 2,
                         3, 4, 5,
                         6, 7, 8,
                         9, 10, 11,
                         12, 13, 14,
                         15, 16, 17,
                         18, 19, 20,
                         50, 51, 52,
                         53, 54, 55,
                         56, 57, 58,
                         59, 60, 61,
                         62, 63, 64,
                         65, 66, 67,
                         68, 69, 70
                     });
    }

    /**
     * Parses the group's content into a flow named after the destination and stores it in the slot
     * given by the destination kind. With no flow processor nothing is stored. Always returns
     * null.
     */
    protected Object processDestination(RTFDestinationHandler destination) {
        RTFFlowProcessor fprc = parser().flowProcessor();
        if (fprc != null) {
            RTFFlow f = fprc.processFlow(destination.name());
            FootnoteContext fmt = parser().context().documentContext().defineFootnoteContext();
            fmt.setFootnoteSeparator(destination.kind(), f);
        }
        return null;
    }

    protected boolean processCommand(String commandName, int command, RTFCommand command_data) {
        // Every command writes into the footnote context of the document, not of a section.
        FootnoteContext fmt = parser().context().documentContext().defineFootnoteContext();
        switch (command) {
        case FET:
            fmt.setNotesType(command_data.parameter());
            break;
        case FNSTART:
            fmt.setFootnoteStart(command_data.parameter());
            break;
        case ENSTART:
            fmt.setEndnoteStart(command_data.parameter());
            break;
        case ENDNOTES:
            fmt.setEndnotesAtSectionEnd(true);
            break;
        case ENDDOC:
            fmt.setEndnotesAtSectionEnd(false);
            break;
        case FNTJ:
            fmt.setFootnotesAtBottom(false);
            break;
        case FNBJ:
            fmt.setFootnotesAtBottom(true);
            break;
        case FNNIL:
            //do nothing
            break;
        default: //numbering restart (negative) and numbering style (non-negative) of footnotes/endnotes
            // Worked codes: ftnrstpg is -12, above -20, so the footnote restart becomes 12 - 10 =
            // 2; aftnrestart is -21, so the endnote restart becomes 21 - 20 = 1; aftnnalc is 51,
            // so endnote numbering becomes 1; ftnnauc is 2 and is passed as is.
            if (command < 0) {
                if (command <= -20) {
                    fmt.setEndnoteNumberingRestart(-command - 20);
                } else {
                    fmt.setFootnoteNumberingRestart(-command - 10);
                }
            } else if (command >= 50) {
                fmt.setEndnoteNumbering(command - 50);
            } else {
                fmt.setFootnoteNumbering(command);
            }
        }
        // Returns true for every code, including the ignored FNNIL.
        return true;
    }

    public static String[] commandNames() {
        return commandNames;
    }
}

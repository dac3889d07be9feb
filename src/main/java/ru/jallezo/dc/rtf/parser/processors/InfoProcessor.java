/*
 * Collects the document information group into one DocumentInformation object held by this
 * processor. The info group is registered as a destination with a configured or given kind. When
 * that group is entered, processInfo registers its text, date and numeric sub-entries and then
 * processes the group. Text entries are stored as plain text, date entries are built into an
 * RTFDate by processDate and processCommand, and numeric entries are stored as decimal strings.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.DocumentInformation;
import ru.jallezo.dc.rtf.dom.objects.RTFDate;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

public class InfoProcessor extends RTFDestinationProcessor {
    /**
     * Shared by every group this processor handles and returned as the value of the info
     * destination.
     */
    private DocumentInformation info = new DocumentInformation();

    /**
     * TEXT and DATE are destination kinds; NUM is the command code of the numeric entries.
     */
    private static final byte TEXT = 0;
    private static final byte DATE = -1;
    private static final byte NUM  = -2;

    private static final String INFO = "info";

    private static String[] commandNames = { INFO };


    public InfoProcessor(RTFParser parser) {
        super(parser);
        init(intProperty(INFO + ".kind"));
    }

    /**
     * Uses the given kind for the info destination instead of the configured property.
     */
    public InfoProcessor(RTFParser parser, int kind) {
        super(parser);
        init(kind);
    }

    private void init(int kind) {
        ensureSpecialKind(kind);
        registerDestination(INFO, kind);
    }

    public static String[] commandNames() {
        return commandNames;
    }


    /**
     * Kinds above zero mark the info group itself. For the sub-entries only TEXT and DATE produce
     * a value, and a non-null value is stored under the destination name, for example the title
     * text under "title".
     */
    protected Object processDestination(RTFDestinationHandler destination) {
        int k = destination.kind();
        if (k > 0)
            return processInfo(destination);
        Object value = null;
        switch (k) {
        case DATE : value = processDate(destination); break;
        case TEXT : value = destination.extractPlainText(false); break;
        }
        if (value != null)
            this.info.setProperty(destination.name(), value);
        return null;
    }

    private Object processInfo(RTFDestinationHandler destination) {
        // The sub-entries are registered when the info group is entered and before
        // destination.process(), so the nested groups that process() reads are dispatched with
        // these kinds.
        registerDestinations(new String[] {
                "title", "subject", "author", "manager",
                "company", "operator", "category", "keywords",
                "doccomm", "hlinkbase", "creatim", "revtim",
                "printim", "buptim"
            },
            new int[] {
                TEXT, TEXT, TEXT, TEXT, TEXT,
                TEXT, TEXT, TEXT, TEXT, TEXT,
                DATE, DATE, DATE, DATE
            });
        unusedDestination("comment");
        // Numeric entries arrive as commands with code NUM and are stored as strings by
        // processCommand.
        overlapValues(new String[] {
                "version", "edmins", "nofpages", "nofwords",
                "nofchars", "nofcharsws", "vern", "id"
            },
                      new int[] {
                          NUM, NUM, NUM, NUM, NUM, NUM, NUM, NUM
                      },
                      null);
        unusedDestination(destination.name());
        destination.process();
        return info;
    }

    private Object processDate(RTFDestinationHandler destination) {
        // Date parts are commands: yr gets code DATE (-1), and mo to sec get 0 to 4, the field
        // index that processCommand passes to RTFDate.set.
        overlapValues(new String[] {
                "yr", "mo", "dy", "hr", "min", "sec"
            },
            new int[]    {
                DATE, TEXT, TEXT + 1, TEXT + 2, TEXT + 3, TEXT + 4
            },
            null);

        // The RTFDate is kept on the destination under INFO so processCommand can reach it while
        // the group is processed; the filled object is the result.
        destination.setProperty(INFO, new RTFDate());
        destination.process();
        return destination.getProperty(INFO);
    }

    /**
     * For any code other than NUM, the date held by the current destination is updated; for
     * example, dy12 calls set(1, 12). If that destination holds no date, the NullPointerException
     * is swallowed and the command is dropped. Always returns false.
     */
    protected boolean processCommand(String commandName, int command, RTFCommand command_data) {
        if (command == NUM)
            info.setProperty(commandName, String.valueOf(command_data.parameter()));
        else try {
                RTFDate date = (RTFDate) parser().context().destination().getProperty(INFO);
                date.set(command, command_data.parameter());
            } catch (NullPointerException ex) {/*just illtyped doc*/}
        return false;
    }

}

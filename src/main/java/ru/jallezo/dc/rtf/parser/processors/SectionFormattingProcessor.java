package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.SectionContext;
import ru.jallezo.dc.rtf.dom.objects.SectionStart;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * sbk flags carry section start codes 0 to 4. Negative codes are handled separately.
 */
public class SectionFormattingProcessor extends RTFProcessor implements SectionStart {
    
    private static final byte SECTD   = -1;
    private static final byte CONT    = -2;
    private static final byte RESTART = -3;
    private static final byte PAGE    = -4;
    
    /* Commands processed by this processor */
    
    private static String[] commandNames = {
        "sectd",
        "sbkpage", "sbkeven", "sbkodd", "sbknone", "sbkcol",
        "pgncont", "pgnrestart",
        "pgnstarts"
    };
    
    /**
     * Creates the section formatting processor for the specified RTF parser
     *
     * @param parser       the RTF parser to be attached to
     */
    public SectionFormattingProcessor(RTFParser parser) {
        super(parser);
        
        overlapFlags(
        new String[] {"sectd", "sbkpage", "sbkeven", "sbkodd", "sbknone", "sbkcol", "pgncont", "pgnrestart"},
        new int     [] {SECTD, NEW_PAGE, EVEN_PAGE, ODD_PAGE, NONE, NEW_COLUMN, CONT, RESTART}
        );
        
        overlapValue("pgnstarts", PAGE, 1);
    }
    
    /**
     * Returns a list of commands that should be processed by this processor
     *
     * @return a list of commands to be processed
     */
    public static String[] commandNames() {
        return commandNames;
    }
    
    /**
     * Processes a RTF command
     *
     * @param name         the command name
     * @param code         the command code. It may depend on command name for command prefixes
     * @param command      additional information about the command
     *
     * @return             whether the command is not processed by this processor
     */
    protected boolean processCommand(String name, int code, RTFCommand command) {
        // Runs for every token, sectd included, before the section context is read.
        parser().context().ensureMainFlow(name);
        
        // If the section context or its section is null, the NullPointerException below is caught
        // and the token is dropped.
        SectionContext fmt = parser().context().sectionContext();
        
        try {
            switch (code) {
                case SECTD :
                    fmt.reset();
                    break;
                case PAGE :
                    fmt.section().setPageNumber(command.parameter());
                    break;
                case CONT :
                    fmt.section().setRestartPageNumber(false);
                    break;
                case RESTART :
                    fmt.section().setRestartPageNumber(true);
                    break;
                default :
                    // Only the sbk tokens reach this branch, with codes 0 to 4.
                    fmt.setSectionStart(code);
                    break;
            }
        } catch (NullPointerException ex) {
        }
        
        return true;
    }
    
}

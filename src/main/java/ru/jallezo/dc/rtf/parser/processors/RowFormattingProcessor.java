package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.RowContext;
import ru.jallezo.dc.rtf.dom.objects.HorizontalAlignment;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class RowFormattingProcessor extends RTFProcessor implements HorizontalAlignment {
    
    private static final int TROWD  = -1;
    private static final int TRLEFT = -2;
    private static final int TRRH   = -3;
    
    /* The table of destinations defined here */
    
    private static String[] commandNames = {
        "trowd",
    };
    
    /**
     * Creates a processor for row formattings
     *
     * @param parser       the parser to work with
     */
    public RowFormattingProcessor(RTFParser parser) {
        super(parser);
        
        overlapFlags(
        new String[] {"trowd", "trhdr", "trkeep", "trkeepfollow", "trql", "trqr", "trqc"},
        new int     [] {TROWD, 0, 1, 2, 10, 11, 12}
        );
        
        overlapValues(
        new String[] {"trleft", "trrh", "trwWidthB", "trftsWidthB", "trwWidthA", "trftsWidthA"},
        new int     [] {TRLEFT, TRRH, 20, 25, 21, 26},
        null
        );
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
     * Processes the specified command
     *
     * @param command      the command to be processed
     *
     * @return if any other processor may handle this command
     */
    protected boolean processCommand(String name, int code, RTFCommand command) {
        // trowd opens a new row and needs no existing row context.
        if (code == TROWD) {
            parser().context().openNewTableRow();
            return true;
        }
        
        // A missing row context makes the token be ignored through the caught
        // NullPointerException.
        try {
            RowContext fmt = parser().context().rowContext();
            
            int param = command.parameter();
            
            switch (code) {
                case TRLEFT :
                    fmt.setLeftEdge(param);
                    break;
                case TRRH :
                    fmt.setRowHeight(param);
                    break;
                default :
                    int group = code / 10;
                    
                    switch (group) {
                        case 0 : // Row properties
                            // trhdr 0, trkeep 1 and trkeepfollow 2 select the pagination flag,
                            // which is set to true whatever the parameter.
                            fmt.definePagination(code, true);
                            break;
                        case 1 : // Row alignment
                            // trql 10 gives 0, trqr 11 gives 1, and trqc 12 gives 2.
                            fmt.setAlignment(code - 10);
                            break;
                        case 2 : // Invisible cells before and after the row
                            // Codes 25 and 26 are the width units, giving B index 0 and A index 1.
                            // Widths 20 and 21 map to the same indices.
                            if (code >= 25) {
                                fmt.defineInvisibleCellType(code - 25, param);
                            } else {
                                code -= 20;
                                fmt.defineInvisibleCellWidth(code, param);
                                // The stored type is passed in again together with the new width.
                                fmt.defineInvisibleCellType(code, fmt.invisibleCells().getType(code));
                            }
                            break;
                    }
                    
                    break;
            }
        } catch (NullPointerException ex) {
        }
        
        return true;
    }
}

/*
 * Turns frame positioning, wrapping, drop-cap and table-row positioning control words into
 * settings on a Position object. The constructor gives each control word a code. processCommand
 * treats codes of 50 or more as row positioning: it subtracts 50 and uses the row context's
 * Position. All other codes go to the paragraph Position. The negative codes and 9 are handled one
 * by one. For the rest, the tens digit picks a group (horizontal reference, horizontal alignment,
 * vertical reference, vertical alignment, wrapping) and the units digit gives the value or
 * sub-case.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.objects.Position;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

public class PositionProcessor extends RTFProcessor {
    
    /* Own control token groups */
    
    private static final byte POS     = 4;
    /**
     * Compared only at the top level of processCommand, so it does not clash with OVERLAY, which
     * is compared only after the group split.
     */
    private static final byte OVERLAP = 9;
    
    /**
     * Units digits inside wrapping group 4: dxfrtext (45) sets all four sides, dfrmtxtx (46) left
     * and right, dfrmtxty (47) top and bottom.
     */
    private static final byte WRAPALL = 5;
    private static final byte WRAPX   = 6;
    private static final byte WRAPY   = 7;
    private static final byte NOWRAP  = 8;
    
    private static final byte OVERLAY = 9;
    
    /* Frame size, anchoring and drop caps */
    
    private static final byte ABSW      = -1;
    /**
     * Negative codes skip the tens-digit decoding, and none has a row form, so they always act on
     * the paragraph Position.
     */
    private static final byte ABSH      = -2;
    private static final byte ABSLOCK   = -3;
    
    private static final byte DROPT     = -4;
    private static final byte DROPLI    = -5;
    
    private static String[] commandNames = {
        "absw", "absh", "phmrg", "phpg", "phcol",
        "posx", "posnegx", "posxc", "posxi", "posxo", "posxr", "posxl",
        "pvmrg", "pvpg", "pvpara",
        "posy", "posnegy", "posyil", "posyt", "posyc", "posyb", "posyin", "posyout",
        "abslock", "nowrap", "dxfrtext", "dfrmtxtx", "dfrmtxty", "overlay",
        "dropcapli", "dropcapt", "absnoovrlp",
        "tdfrmtxtLeft", "tdfrmtxtRight", "tdfrmtxtTop", "tdfrmtxtBottom", "tabsnoovrlp",
        "tphcol", "tphmrg", "tphpg", "tposx", "tposnegx", "tposxc", "tposxi", "tposxl", "tposxo", "tposxr",
        "tpvmrg", "tpvpara", "tpvpg", "tposy", "tposnegy", "tposyb", "tposyc", "tposyil", "tposyin", "tposyout", "tposyt"
    };
    
    /**
     * Creates a position processor for the specified parser
     *
     * @param parser       the parser for which the processor is to be created
     */
    public PositionProcessor(RTFParser parser) {
        super(parser);
        
        // Words that carry a parameter; the t-prefixed row forms sit 50 above the code the
        // paragraph logic uses, e.g. tposx 54 becomes 4 and sets the horizontal distance as posx
        // does.
        overlapValues(
        new String[] {"absw", "absh", "abslock", "dropcapt", "dropcapli", "absnoovrlp", "posx", "posnegx", "posy", "posnegy", "dxfrtext", "dfrmtxtx", "dfrmtxty",
        "tposx", "tposnegx", "tposy", "tposnegy",
        "tdfrmtxtLeft", "tdfrmtxtRight", "tdfrmtxtTop", "tdfrmtxtBottom"},
        new int[]    {ABSW, ABSH, ABSLOCK, DROPT, DROPLI, OVERLAP, POS, POS, 24, 24, 45, 46, 47,
        54,        54, 74, 74, 91, 92, 93, 94},
        null
        );
        
        // tabsnoovrlp maps to 59, which becomes OVERLAP for the row Position.
        overlapToggle("tabsnoovrlp", 59);
        
        // Each flag code packs group and value: pvpara 20 gives vertical reference 0, posyb 31
        // gives vertical alignment 1, and tphpg 51 becomes 1, which gives horizontal reference 1
        // on the row.
        overlapFlags(
        new String[] {"phmrg", "phpg", "phcol", "posxl", "posxr", "posxc", "posxi", "posxo",
        "pvmrg", "pvpg", "pvpara",
        "posyt", "posyb", "posyc", "posyin", "posyout", "posyil",
        "nowrap", "overlay",
        "tphmrg", "tphpg", "tphcol", "tposxl", "tposxr", "tposxc", "tposxi", "tposxo",
        "tpvmrg", "tpvpg", "tpvpara", "tposyt", "tposyb", "tposyc", "tposyin", "tposyout", "tposyil"},
        new int[]    {2, 1, 0, 10, 11, 12, 13, 14, 22, 21, 20, 30, 31, 32, 33, 34, 35, 48, 49,
        52, 51, 50, 60, 61, 62, 63, 64, 72, 71, 70, 80, 81, 82, 83, 84, 85}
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
        Position pos;
        
        /* Codes from 50 on belong to table row positioning */
        if (code >= 50) {
            // A missing row context or position raises a NullPointerException, which ends handling
            // with no change.
            try {
                pos = parser().context().rowContext().definePosition();
                code -= 50;
            } catch (NullPointerException ex) {
                return true;
            }
        } else
            pos = parser().context().paragraphContext().definePosition();
        
        int param = command.parameter();
        
        switch (code) {
            case ABSW :
                pos.setHorizontalPosition(Position.FRAME_SIZE, param);
                break;
            case ABSH :
                pos.setVerticalPosition(Position.FRAME_SIZE, param);
                break;
            case ABSLOCK :
                pos.setLockAnchor(param != 0);
                break;
            case DROPT :
                pos.setDropCapType(param);
                break;
            case DROPLI :
                pos.setDropCapLines(param);
                break;
            case OVERLAP :
                // A parameter of 0 gives setOverlap(true); any other value gives false.
                pos.setOverlap(param == 0);
                break;
            default :
                // Example: dfrmtxtx has code 46, so group 4 and sub-case 6, which is WRAPX.
                int group = code / 10;
                code %= 10;
                
                switch (group) {
                    case 0 : // Horizontal positioning
                        // Units digit 4 (posx, posnegx, tposx) stores the parameter as a distance
                        // and resets the alignment to 0; any other units digit in this group is
                        // stored as the reference value itself.
                        if (code == POS) {
                            
                            pos.setHorizontalPosition(Position.FRAME_DISTANCE, param);
                            pos.setHorizontalPosition(Position.FRAME_POSITION, 0);
                            
                        } else
                            pos.setHorizontalPosition(Position.FRAME_REFERENCE,  code);
                        break;
                    case 1 : // Horizontal alignment
                        pos.setHorizontalPosition(Position.FRAME_POSITION,  code);
                        break;
                    case 2 : // Vertical positioning
                        if (code == POS) {
                            
                            pos.setVerticalPosition(Position.FRAME_DISTANCE,  param);
                            pos.setVerticalPosition(Position.FRAME_POSITION,  0);
                            
                        } else
                            pos.setVerticalPosition(Position.FRAME_REFERENCE,  code);
                        break;
                    case 3 : // Vertical alignment
                        pos.setVerticalPosition(Position.FRAME_POSITION,  code);
                        break;
                    case 4 : // Wrapping
                        switch (code) {
                            case WRAPALL :
                            case WRAPX :
                            case WRAPY :
                                // WRAPALL passes both checks, WRAPX skips top and bottom, and
                                // WRAPY skips left and right.
                                if (code != WRAPY) {
                                    pos.setWrapping(Position.WRAP_LEFT, param);
                                    pos.setWrapping(Position.WRAP_RIGHT, param);
                                }
                                if (code != WRAPX) {
                                    pos.setWrapping(Position.WRAP_TOP, param);
                                    pos.setWrapping(Position.WRAP_BOTTOM, param);
                                }
                                break;
                            case NOWRAP :
                                pos.setWrapping(Position.WRAP_TYPE, Position.NO_WRAP);
                                break;
                            case OVERLAY :
                                pos.setWrapping(Position.WRAP_TYPE, Position.OVERLAY);
                                break;
                            default :
                                // Reached by tdfrmtxtLeft to tdfrmtxtBottom (91 to 94, reduced to
                                // 41 to 44); the units digit 1 to 4 is passed as the wrapping
                                // index together with the parameter.
                                pos.setWrapping(code, param);
                                break;
                        }
                        break;
                }
                break;
        }
        
        // The early return for a missing row context also yields true.
        return true;
    }
}

package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.objects.CharacterSpacing;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * Processes character spacing attributes: scaling, vertical position,
 * spacing between characters and kerning.
 */
public class CharacterSpacingProcessor extends RTFProcessor
{

    //------------------------------------------------------------------
    // Aux quasi-destination command types:

    /**
     * Text goes down by the amount specified in a parameter,
     * measured in half-points.
     */
    private static final int DOWN = -1;
    /**
     * Expands text horizontally by the amount specified in a parameter,
     * measured in quarter-points; it is converted to twips.
     */
    private static final int EXPND = -2;

    //------------------------------------------------------------------
    // Used RTF commands:

    private static String[] commandNames =
    {
      "charscalex", // horizontal scaling in percent
      "up", // text goes up, measured in half-points
      "dn", // text goes down, measured in half-points
      "expnd", // spacing between characters, measured in quarter-points
      "expndtw", // spacing between characters, measured in twips
      "kerning" // font kerning
    };

    public CharacterSpacingProcessor(RTFParser parser)
    {
        super(parser);
        
        // Defaults, per column: charscalex 100 percent, up and dn 6 half-points, the rest 0.
        overlapValues(commandNames,
                      new int[]{ CharacterSpacing.SCALE, CharacterSpacing.RAISE, DOWN, EXPND, CharacterSpacing.EXPAND, CharacterSpacing.KERN },
                      new int[]{   100, 6,     6,     0,    0,           0 }
                     );
    }

    /** Returns all names of RTFCommands this Processor can recognize. */
    public static String[] commandNames()
    {
        return commandNames;
    }

    protected boolean processCommand(String name, int type, RTFCommand com)
    {
        CharacterContext fmt = parser().context().characterContext();
        int param = com.parameter();
        switch ( type )
        {
            // Parameters 57 to 63 are shifted down by 64. For example 60 becomes -4, which gives
            // -20 twips after the multiplication below.
            case EXPND: if (param > 56 && param < 64)
                            param -= 0x40;
                        // A quarter point is 5 twips, for example expnd4 becomes 20. The result is
                        // stored under the expndtw code 2.
                        param *= 5;
                        type = CharacterSpacing.EXPAND;
                        break;
            case DOWN : type = CharacterSpacing.RAISE;
                        // dn is stored as a negative up; for example dn6 becomes spacing 1 with
                        // -6.
                        param = -param;
                        break;
        }
        // Codes reaching here: 0 scaling, 1 vertical offset, 2 spacing in twips, 3 kerning.
        fmt.defineSpacing(type, param);

        return true;
    }
}

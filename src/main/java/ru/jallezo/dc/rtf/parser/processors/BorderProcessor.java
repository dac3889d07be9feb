/*
 * Turns RTF border commands into settings on Border objects held by the parser's formatting
 * contexts. The constructor gives each command an integer code: value commands get codes from -1
 * to -3, the character border gets -4, border sides get -10 and below, and style flags get 0 to
 * 28. processCommand first handles a side command, which picks a border from the row, cell,
 * paragraph or character context and keeps it in currBorder. Later width, spacing, color and style
 * commands change that border, so a side command has to come before them.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.objects.Border;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * Processes character, paragraph, cell and row borders and border types.
 */
public class BorderProcessor extends RTFProcessor
{
    /**
     * The border picked by the latest side command. It is shared between calls to processCommand
     * and stays null until a side command succeeds, or after a failure.
     */
    private Border currBorder = null;

    //------------------------------------------------------
    // quasi-destination command types:

    /**
     * Specifies a width for the current border.
     */
    private static final int BRDRW  = -1;

    /**
     * Distance between text and border.
     */
    private static final int BRSP   = -2;

    /**
     * Specifies the color index for the border being defined.
     */
    private static final int BRDRCF = -3;

    /**
     * Defines the character border.
     */
    private static final int CHBRDR = -4;

    //------------------------------------------------------------------
    // Used RTF commands:

    private static String[] commandNames =
    {
        "chbrdr",                                                          // character border
        "brdrt", "brdrb", "brdrl", "brdrr", "brdrbtw", "brdrbar", "box",   // paragraph borders
        "clbrdrt", "clbrdrb", "clbrdrl", "clbrdrr", "cldglu", "cldgll",    // cell borders
        "trbrdrt", "trbrdrb", "trbrdrl", "trbrdrr", "trbrdrh", "trbrdrv"   // row borders
    };

    public BorderProcessor(RTFParser parser)
    {
        super(parser);

        overlapValues(new String[] { "brdrw", "brsp", "brdrcf" }, new int[] { BRDRW, BRSP, BRDRCF }, null );
        // Codes show both the target and the side: paragraph sides are -10 to -16, cell sides -20
        // to -25 and row sides -30 to -35. The codes 0 to 28 are style values that go straight to
        // setStyle.
        overlapFlags ( new String[] { "chbrdr",
                                      "brdrt", "brdrb", "brdrl", "brdrr", "brdrbtw", "brdrbar", "box",
                                      "clbrdrt", "clbrdrb", "clbrdrl", "clbrdrr", "cldglu", "cldgll",
                                      "trbrdrt", "trbrdrb", "trbrdrl", "trbrdrr", "trbrdrh", "trbrdrv",
                                      "brdrnone", "brdrs", "brdrth", "brdrsh", "brdrdb", "brdrdot",
                                      "brdrdash", "brdrhair", "brdrinset", "brdrdashsm", "brdrdashd",
                                      "brdrdashdd", "brdroutset", "brdrtriple", "brdrtnthsg", "brdrthtnsg",
                                      "brdrtnthtnsg", "brdrtnthmg", "brdrthtnmg", "brdrtnthtnmg",
                                      "brdrtnthlg", "brdrthtnlg", "brdrtnthtnlg", "brdrwavy", "brdrwavydb",
                                      "brdrdashdotstr", "brdremboss", "brdrengrave", "brdrframe" },
                       new int[] {      CHBRDR,
                                          // paragraph borders:
                                               -10, -11, -12, -13, -14, -15, -16,
                                          // cell borders:
                                               -20, -21, -22, -23, -24, -25,
                                          // row borders:
                                               -30, -31, -32, -33, -34, -35,
                                          // border styles:
                                               0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                                               10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                                               20, 21, 22, 23, 24, 25, 26, 27, 28
                                          }
                     );
    }


    /** Return all names of RTFCommands this Processor can recognize. */
    public static String[] commandNames()
    {
        return commandNames;
    }


    protected boolean processCommand(String name, int type, RTFCommand com)
    {
        try
        {
            // The checks run from the lowest range upward, so each test only needs an upper bound.
            // For example, "clbrdrl" has code -22: it fails type <= -30, passes type <= -20, and
            // gives side index -20 - (-22) = 2. CHBRDR (-4) is above every side range, so it is
            // tested only after them.
            if ( type <= -30 )
                currBorder = parser().context().rowContext().defineBorder(-30 - type);
            else
                if ( type <= -20 )
                    currBorder = parser().context().cellContext().defineBorder(-20 - type);
                else
                    if ( type <= -10 )
                        currBorder = parser().context().paragraphContext().defineBorder(-10 - type);
                    else
                        if ( type == CHBRDR )
                            currBorder = parser().context().characterContext().defineBorder();
                        else
                            switch (type)
                            {
                                // Attribute commands change whatever border was picked last. If
                                // there is none, currBorder is null and the call throws, which the
                                // catch below handles.
                                case BRDRW: // border width
                                    currBorder.setWidth(com.parameter());
                                    return true;
                                case BRSP:  // space between text and border
                                    currBorder.setSpace(com.parameter());
                                    return true;
                                case BRDRCF:// border color:
                                    currBorder.setColorIndex(com.parameter());
                                    return true;
                                // Codes that match nothing above are the non-negative style codes
                                // registered in the constructor.
                                default:    // border style
                                    currBorder.setStyle(type);
                                    return true;
                            }
        }
        catch (NullPointerException ex)
        {
            // This is reached when a context in the chain is null or no border is current.
            // Clearing currBorder makes later attribute commands fail the same way until a new
            // side command picks a border.
            currBorder = null;
        }
        // The method returns true on every path, whether it picked a border, set an attribute or
        // caught a failure.
        return true;
    }
}

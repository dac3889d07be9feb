package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.CellContext;
import ru.jallezo.dc.rtf.dom.objects.CellMerge;
import ru.jallezo.dc.rtf.dom.objects.VerticalAlignment;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * Parses commands which are considered as new cell's formatting properties.
 * @see ru.jallezo.dc.rtf.dom.CellContext
 */
public class CellFormattingProcessor extends RTFProcessor
        implements VerticalAlignment, CellMerge
{
    //------------------------------------------------------
    // Aux quasi-destination command types:
    /**
     * Clears all of the cell's formatting properties without affecting
     * previously defined cells.
     */
    private static final int CELLD  = -1;

    /**
     * Defines the cell's right boundary.
     */
    private static final int CELLX = -2;

    //------------------------------------------------------------------
    // Used RTF commands:

    private static String [] commandNames =
    {
      "trowd"
    };

    public CellFormattingProcessor(RTFParser parser)
    {
        super(parser);

        // cellx ends a cell definition and defaults to 0 when it has no parameter.
        overlapValue("cellx", CELLX, 0);
        // The merge codes are built so that code - 10 gives the horizontal merge kind and code -
        // 20 the vertical one, with 1 meaning first cell and 2 meaning merged.
        overlapFlags( new String[] { "tcelld", "clvertalt", "clvertalc", "clvertalb",
                                     "clmgf", "clmrg", "clvmgf", "clvmrg" },
                      new int[] {   CELLD,
                                    TOP,
                                    CENTER,
                                    BOTTOM,
                                    11,    // first cell of a horizontal merge
                                    12,    // horizontally merged with the previous cell
                                    21,    // first cell of a vertical merge
                                    22 } );// vertically merged with the previous cell
    }


    /** Return all names of RTFCommands this Processor can recognize. */
    public static String[] commandNames()
    {
        return commandNames;
    }


    protected boolean processCommand(String name, int type, RTFCommand com)
    {
        try {
            CellContext fmt = parser().context().cellContext();
            switch (type)
            {
                default:
                    // Only 11, 12, 21 and 22 reach this branch; for example clvmrg (22) gives
                    // vertical merge 2 and clmgf (11) gives horizontal merge 1.
                    if (type >= 20)
                         fmt.setVerticalMerge(type - 20);
                    else fmt.setHorizontalMerge(type - 10);
                    break;

                // The codes 0, 1, 2 come from the VerticalAlignment constants and go to
                // setAlignment unchanged.
                case TOP:
                case BOTTOM:
                case CENTER:
                    fmt.setAlignment(type);
                    break;

                case CELLD:
                case CELLX: // the cell definition ends, so its properties are reset
                    if (type == CELLX)
                    {
                        fmt.setRightBoundary(com.parameter());
                        // The row gets a clone, so the reset below clears only the cell being
                        // defined and not the one just stored.
                        fmt.rowContext().addCell((CellContext) fmt.clone());
                    }
                    fmt.reset();
                    break;
            }
        }
        catch (NullPointerException ex) { }

        // Always true; a missing cell context is ignored by the empty catch.
        return true;
    }

}

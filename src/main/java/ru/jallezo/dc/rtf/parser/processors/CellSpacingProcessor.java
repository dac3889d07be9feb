package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.RowContext;
import ru.jallezo.dc.rtf.dom.objects.Margins;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * Processes spacing properties which refer to the spacing
 * between cells to the left, above, right and below cell.
 */
public class CellSpacingProcessor extends RTFProcessor
                               implements Margins
{

    //------------------------------------------------------------------
    // Used RTF commands:

    private static String [] commandNames =
    {
       "trspdb" ,"trspdl" ,"trspdr" ,"trspdt" ,   // cell spacing
       "trspdfb","trspdfl","trspdfr","trspdft"     // cell spacing units
    };

    public CellSpacingProcessor(RTFParser parser)
    {
        super(parser);
        // Sides are bottom 1, left 2, right 3, top 0; the units commands use the same sides plus
        // 5.
        overlapValues( commandNames, new int[]{
                            1, 2, 3, 0, 
                            6, 7, 8, 5
                            },null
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
            RowContext fmt = parser().context().rowContext();
            int par = com.parameter();
            // The else binds to the inner if: non-zero units are ignored, and zero units move to
            // the matching side code.
            if (type >= 5)
                if (par != 0) 
                    return true; 

                else 
                    type -= 5;

            // After a zero-units command par is 0, so that side's spacing is set to 0.
            fmt.defineSpacing(type, par);
        }
        catch (NullPointerException ex) { }
        return true;
    }

}

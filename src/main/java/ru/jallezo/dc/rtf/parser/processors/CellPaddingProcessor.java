package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.CellContext;
import ru.jallezo.dc.rtf.dom.objects.Margins;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * Processes margins which determine amount of space between cell's contents
 * and its borders.
 */
public class CellPaddingProcessor extends RTFProcessor
                               implements Margins
{
    //-----------------------------------------------------------
    // Aux quasi-destination command: default row cell gap value

    /** Sets half of the space between cells of the row. */
    private static final int TRGAPH = -1;

    //-----------------------------------------------------------
    // Used RTF commands: 

    private static String[] commandNames =
    {
        "trgaph",                                   // half of the space between cells
        "trpaddb" ,"trpaddl" ,"trpaddr" ,"trpaddt" ,// row paddings
        "trpaddfb","trpaddfl","trpaddfr","trpaddft",// row padding units

        "clpadb" ,"clpadl" ,"clpadr" ,"clpadt" ,    // cell paddings
        "clpadfb","clpadfl","clpadfr","clpadft"     // cell padding units
    };

    public CellPaddingProcessor(RTFParser parser)
    {
        super(parser);

        // rtf.parse.by-specification swaps the codes of left and top cell paddings
        int Left = 0;
        int Top = 2;
        if (Boolean.getBoolean("rtf.parse.by-specification"))
        {
            Left = 2;
            Top = 0;
        }

        // Codes: row paddings 0 to 3, row units 5 to 8, cell paddings 10 to 13, cell units 15 to
        // 18. Within each group bottom is +1, right +3, and top and left follow the property.
        overlapValues( commandNames,
                       new int[]{
                            TRGAPH,
                            1, 2, 3, 0,
                            6, 7, 8, 5,
                            11, Left + 10, 13, Top + 10,
                            16, Left + 15, 18, Top + 15
                       },
                       null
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
            CellContext fmt = parser().context().cellContext();
            int par = com.parameter();
            // Must be handled first: in Java -1 % 10 is -1, so trgaph would not be caught by the
            // units test below.
            if (type == TRGAPH)
            {
                fmt.rowContext().setHalfGap(par);
                return true;
            }

            // Codes whose last digit is 5 to 8 are unit commands.
            if (type % 10 >= 5)// padding units command
            {
                // A non-zero unit is accepted and ignored; the padding value keeps its own
                // parameter.
                if (par != 0)
                    return true;

                // zero units - use half of the row's gap
                par = fmt.rowContext().getHalfGap();
                // For example clpadfb (16) becomes clpadb (11), so cell side 1 gets the row's half
                // gap.
                type -= 5;
            }

            // Codes 10 and up belong to the cell, for example 11 gives cell side 1; lower codes
            // set the row padding.
            if (type >= 10)
                    fmt.definePadding(type - 10, par);
            else fmt.rowContext().definePadding(type, par);
        }
        catch (NullPointerException ex)
        {
        }
        return true;
    }

}

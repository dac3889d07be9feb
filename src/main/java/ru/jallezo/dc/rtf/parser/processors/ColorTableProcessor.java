package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.ColorTable;
import ru.jallezo.dc.rtf.dom.objects.RTFColor;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFToken;

/**
 <code>ColorTableProcessor</code> processes color table
 (a destination marked by control word <code>\colortbl</code>).
 Along with color table commands <code>red</code>, <code>green</code>,
 <code>blue</code> this processor translates <code>cf</code>,
 <code>cb</code>, <code>chcbpat</code>, <code>ulc</code>,
 <code>highlight</code>, <code>shading</code>, <code>cfpat</code>,
 <code>cbpat</code>, <code>chshdng</code>, <code>chcfpat</code>,
 <code>clshdng</code>, <code>clcfpat</code>, <code>clcbpat</code>,
 <code>bghoriz</code>, <code>bgvert</code>, <code>bgfdiag</code>,
 <code>bgbdiag</code>, <code>bgdcross</code>,<code>bgcross</code>,
 <code>bgdkhoriz</code>, <code>bgdkvert</code>, <code>bgdkfdiag</code>,
 <code>bgdkbdiag</code>, <code>bgdkcross</code>, <code>bgdkdcross</code>,
 <code>clbghoriz</code>, <code>clbgvert</code>, <code>clbgfdiag</code>,
 <code>clbgbdiag</code>, <code>clbgcross</code>, <code>clbgdcross</code>,
 <code>clbgdkhor</code>, <code>clbgdkvert</code>, <code>clbgdkfdiag</code>,
 <code>clbgdkbdiag</code>, <code>clbgdkcross</code>, <code>clbgdkdcross</code>,
 <code>chbghoriz</code>, <code>chbgvert</code>, <code>chbgfdiag</code>,
 <code>chbgbdiag</code>, <code>chbgcross</code>, <code>chbgdcross</code>,
 <code>chbgdkhoriz</code>, <code>chbgdkvert</code>, <code>chbgdkfdiag</code>,
 <code>chbgdkbdiag</code>, <code>chbgdkcross</code>, <code>chbgdkdcross</code>.
*/
public class ColorTableProcessor extends RTFDestinationProcessor {

    /**
     * Owns the ColorTable that processDestination fills and returns, so character and shading
     * commands resolve against the same table.
     */
    private ColorProcessor colorProcessor;
    /**
     * Components of the entry being read; they are reset to 0 after each ';', so components an
     * entry leaves out default to 0.
     */
    private int[] color = new int[3];

    private static final int RED = 0, GREEN = 1, BLUE = 2;

// CONSTRUCTORS
   /**
    Constructs color table processor obtaining its kind and
    color table capacity from parser properties
    <code>colortable.kind</code> and <code>colortable.capacity</code>.

    @param parser parser this processor is created for
    */

    public ColorTableProcessor(RTFParser parser) {
        super(parser);
        init(intProperty("colortable.kind"), intProperty("colortable.capacity", 20));
    }

   /**
    Constructs color table processor with specified kind
    and capacity of the color table.

    @param parser parser this processor is created for
    @param kind kind of message created upon events which
           currently belong to no particular processor
    @param initialCapacity initial capacity of underlying color table
    */

    public ColorTableProcessor(RTFParser parser, int kind, int initialCapacity) {
        super(parser);
        init(kind, initialCapacity);
    }

// IMPLEMENTATION
    private void init(int kind, int initialCapacity) {
        ensureSpecialKind(kind);
        registerDestination("colortbl", kind);
        // The table is created once per processor, so a second \colortbl appends to the same
        // table.
        colorProcessor = new ColorProcessor(parser(), new ColorTable(initialCapacity), kind);
    }

// OVERRIDES
    private static String[] commandNames = { "colortbl" };

    public static String[] commandNames() { return commandNames; }

    protected Object processDestination(RTFDestinationHandler destination) {
        // red, green and blue are registered only once the destination is entered. Their codes
        // 0..2 double as indexes into color in processCommand.
        overlapValues( new String[]{ "red", "green", "blue" }, new int[]{ RED, GREEN, BLUE }, null);
        ColorTable table = colorProcessor.table;
        unusedDestination(destination.name());
        // A ';' directly after \colortbl marks an empty first entry, which getColor in
        // ColorProcessor then treats as the auto color.
        if (parser().scanNextByte() == ';') {
            table.setAutoColor(true);
        }
        RTFToken token;
        while ((token = destination.nextToken()) != null) {
            // Each ';' closes one entry; e.g. "\red255;" adds (255,0,0), and a bare ';' adds
            // (0,0,0).
            if (";".equals(token.text()) ) {
                table.addColor(new RTFColor(color[RED], color[GREEN], color[BLUE]));
                color[GREEN] = color[RED] = color[BLUE] = 0;
            }
        }
        table.trimToSize();
        return table;
    }

    protected boolean processCommand(String name, int code, RTFCommand command) {
        // Only RED, GREEN and BLUE are registered with this processor, so code always lies in
        // 0..2.
        color[code] = command.parameter();
        return false;
    }
}

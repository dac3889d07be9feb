/*
 * Applies RTF color and shading control words to the current formatting contexts, resolving color
 * numbers against a shared color table. Each word maps to an integer code. Negative codes set
 * character colors. Non-negative codes hold the target context in their hundreds (0 paragraph, 1
 * cell, 2 character) and the operation in the remainder (0 shading percentage, 98 pattern fill
 * color, 99 pattern background color, 1 to 12 pattern styles). ColorTableProcessor builds this
 * processor around the same table that it fills while reading \colortbl.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.ColorTable;
import ru.jallezo.dc.rtf.dom.ShadingContext;
import ru.jallezo.dc.rtf.dom.objects.RTFColor;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFContext;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 <code>ColorProcessor</code> translates font and text
 color commands.
 Commands processed are: <code>highlight</code>, <code>cf</code>, <code>cb</code>,
 <code>ulc</code>, <code>shading</code>, <code>cfpat</code>, <code>cbpat</code>,
 <code>clshdng</code>, <code>clcbpat</code>,  <code>clcfpat</code>, <code>chshdng</code>,
 <code>chcbpat</code>,  <code>chcfpat</code>,
 <code>bgdkbdiag</code>,  <code>bgdkcross</code>,  <code>bgdkdcross</code>,  <code>bgdkfdiag</code>,  <code>bgdkhoriz</code>,  <code>bgdkvert</code>,
 <code>bgbdiag</code>,  <code>bgcross</code>,  <code>bgdcross</code>,  <code>bgfdiag</code>,  <code>bghoriz</code>,  <code>bgvert</code>
 and their <code>cl</code> and <code>ch</code> variants.
*/
class ColorProcessor extends RTFProcessor {

    /**
     * Resolves every color number; because ColorTableProcessor adds its parsed colors to this same
     * instance, they become visible to later color commands.
     */
    ColorTable table;
    /**
     * Warnings are sent with this kind as given, while commands that cannot be resolved are
     * reported with its negation.
     */
    int kind;

// CLASS CONSTANTS
    private static final int HIGHLIGHT = -4;
    private static final int CF        = -3;
    private static final int CB        = -2;
    private static final int ULC       = -1;

    /**
     * Offsets inside each hundred block; pattern flags take 1 to 12, so they never collide with 0,
     * 98 or 99.
     */
    private static final int SHADING   =  0;
    private static final int CFPAT     = 98;
    private static final int CBPAT     = 99;

// CONSTRUCTORS
   /**
    Constructs a color commands processor.

    @param parser parser this processor is created for
    @param table color table created by <code>ColorTableProcessor</code> or otherwise
    @param kind indicates the kind of the processor
    */
    ColorProcessor(RTFParser parser, ColorTable table, int kind) {
        super(parser);
        this.table = table;
        this.kind = kind;
        overlapValues(
            new String[] {
                "highlight", "cf", "cb", "ulc", "shading", "cfpat", "cbpat",
                "clshdng", "clcfpat", "clcbpat", "chshdng", "chcfpat", "chcbpat"
            },
            new int[] {HIGHLIGHT, CF, CB, ULC, SHADING, CFPAT, CBPAT,
                       100, 198, 199, 200, 298, 299 },
            null
        );
        // Pattern flags follow the same block scheme: 1 to 12 act on the paragraph, 101 to 112 on
        // the cell and 201 to 212 on the character, with the same pattern order in each block.
        overlapFlags(
            new String[] {
                "bghoriz", "bgvert", "bgfdiag", "bgbdiag", "bgcross", "bgdcross",
                "bgdkhoriz", "bgdkvert", "bgdkfdiag", "bgdkbdiag", "bgdkcross", "bgdkdcross",
                "clbghoriz", "clbgvert", "clbgfdiag", "clbgbdiag", "clbgcross", "clbgdcross",
                "clbgdkhor", "clbgdkvert", "clbgdkfdiag", "clbgdkbdiag", "clbgdkcross", "clbgdkdcross",
                "chbghoriz", "chbgvert", "chbgfdiag", "chbgbdiag", "chbgcross", "chbgdcross",
                "chbgdkhoriz", "chbgdkvert", "chbgdkfdiag", "chbgdkbdiag", "chbgdkcross", "chbgdkdcross"
            },
            new int [] {
                 1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12,
               101,102,103,104,105,106,107,108,109,110,111,112,
               201,202,203,204,205,206,207,208,209,210,211,212
            }
        );
    }

// OVERRIDES
    protected boolean processCommand(String name, int code, RTFCommand command) {
        int param = command.parameter();
        RTFContext context = parser().context();
        try {
            // Negative codes never reach the context switch below; they only touch character
            // colors.
            if (code < 0) {
                processCharacterColors(code, param, context.characterContext());
            } else {
                ShadingContext fmt = null;
                switch (code / 100) {
                 case 0: fmt = context.paragraphContext();  break;
                 case 1: fmt = context.cellContext(); break;
                 case 2: fmt = context.characterContext(); break;
                }
                // Example: \clbgvert has code 102, so the cell context is chosen and remainder 2
                // matches no case, reaching defineShadingStyle with -2; \chshdng2500 has code 200,
                // remainder 0, and reaches it with 2500.
                switch (code %= 100) {
                 case SHADING:
                    // Negated so that the shared call below receives the percentage as a positive
                    // number, while pattern flags arrive there negative.
                    code = - param;
                    // Shading is given in hundredths of a percent; out-of-range values are clamped
                    // after a warning, so 12000 becomes 10000 and -5 becomes 0.
                    if (param < 0 || param > 10000) {
                        parser().sendMessage(kind, "\\"+ name + param +": shading out of range. Corrected!");
                        code = - Math.min(10000, Math.max(0, param));
                    }
                    break;
                // Pattern colors return at once so that they skip defineShadingStyle.
                case CFPAT: fmt.defineShadingFill(table, getColor(param, true)); return true;
                case CBPAT: fmt.defineShadingBackground(table, getColor(param, false));  return true;
                }
                fmt.defineShadingStyle(table, -code);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Reported with the negated kind and the command text, for example "cf7".
            parser().sendMessage(-kind, name+ param);
        } catch (NullPointerException ex) {
           // no formatting context
        }
        return true;
    }

// AUXILIARY PROCESSING METHODS
    private void processCharacterColors(int code, int number, CharacterContext fmt) {
        switch(code) {
         case HIGHLIGHT: fmt.highlight(getColor(number, false));  break;
         case CF: fmt.setForegroundColor(getColor(number, true));  break;
         case CB: fmt.setBackgroundColor(getColor(number, false)); break;
         case ULC: fmt.setUnderlineColor(getColor(number, true)); break;
        }
    }

    private RTFColor getColor(int number, boolean foreground) {
        // Color 0 means the automatic color only when the table began with an empty entry; then
        // foreground uses black and background white, so \highlight0 and \cb0 give white.
        return (number == 0 && table.hasAutoColor()) ?
            (foreground ? ColorTable.black : ColorTable.white) :
             table.color(number);
    }


}

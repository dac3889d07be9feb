/*
 * Applies \s and \cs style references in body text: the parameter is set as the character style,
 * and for \s (code 0, not -1) also as the paragraph style.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.StyleSheet;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

class StyleProcessor extends RTFProcessor
{
    StyleSheet styles;
    int kind;

    StyleProcessor(RTFParser parser,  StyleSheet styles, int kind)
    {
        super(parser);
        this.styles = styles;
        this.kind = kind;

        overlapValues(new String[] {"cs","s"},
            new int[] {-1, 0},
            new int[] {0xDE, 0xDE});
    }

    protected boolean processCommand(String command, int code, RTFCommand cmd)
    {
        int val = cmd.parameter();
        // The value 222 (0xDE, the default from overlapValues) skips the lookup; for example, \s5
        // with no style "5" sends message -kind with text "s5" and changes nothing.
        if((val != 222) && (styles.style(String.valueOf(val)) == null))
        {
            parser().sendMessage(- kind, command + val);
            return true;
        }
        parser().context().characterContext().setStyle(val);
        if(code != -1)
        {
            parser().context().paragraphContext().setStyle(val);
        }
        return true;
    }
}

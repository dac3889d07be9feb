package ru.jallezo.dc.rtf.parser.processors;

import java.util.Arrays;

import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.objects.CharacterUnderline;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * Processes the character underline commands.
 * @see ru.jallezo.dc.rtf.dom.CharacterContext
 */
public class CharacterUnderlineProcessor extends RTFProcessor
                                       implements CharacterUnderline
{
    private static String[] commandNames =
    {
      "ul", // continuous underline, ul0 turns off all underlining
      "ulnone", // stops all underlining
      "ulw", // words only
      "uld", // dotted
      "uldash", // dash
      "uldashd", // dot dash
      "uldashdd", // dot dot dash
      "uldb", // double
      "ulhwave", // heavy wave
      "ulldash", // long dash
      "ulth", // thick
      "ulthd", // thick dotted
      "ulthdash", // thick dash
      "ulthdashd", // thick dot dash
      "ulthdashdd", // thick dot dot dash
      "ulthldash", // thick long dash
      "ululdbwave", // double wave
      "ulwave" // wave
    };

    public CharacterUnderlineProcessor(RTFParser parser)
    {
        super(parser);

        overlapToggle("ul", CONTINUOUS);
        // The other words only set their style; ulnone sets NONE.
        overlapFlags(Arrays.copyOfRange(commandNames, 1, commandNames.length),
                     new int[]{ NONE, WORDS_ONLY, DOTTED, DASH, DASH_DOT, DASH_DOT_DOT,
                                DOUBLE, HEAVY_WAVE, LONG_DASH, THICK, THICK_DOTTED, THICK_DASH,
                                THICK_DASH_DOT, THICK_DASH_DOT_DOT, THICK_LONG_DASH,
                                DOUBLE_WAVE, WAVE }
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
        // Only the ul toggle can be off: flags carry no parameter.
        fmt.setUnderlineStyle(type != CONTINUOUS || com.isOn() ? type : NONE);
        return true;
    }
}

package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.objects.CharacterShape;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 * Processes the character-level formatting commands: font size
 * and character shapes.
 * @see ru.jallezo.dc.rtf.dom.CharacterContext
 */
public class CharacterFormattingProcessor extends RTFProcessor 
                                       implements CharacterShape
{
    private static final int NOSUPERSUB = -1;
    private static final int PLAIN = -2;
    private static final int FS = -3;
    
    private static String[] commandNames =
    {
      "plain", // resets the character properties
      "fs", // font size in half points
      "b", // bold
      "i", // italic
      "scaps", // small capitals
      "caps", // all capitals
      "deleted", // deleted text
      "outl", // outline
      "shad", // shadow
      "embo", // emboss
      "impr", // engrave
      "strike", // strikethrough
      "striked", // double strikethrough
      "sub", // subscript
      "super", // superscript
      "nosupersub", // turns off subscript and superscript
      "v", // hidden text
      "webhidden", // web hidden
      "revised"  // revised text
    };

    public CharacterFormattingProcessor(RTFParser parser)
    {
        super(parser);
        
        // 24 half-points, used when fs has no parameter.
        overlapValue("fs", FS, 24);  // default is 12pt
        // Toggles go through isOn, so for example b0 clears bold and b alone sets it.
        overlapToggles(
          new String[]{ "b", "i", "scaps", "caps", "outl", "shad",
                        "embo", "impr", "strike", "striked", "v", "deleted", "revised" },
          new int[]{ BOLD, ITALIC, SMALL_CAPS, ALL_CAPS, OUTLINE, SHADOW,
                     EMBOSS, ENGRAVE, STRIKE, DOUBLE_STRIKE, HIDDEN, DELETED, REVISED
           }
        );
        // Flags have no off form: sub, super and webhidden only ever set their shape, and plain
        // and nosupersub only clear.
        overlapFlags( new String[]{ "plain", "sub", "super",
                                    "nosupersub", "webhidden" },
                      new int[]{ PLAIN,
                                 SUBSCRIPT,
                                 SUPERSCRIPT,
                                 NOSUPERSUB,
                                 WEB_HIDDEN}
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
      switch (type)
      {          
         case PLAIN     : fmt.reset();
                          break;

         // Clears both subscript (10) and superscript (11).
         case NOSUPERSUB:  fmt.clearShape(SUBSCRIPT);
                           fmt.clearShape(SUPERSCRIPT);
                           break;

         case FS        : fmt.setFontSize(com.parameter());
                          break;

         // Must stay directly above default, since with a parameter it falls through to the toggle
         // handling.
         case DOUBLE_STRIKE:  // double strikethrough is ignored without a parameter
                           if (!com.hasParameter())
                               break;
                           // fall through
         default        : if (com.isOn())
                          {
                           fmt.setShape(type);
                          }
                          else fmt.clearShape(type);
                          break;

         // These cases only ever set the shape, so they never reach the isOn test.
         case SUBSCRIPT :
         case SUPERSCRIPT:
         case WEB_HIDDEN:
                          fmt.setShape(type);
                          break;
      }

      return true;
    }

}

/*
 * Parses the stylesheet destination into a StyleSheet, which is returned and also shared with the
 * StyleProcessor that resolves style references. Inside the group, style commands fill the current
 * FormattingStyle: codes below 10 mark types, and higher codes store parameters in slots.
 * Meanwhile the parser's paragraph and character contexts collect the formatting. Each plain-text
 * run ending in ';' names the style, copies the contexts into it, adds it under the number in slot
 * 0 and starts a fresh style.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.FormattingStyle;
import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.StyleSheet;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFContext;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

public class StyleSheetProcessor extends RTFDestinationProcessor
{
    private StyleProcessor styleProcessor;
    private FormattingStyle currentStyle = null;

    private static String[] commandNames = new String[] {"stylesheet", "s", "cs"};

    public StyleSheetProcessor(RTFParser parser)
    {
        super(parser);

        // Kind and capacity come from parser properties, and capacity defaults to 20.
        init(intProperty("stylesheet.kind"), intProperty("stylesheet.capacity", 20));
    }
    public StyleSheetProcessor(RTFParser parser, int kind, int capacity)
    {
        super(parser);

        init(kind, capacity);
    }

    private void init(int kind, int capacity)
    {
        ensureSpecialKind(kind);
        registerDestination("stylesheet", kind);
        styleProcessor = new StyleProcessor(parser(), new StyleSheet(capacity), kind);
    }

    public static String[] commandNames()
    {
        return commandNames;
    }

    protected Object processDestination(RTFDestinationHandler dh)
    {
        // Maps \cs to code -1 and maps \s, \sbasedon and \snext to slots 0, 2 and 1 (code minus
        // 10), each defaulting to 0xDE; the flag commands get type codes 1 to 6.
        overlapValues(new String[] {"cs","s","sbasedon","snext"},
            new int[] {-1, 10, 12, 11},
            new int[] {0xDE, 0xDE, 0xDE, 0xDE});
        overlapFlags(new String[] {"additive","sautoupd","shidden","spersonal","scompose","sreply"},
            new int[] {1, 2, 3, 4, 5, 6});

        unusedDestination(dh.name());
        startNewStyle();

        String text;
        while((text = dh.extractPlainText(true)) != null)
            setStyle(text);
        return styleProcessor.styles;
    }

    private void startNewStyle()
    {
        currentStyle = new FormattingStyle();
        // Slot 0 starts at 0, so a style with no \s or \cs is added under "0".
        currentStyle.set(0, 0);
        RTFContext context = parser().context();
        context.paragraphContext().reset();
        // Both contexts are reset, so each style records only its own formatting.
        context.paragraphContext().setStyle(0xDE);
        context.characterContext().reset();
        context.characterContext().clearForMerge();
        context.characterContext().setStyle(0xDE);
    }

    private void setStyle(String text)
    {
        int pos = text.indexOf(';');
        // A name needs at least one character before ';'; without a ';' the style stays open and
        // later text continues it.
        if(pos > 0)
            currentStyle.setName(text.substring(0,pos));
        if(pos == -1)
            return;

        RTFContext context = parser().context();
        CharacterContext cc = (CharacterContext)context.characterContext().clone();
        // Without type 0 (set by \cs) the style gets a paragraph context; a character style
        // without type 1 gets a reset copy merged with the current character context.
        if(!currentStyle.hasType(0))
            currentStyle.attachParagraphContext((ParagraphContext)context.paragraphContext().clone());
        else if(!currentStyle.hasType(1))
        {
            cc.reset();
            cc.mergeWith(context.characterContext());
        }
        currentStyle.attachCharacterContext(cc);
        // Keyed by slot 0 as text; for example, \s3 stores the style under "3", replacing nothing
        // else in the sheet.
        styleProcessor.styles.addStyle(String.valueOf(currentStyle.get(0)), currentStyle);
        startNewStyle();
    }

    protected boolean processCommand(String command, int code, RTFCommand cmd)
    {
        // \cs is treated as type 0 plus slot 0, so its number lands where \s puts its own.
        if(code == -1)
        {
            currentStyle.setType(0);
            code = 10;
        }

        // codes below 10 are style types, the rest are value slots shifted by 10
        if(code < 10)
            currentStyle.setType(code);
        else
            currentStyle.set(code - 10, cmd.parameter());

        return false;
    }
}

package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.FontTable;
import ru.jallezo.dc.rtf.dom.objects.RTFFont;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
 <code>EncodingProcessor</code> provides support for text
 translation from non-Unicode encodings into Java
 <code>String</code> Unicode representation.
 <code>EncodingProcessor</code> translates
 <code>deff</code>, <code>ansicpg</code>, <code>cpg</code>,
 <code>f</code>, <code>cchs</code>, <code>plain</code>,
 <code>pc</code>, and <code>pca</code> control words.
*/
class EncodingProcessor extends RTFProcessor {

    /**
     * Shared with FontTableProcessor, which fills it while reading \fonttbl.
     */
    FontTable table;
    int kind;

    InputEncodingRegistry registry;

// CONSTRUCTORS
   /**
    Constructs a processor handling control words
    <code>deff</code>, <code>ansicpg</code>, <code>cpg</code>,
    <code>f</code>, <code>cchs</code>, <code>plain</code>,
    <code>pc</code>, and <code>pca</code>.

    @param parser parser this processor is created for
    @param table font table created by <code>FontTableProcessor</code> or otherwise
    @param registry registry with input encoding converters ready to use
    @param kind indicator of 'virtual' group during which the processor
           can be applied
    */
    EncodingProcessor(RTFParser parser, FontTable table, InputEncodingRegistry registry, int kind) {
        super(parser);
        this.table = table;
        this.kind = kind;
        this.registry = registry;
        overlapValues( new String[]{ "deff", "ansicpg", "cpg", "f", "cchs" },
                       new int[]{ DEFF, ANSICPG, CPG, F, CCHS }, null);
        overlapFlags(new String[] { "plain", "pc", "pca" },
                     new int[] {PLAIN, PC, PCA});
    }

// OVERRIDES
    private static final int DEFF = 0, ANSICPG= 1, CPG = 2, F = 3, CCHS = 4;
    private static final int PLAIN = 5, PC = 6, PCA = 7;

    protected boolean processCommand(String name, int code, RTFCommand command) {
        int param = command.parameter();
        switch(code) {
         // Only the default index changes; the current font stays until f or plain.
         case DEFF:    table.setDefaultFontIndex(param); break;
         case F:       setFont(name, param); break;
         // A null name makes error messages read "plain".
         case PLAIN:   setFont(null, table.getDefaultFontIndex());  break;
         case CCHS:    setEncoding(registry.fontCharsetEncoding(param), name, param); break;
         case CPG:     setEncoding(registry.codePageEncoding(param), name, param); break;
         default:
            String enc = null;
            // pc means code page 437 and pca means 850; ansicpg uses its own parameter. All three
            // also set the table default encoding, which fonts with charset 1 use later.
            if (code == PC) { param = 437; } else if (code == PCA) { param = 850; }
            enc = registry.codePageEncoding(param);
            table.setDefaultEncoding(enc);
            setEncoding(enc, name, param);
       }
       return true;
    }

// AUXILIARY METHODS
    void setEncoding(String enc, String name, int param) {
        // An unknown encoding is reported, but changeEncoding is still called with null.
        if (enc == null) unknownEncoding(name, param);
        parser().context().changeEncoding(enc);
    }

    void setFont(String name, int index) {
        RTFFont font = table.font(index);
        // An unknown index is both reported and warned about, and it leaves the current font and
        // encoding as they were.
        if (font == null) {
            unknownEncoding(name, index);
            warning("Unknown font index "+ index);
            return;
        }
        parser().context().characterContext().setFont(font);
        // Marks the font as used by the document text.
        font.setInUse(true);
        int charset = font.getCharset();
        if (charset == 2 || charset == 3) {
            // no encoding for these charsets
            parser().context().changeEncoding(null);
        } else if (charset == -1) {
            // charset is not specified in font table
            setEncoding(registry.codePageEncoding(font.getCodePage()), name, index);
        } else if (charset == 1) {
            // charset is specified as default
            setEncoding(table.getDefaultEncoding(), name, index);
        } else {
            // obtain encoding from charset
            setEncoding(registry.fontCharsetEncoding(charset), name, index);
        }
    }

    private final void unknownEncoding(String name, int index) {
        // For example "f12"; with a null name the message is "plain".
        parser().sendMessage(-kind, name == null? "plain" : name + index);
    }

    final void warning(String s) {
        parser().sendMessage(kind, s);
    }

}

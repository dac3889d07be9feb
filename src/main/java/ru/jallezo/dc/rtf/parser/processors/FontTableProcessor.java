package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.FontTable;
import ru.jallezo.dc.rtf.dom.objects.Panose;
import ru.jallezo.dc.rtf.dom.objects.RTFFont;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;

/**
 <code>FontTableProcessor</code> processes the font table.
 Along with <code>panose</code>, <code>fname</code> and <code>falt</code>
 destinations, the processor understands <code>f</code>, <code>fcharset</code>,
 <code>fprq</code>, and <code>cpg</code> control words.
 The processor also handles font family control words
 (<code>fnil</code>, <code>froman</code>, <code>fswiss</code>,
 <code>fmodern</code>, <code>fscript</code>, <code>fdecor</code>,
 <code>ftech</code>, <code>fbidi</code>).

 <p>This processor is implemented as a composition of two processors:
 <code>FontTableProcessor</code> itself and an <code>EncodingProcessor</code>.
 The <code>EncodingProcessor</code> holds the <code>FontTable</code>
 being built and provides translation from binary encoding to Unicode.</p>

 <p>Method <code>newFont()</code> can be overridden to create
 custom font objects.</p>
*/
public class FontTableProcessor extends RTFDestinationProcessor {

// CLASS CONSTANTS
    /** 'f' commands */
    private static final int F = -1, FCHARSET = -2, FPRQ = -3, CPG = -4;

    /** destinations of 'fontinfo' group */
    private static final int PANOSE = 0, FNAME = -1, FALT = -2;

// INSTANCE FIELDS
    private RTFFont currentFont = null;
    /**
     * Holds the FontTable being built; processFontTable returns this table.
     */
    private EncodingProcessor encProcessor;

// CONSTRUCTORS
   /**
    Constructs font table processor obtaining its kind, encoding
    registry and font table capacity from parser properties
    <code>fonttable.kind</code>, <code>encoding.registry</code>
    and <code>fonttable.capacity</code>.

    @param parser parser this processor is created for
    */
    public FontTableProcessor(RTFParser parser) {
        super(parser);
        init(intProperty("fonttable.kind"),
             (InputEncodingRegistry)property("encoding.registry"),
             intProperty("fonttable.capacity", 30));
    }

   /**
    Constructs font table processor with specified kind, encoding
    registry and capacity of font table.

    @param parser parser this processor is created for
    @param kind kind of the processor
    @param registry registry with input encoding converters
    @param initialCapacity initial capacity of underlying font table
    */
    public FontTableProcessor(
        RTFParser parser,
        int kind,
        InputEncodingRegistry registry,
        int initialCapacity) {

        super(parser);
        init(kind, registry, initialCapacity);
    }

// IMPLEMENTATION
    private void init(int kind, InputEncodingRegistry registry, int initialCapacity) {
        ensureSpecialKind(kind);
        registerDestination("fonttbl", kind);
        encProcessor = new EncodingProcessor(parser(), new FontTable(initialCapacity), registry, kind);
    }

// OVERRIDES
   /**
    Creates a font object corresponding to the font defined
    by font table destination. Uses <code>RTFFont</code> constructor supplied with font number
    as an index parameter. Override this method to provide your own font-handling logic.

    @param index index of font defined by currently processing '\f' command
    @return <code>RTFFont</code> object bound initially to font table index `index'
    of unknown family
    */
    protected RTFFont newFont(int index) {
        return new RTFFont(index);
    }

    private static String[] commandNames = null;

    public static String[] commandNames() { return commandNames; }

    protected Object processDestination(RTFDestinationHandler destination) {
        int kind = destination.kind();
        // Only the fonttbl destination itself has a positive kind; panose, fname and falt use 0
        // and below.
        if (kind > 0) {
            return processFontTable(destination);
        }
        // A null currentFont means the destination came before any \f; a warning is issued and the
        // value is dropped.
        try {
            String value = destination.extractPlainText(false);
            if (value != null) {
                switch(kind) {
                 // A malformed classifier is warned about, and the font gets null as its panose.
                 case PANOSE:  currentFont.setPanoseClassifier(extractPanose(value)); break;
                 case FNAME:   currentFont.setNontaggedName(value); break;
                 case FALT:    currentFont.setAltName(value); break;
                }

            }
        } catch (NullPointerException ex) {
            encProcessor.warning("Destination '"+destination.name()+"' goes before a font number");
        }
        return null;
    }

    private Object processFontTable(RTFDestinationHandler destination) {

        // Font table words are registered only once fonttbl is entered.
        registerDestinations(new String[]{"panose", "fname", "falt"}, new int[]{PANOSE, FNAME, FALT});
        overlapValues(
            new String[]{ "f", "fcharset", "fprq", "cpg" }, new int[]{F, FCHARSET, FPRQ, CPG}, null
        );
        // The family codes 0..7 reach setFamily through the default branch of processCommand.
        overlapFlags(
            new String[]{ "fnil", "froman", "fswiss", "fmodern", "fscript", "fdecor", "ftech", "fbidi" },
            new int[]{0, 1, 2, 3, 4, 5, 6, 7}
        );

        unusedDestination(destination.name());
        String name;
        while ((name = destination.extractPlainText(true)) != null) setFontName(name);
        // A final font that has no trailing ';' is still stored.
        if (currentFont != null) addFont(); // store last font
        return encProcessor.table;
    }

    private Panose extractPanose(String name) {
        try {
            return new Panose(name);
        } catch (IllegalArgumentException ex) {
            encProcessor.warning("Incorrect panose classifier '"+name+"'");
            return null;
        }
    }

    private void setFontName(String name) {
        // a ';' terminates the current font entry
        int i = name.indexOf(';');
        try {
            if (i == 0) {  // => error in source file, ignore
                return;
            }
            if (i > 0) {
                name = name.substring(0, i);
            }
            if (currentFont == null) {
                // A name that comes before any \f is only warned about, and nothing is added.
                encProcessor.warning("Font name '"+name+"' goes before font number");
            } else {
                currentFont.setName(name);
            }
        } finally {
            if (i != -1 && currentFont != null) {
                addFont();
            }
        }
    }

    private void addFont() {
        // neither charset nor code page is defined: use the default charset
        if ((currentFont.getCharset() == -1) && (currentFont.getCodePage() == 0)) {
            currentFont.setCharset(1);
        }
        encProcessor.table.addFont(currentFont);
        // After this, fcharset, fprq, cpg and family words before the next \f produce warnings.
        currentFont = null;
    }

    protected boolean processCommand(String name, int code, RTFCommand command) {
        int param = command.parameter();
        try {
            switch(code) {
             // A new \f closes any open font, even when no ';' came before it.
             case F:      if (currentFont != null) addFont();
                          currentFont = newFont(param);                              return false;
             case FCHARSET: currentFont.setCharset(param);                           return false;
             case FPRQ:     currentFont.setPitch(param);                             return false;
             case CPG:      currentFont.setCodePage(param);                          return true;
             default:       currentFont.setFamily(code);                             return false;
            }
        } catch (NullPointerException ex) {
          // Raised when fcharset, fprq, cpg or a family word comes before any \f.
          encProcessor.warning("Command '" + name + "' goes before a font number");
          return false;
        }
    }
}

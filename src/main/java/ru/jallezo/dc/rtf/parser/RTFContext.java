package ru.jallezo.dc.rtf.parser;

import java.io.OutputStream;
import java.util.Stack;

import ru.jallezo.dc.core.Logger;
import ru.jallezo.dc.core.util.Restoreable;
import ru.jallezo.dc.rtf.dom.CellContext;
import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.DocumentContext;
import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.RowContext;
import ru.jallezo.dc.rtf.dom.SectionContext;

/**
 * The current state of RTF parser.
 */
public class RTFContext implements Cloneable {
    // processing of unicode symbols
    int uLength = 1;
    // is continuing of unicode symbol
    boolean uFlag = false;
    // some of the parser components is intended to change the flag
    boolean uLock = false;
    // picture processing
    byte picFlag = 0;
    // skipping of unreconized control words
    boolean skipFlag = true;
    // skip the whole group due to error
    boolean skipEgroup = false;
    // string with name of encoding
    String enc = null;
    // picture storage
    private OutputStream picture = null;

    /**
     * Fresh paragraph and character contexts for new flows come from this factory.
     */
    private RTFContextFactory factory;

    // properties of the current section (and of the document)
    private SectionContext sectContext;
    // properties of the current cell (and of its row)
    private CellContext cellContext;
    // properties of the current paragraph
    private ParagraphContext parContext;
    // current character properties: fonts, language, bold etc...
    private CharacterContext charContext;

    // for Restoreable
    private Stack restorator = null;
    // for RTFToken
    private Stack ender = null;

    private Logger logger = null;
    private boolean separateFlow = false;
    private RTFDestinationHandler destination = null;
    
    /**
     * Creates the context.
     */
    public RTFContext (RTFContextFactory factory) {
        this.factory = factory;
        // The document context is held only through the section context; see documentContext().
        sectContext = factory.createSectionContext(factory.createDocumentContext());
        cellContext = null;
        parContext = factory.createParagraphContext();
        charContext = factory.createCharacterContext();
    }


    /**
     * Changes flag for processing unicode symbols. The flag is not changed
     * while it is locked.
     * @param flag new value of the flag
     * @return previous value of the flag
     */
    public final boolean handleUnicode (boolean flag) {
        // The old value is returned even while the flag is locked, so callers can restore what
        // they saw.
        boolean old = uFlag;
        if (!uLock)
            uFlag = flag;
        return old;
    }

    public final void waitPicture () {
        // A value of 1 marks a picture as awaited. Clones start at 0.
        picFlag = 1;
    }
    
    /**
     * Like the other change methods, this returns the previous value so a caller can put it back
     * later.
     */
    public final OutputStream handlePicture (OutputStream pic) {
        OutputStream old = picture;
        picture = pic;
        return old;
    }

    public final boolean skipUnknownCommands (boolean skip) {
        boolean old = skipFlag;
        skipFlag = skip;
        return old;
    }

    public final Logger changeLogger (Logger logger) {
        Logger old = this.logger;
        this.logger = logger;
        return old;
    }

    public final Logger logger () {
        return logger;
    }

    public final String changeEncoding (String enc) {
        String old = this.enc;
        this.enc = enc;
        return old;
    }


    /**
     * Adds the restoreable to the current context. The RTF parser command
     * uses this method to return back some data defined by extending of 
     * the context.
     */
    public final void addRestoreable (Restoreable item) {
        // Created lazily, and clones start without one, so restoreables belong to a single
        // context.
        if (restorator == null)
            restorator = new Stack();

        restorator.push(item);
    }

    /**
     * Adds an RTFToken token to the current context. The RTF parser
     * returns this token on reaching the end of the current group.
     */
    public final void addToken (RTFToken token) {
        // Tokens come back in reverse order: the last one added is returned first at the end of
        // the group.
        if (ender == null)
            ender = new Stack();

        ender.push(token);
    }


    /**
     * Returns whether this context has any RTFTokens defined in this context.
     */
    final boolean hasTokens () {
        return ender != null && !ender.empty();
    }

    /**
     * Returns next token defined in the current context.
     */
    final RTFToken token () {
        // Call this only after hasTokens() returns true. Otherwise it fails on a null or empty
        // stack.
        return (RTFToken)ender.pop();
    }

    /**
     * Changes the current destination.
     * @param destination the new destination
     * @return value of previous destination on the current level.
     */
    final RTFDestinationHandler changeDestination (RTFDestinationHandler destination) {
        RTFDestinationHandler old = this.destination;
        this.destination = destination;
        return old;
    }

    /**
     * Returns the current destination object.
     */
    public final RTFDestinationHandler destination () {
        return destination;
    }

    /**
     * Restore he context up to the state before adding a new level of group.
     */
    final void restore () {
        // Restoreables are undone newest first, and the stack is left empty. Tokens are kept for
        // the parent group.
        if (restorator == null)
            return;
        // do not remove tokens. They will be used on the parent level Group
        while (!restorator.empty())
            ((Restoreable)restorator.pop()).restore();
    }


    public final void sendMessage (int type, String message) {
        if (logger != null)
            logger.sendMessage(type, message);
    }

    
    /**
     * A null command skips the main-flow check. Afterwards ensureMainFlow() throws for this
     * context. The cell context is dropped, and paragraph and character properties start fresh.
     */
    public final void openNewFlow (String command) {
        if (command != null)
            ensureMainFlow(command);
        separateFlow = true;
        cellContext = null;
        parContext = factory.createParagraphContext();
        charContext = factory.createCharacterContext();
    }

    public final boolean inSeparateFlow () {
        return separateFlow;
    }

    public final void ensureMainFlow (String command) {
        if (separateFlow)
            throw new RTFParsingException("The command \\" + command + " must appear in the main flow only!");
    }

    public final RTFContextFactory factory () {
        return factory;
    }

    public final void openNewSection () {
        // A new section starts from a copy of the current section properties.
        sectContext = (SectionContext)sectContext.clone();
    }

    final void importSectionContext (SectionContext context) {
        sectContext = context;
    }

    /**
     * Each row gets a new cell context attached to a new row context.
     */
    public final void openNewTableRow () {
        RowContext row = factory.createRowContext();
        cellContext = factory.createCellContext();
        cellContext.attachRowContext(row);
    }

    // Access to the context objects

    /**
     * Returns the context of the current document.
     */
    public final DocumentContext documentContext () {
        return sectContext.documentContext();
    }

    /**
     * Returns context of the current section.
     */
    public final SectionContext sectionContext () {
        return sectContext;
    }

    /**
     * Returns context of the current row.
     */
    public final RowContext rowContext () {
        // Null outside a table row, and also after openNewFlow().
        return cellContext == null ? null : cellContext.rowContext();
    }

    /**
     * Returns context of the current cell.
     */
    public final CellContext cellContext () {
        return cellContext;
    }

    /**
     * Returns context of the current paragraph.
     */
    public final ParagraphContext paragraphContext () {
        return parContext;
    }

    /**
     * Returns context of the current character properties.
     */
    public final CharacterContext characterContext () {
        return charContext;
    }


    /**
     * Returns a copy of this context with copied character and paragraph
     * contexts and without picture, restoreables and tokens.
     */
    public Object clone () {
        try {
            RTFContext obj = (RTFContext)super.clone();
            obj.picFlag = 0;
            obj.picture = null;
            obj.restorator = null;
            obj.ender = null;
            obj.skipEgroup = false;
            obj.charContext = (CharacterContext)charContext.clone();
            obj.parContext = (ParagraphContext)parContext.clone();
            // The paragraph level is set explicitly on the clone instead of being left to clone().
            obj.parContext.setLevel(parContext.getLevel());
            return obj;
        } catch (CloneNotSupportedException e) {
            // Not reached, because this class implements Cloneable.
            return null;
        }
    }

}

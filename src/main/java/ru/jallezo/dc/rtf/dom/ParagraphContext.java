package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.objects.Border;
import ru.jallezo.dc.rtf.dom.objects.BorderSet;
import ru.jallezo.dc.rtf.dom.objects.HorizontalAlignment;
import ru.jallezo.dc.rtf.dom.objects.Indentation;
import ru.jallezo.dc.rtf.dom.objects.Pagination;
import ru.jallezo.dc.rtf.dom.objects.ParagraphSpacing;
import ru.jallezo.dc.rtf.dom.objects.Position;
import ru.jallezo.dc.rtf.dom.objects.Tab;
import ru.jallezo.dc.rtf.dom.objects.TabSet;

/**
 * Contains all possible paragraph properties.
 */

public  class ParagraphContext extends ShadingContext {
    /**
     * 0 means no outline level is assigned.
     */
    private short level = 0;
    /**
     * exportTo omits the style index only when it equals 222; the default 0 is exported.
     */
    private short style  = 0;
    private byte align   = 0;

    private BorderSet borders   = null;
    private Indentation indents = null;
    private Pagination pagination = null;
    private ParagraphSpacing spacing = null;
    private Position position      = null;

    private TabSet tabs    = null;
    private TabSet barTabs = null;

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Methods                             //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    /**
     * Sets paragraph alignment.
     */
    public final void setAlignment         (int value)    { align = (byte) value; }
    /**
     * Retrieves paragraph alignment.
     */
    public final int getAlignment          ()             { return align; }

    /**
     * Sets paragraph style index.
     */
    public final void setStyle             (int value)    { style = (short) value; }
    /**
     * Returns paragraph style index.
     */
    public final int getStyle              ()             { return style; }

    /**
     * Requests creation of object describing paragraph position
     * according to surrounding frame if such object is absent.
     * Method returns the object for further setting.
     */
    public final Position definePosition   () {
        // Created on first request; later calls return the same object, so settings accumulate.
        if (position == null) position = new Position();
        return position;
    }

    /**
     * Returns paragraph absolute position or <code>null</code> if
     * object is absent.
     */
    public final Position position         ()             { return position; }

    /**
     * Provides algorithmic interface designed for creating
     * paragraph borders. Creates object and returns it
     * for further setting if such object is absent.
     */
    public final Border defineBorder  (int index) {
        // Created lazily with capacity 7 and kept across calls.
        if (borders == null) borders = new BorderSet(7);
        return borders.defineBorder(index);
    }

    /**
     * Provides algorithmic interface designed for working
     * with pragraph borders if any.
     */
    public final BorderSet borders      () { return borders; }

    /**
     * Provides algorithmic interface designed for setting
     * paragraph indentations. Creates object and sets proper field if
     * object does not exist.
     */
    public final void defineIndent (int type, int value) {
        // Created on first use; later calls update the same object.
        if (indents == null) indents = new Indentation();
        indents.set(type,value);
    }

    /**
     * Provides algorithmic interface designed
     * for retrieving paragraph indentations if any.
     */
    public final Indentation indentation   ()            { return indents; }

    /**
     * Provides algorithmic interface designed
     * for definition of pagination options.
     */
    public final void definePagination  (int type, boolean value) {
        if (pagination == null) pagination = new Pagination();
        pagination.set(type,value);
    }

    /**
     * Returns pagination options if set.
     */
    public final Pagination pagination()             { return pagination; }

    /**
     * Provides algorithmic interface designed
     * for definition of paragraph spacings.
     */
    public final void defineSpacing     (int type, int value) {
        // Shared with defineSpacingType, so whichever is called first creates the object.
        if (spacing == null) spacing = new ParagraphSpacing();
        spacing.setSpacing(type,value);
    }

    /**
     * Provides algorithmic interface for setting type of
     * exact or at-least spacings.
     */
    public final void defineSpacingType (int type, boolean absolute) {
        if (spacing == null) spacing = new ParagraphSpacing();
        spacing.setSpacingType(type,absolute);
    }

    /**
     * Provides algorthmic interface for retrieving spacings if any.
     */
    public final ParagraphSpacing spacing ()        { return spacing; }

    /**
     * Adds tab to the tabs set.
     * Creates tabset if it does not exist,
     * otherwise adds tab to existing.
     */
    public final void addTab            (Tab tab) {
        // kind -1 marks a bar tab
        if (tab.getKind() != Tab.BAR) {
            // Regular tabs start with room for 8, bar tabs with room for 4; each set is created on
            // its first tab.
            if (tabs == null) tabs = new TabSet(8);
            tabs.addTab(tab);
        }
        else {
            if (barTabs == null) barTabs = new TabSet(4);
            barTabs.addTab(tab);
        }
    }

    /**
     * Returns defined tabs.
     */
    public final TabSet tabs            ()            { return tabs; }

    /**
     * Returns bar tabs.
     */
    public final TabSet barTabs         ()            { return barTabs; }

    /**
     * Sets nesting level of outline level.
     * Setting level to 0 means that no level is assigned.
     */
    public final void setLevel          (int value)   { level = (short) value; }

    /**
     * Retrieves nesting level.
     * Method returns 0 if no level is assigned.
     */
    public final int getLevel          ()             { return level; }

    /**
     * Resets paragraph context.
     */
    public void reset () {
        // Shading state is cleared by the superclass first; every field below returns to its
        // initial value.
        super.reset();
        align = 0;
        style = 0;
        borders    = null;
        indents    = null;
        pagination = null;
        spacing    = null;
        position   = null;
        tabs       = null;
        barTabs    = null;
        level      = 0;
    }

    public Object clone () {
        // Sub-objects that exist are cloned below, so the copy can be changed without touching
        // this context; absent ones stay null.
        ParagraphContext obj = (ParagraphContext) super.clone();
        // The copy never carries the outline level.
        obj.level = 0;
        if (borders != null)    obj.borders    = (BorderSet)         borders.clone();
        if (indents != null)    obj.indents    = (Indentation)       indents.clone();
        if (pagination != null) obj.pagination = (Pagination)        pagination.clone();
        if (spacing != null)    obj.spacing    = (ParagraphSpacing)  spacing.clone();
        if (position != null)   obj.position   = (Position) position.clone();
        if (tabs != null)       obj.tabs       = (TabSet)            tabs.clone();
        if (barTabs != null)    obj.barTabs    = (TabSet)         barTabs.clone();
        return obj;
    }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Interface to external world         //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    public boolean equals(Object obj) {
        // Shading state is compared first; level is not part of equality, matching clone dropping
        // it.
        if (!super.equals(obj)) return false;
        try {
            ParagraphContext fmt = (ParagraphContext) obj;
            return (align == fmt.align) && (style == fmt.style) &&
                Utilities.equal(borders,fmt.borders) &&
                Utilities.equal(indents,fmt.indents) &&
                Utilities.equal(pagination,fmt.pagination) &&
                Utilities.equal(spacing,fmt.spacing) &&
                Utilities.equal(position,fmt.position) &&
                Utilities.equal(tabs,fmt.tabs) &&  Utilities.equal(barTabs,fmt.barTabs);
        }
        catch (RuntimeException ex) {
            // A null or non-ParagraphContext argument fails here and counts as not equal.
            return false;
        }
    }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Overridden                          //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    public void exportTo(Element elem) {
        // From here elem is the new par-context element.
        elem = DOMService.createChildElement(elem,"rtf:par-context");
        String s;
        // Alignment codes 0 to 4 map to names; any other value is exported as "unknown".
        switch(align) {
        case HorizontalAlignment.LEFT:  s = "left"; break;
        case HorizontalAlignment.RIGHT:  s = "right"; break;
        case HorizontalAlignment.CENTER:  s = "center"; break;
        case HorizontalAlignment.JUSTIFY:  s = "justify"; break;
        case HorizontalAlignment.DISTRIBUTE:  s = "distribute"; break;
        default: s = "unknown"; break;
        }
        elem.setAttribute("align",s);
        // 222 is treated as no style index and omitted.
        if (style != 0xDE) elem.setAttribute("style-index",String.valueOf(style));

        // Children are written in a fixed order: position, indents, pagination, spacing, borders,
        // shading, tabs, bar tabs.
        if (position != null) position.exportTo(elem,"rtf:par-position");
        if (indents != null) indents.exportTo(elem);
        if (pagination != null) pagination.exportTo(elem);
        if (spacing != null) spacing.exportTo(elem);
        if (borders != null) borders.exportTo(elem,-1,"rtf:par-borders");
        super.exportTo(elem,"rtf:par-shading");
        if (tabs != null) tabs.exportTo(elem,"rtf:par-tabs");
        if (barTabs != null) barTabs.exportTo(elem,"rtf:par-bartabs");
    }
}

/*
 * Converts a parsed RTF flow, which is a sequence of paragraphs, into XSL-FO elements. In template
 * output it also produces XSLT instructions and fills a separate data document. convert walks the
 * paragraphs through a FlowHandler, builds an fo:block or an fo:list-block for each one, and
 * applies the paragraph formatting once convertParagraph has filled the block. convertParagraph
 * feeds each inline object to convertInline, which emits text, pictures, bookmarks, fields, tabs,
 * breaks, shapes and footnotes, and may switch the current parent block. Tab state lives in a
 * TabInfo on the FlowHandler, while the open hyperlink, the field stack and the list location live
 * on the converter's handler under the current owner, so they survive across paragraphs and calls.
 * Nested flows of text boxes, shape results and footnotes go back to the converter with a flow
 * width set first.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.util.AttributeSet;
import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.Bookmark;
import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.FieldMarker;
import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.Picture;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.dom.RTFParagraph;
import ru.jallezo.dc.rtf.dom.RTFShape;
import ru.jallezo.dc.rtf.dom.ShapeEntry;
import ru.jallezo.dc.rtf.dom.ShapeObject;
import ru.jallezo.dc.rtf.dom.objects.ActiveSymbols;
import ru.jallezo.dc.rtf.dom.objects.Border;
import ru.jallezo.dc.rtf.dom.objects.BorderSet;
import ru.jallezo.dc.rtf.dom.objects.Indentation;
import ru.jallezo.dc.rtf.dom.objects.Layout;
import ru.jallezo.dc.rtf.dom.objects.Pagination;
import ru.jallezo.dc.rtf.dom.objects.ParagraphSpacing;
import ru.jallezo.dc.rtf.dom.objects.RTFColor;
import ru.jallezo.dc.rtf.dom.objects.RTFFont;
import ru.jallezo.dc.rtf.dom.objects.Tab;
import ru.jallezo.dc.rtf2dom.RTFParameters;
import ru.jallezo.dc.rtf_to_xml.util.SubstitutionPool;

/**
 * Footnote, data id, list cycle and sampled-text counters are kept on the instance and only grow,
 * so ids produced by one instance do not repeat.
 */
public class FlowConverter implements RTFParameters {


    private RTF_TO_XMLConverter converter;
    /**
     * Multiplier applied to the font size when a paragraph has no explicit line spacing, read from
     * the connector option line-height-stretch with 1.14 as default.
     */
    private float lineHeightStretch;

    private RTFDocument rtf = null;
    private NSDCContext context;
    private CommonLogger logger;
    /**
     * Measures string widths, post-processes text for its font and maps fonts to font-family
     * substitutions.
     */
    private SubstitutionPool spool = null;
    /**
     * Owner document for every output element: the XSLT root's document in template output, the FO
     * root's otherwise; assigned in convert, so elements can only be created after convert has
     * started.
     */
    private Document template = null;
    /**
     * Data document and its root, used only in template output for extracted texts, document
     * properties and list cycles.
     */
    private Document data = null;
    private Element dataRoot = null;
    private boolean templateOutput = false;
    /**
     * Names of DOCPROPERTY fields already written to the data document; created only when template
     * output and extract-fields are both on, the same condition the DOCPROPERTY branch checks
     * before using it.
     */
    private HashSet fieldNames = null;
    /**
     * Counts texts that passed the extraction test in getTextReference; its parity decides which
     * of them become data.
     */
    private int evalTextCounter = 0;

    /**
     * Drives the random character replacement in getTextReference.
     */
    private Random rnd = new Random();

    private int nextFootnote = 1;
    /**
     * Last id given to an nsdc:text data element; it is pre-incremented, so the first id is 1.
     */
    private int nextDataIndex = 0;
    /**
     * Id of the most recent nsdc:list-cycle; generateListCycle pre-increments it and convert then
     * passes it to fixCycle.
     */
    private int nextListTagNum = 0;


    /**
     * Tab layout state for the paragraph being converted, stored once per convert call on the
     * FlowHandler under tabInfo and read by all tab helpers.
     */
    private class TabInfo {
        /**
         * Current horizontal text position; 0 means start of line, which advanceTextPosition
         * replaces by the first-line plus left indent before adding.
         */
        public int textPosition = 0;
        /**
         * Set when the last tab leader was for a centered tab, so adjustLastCenteredTab may
         * shorten it once the following text has been measured.
         */
        public boolean lastTabIsCentered = false;
        /**
         * Last fo:leader emitted for a tab; the nodes after it are the text that a content-pattern
         * leader takes in.
         */
        public Element lastTab = null;
        /**
         * Number of tabs emitted in the current paragraph; in static tab mode it is also the index
         * of the next tab stop to use.
         */
        public int lastTabStop = 0;
        /**
         * Text position where the last tab ended, or the line start; tab advances are measured
         * from here.
         */
        public int lastTabPosition = 0;
        /**
         * Turned off while a list label is converted and turned back on at the end of
         * convertParagraph.
         */
        public boolean allowTabs = true;
    }

    private class LocationInfo {
        public boolean listLabel = false; // text belongs to a list label
        public boolean listItem = false; // text belongs to a list item body
    }


    /**
     * Open hyperlink shared across paragraphs through the owner parameter currentLink.
     */
    private class HyperlinkInfo {
        /**
         * Placeholder fo:wrapper with a temporary id; the nodes that follow it are wrapped by
         * applyHyperlink.
         */
        public Node marker = null;
        /**
         * fo:basic-link that carries the destination; only shallow clones of it are inserted into
         * the tree.
         */
        public Element prototype = null;
    }

    /**
     * Entry pushed on the field stack for every FIELD object and popped at its END_FIELD, so
     * nested fields are tracked in order.
     */
    private class FieldData {
        public String name = null;
        /**
         * When true, handleAsString drops all text while this field is on top of the stack,
         * because the field branch emitted its own element instead.
         */
        public boolean skipResult = false;
        /**
         * Set for REF fields with \h, so END_FIELD closes the link they opened.
         */
        public boolean hyperLinkRef = false;
    }


    /**
     * Absolutely positioned fo:block-container for a shape, with coordinates taken from the
     * shape's position slots 2, 3, 0 and 1 as left, right, top and bottom.
     */
    private class PositionedArea {
        
        private RTFShape shape;
        private Layout layout;
        private int leftPos;
        private int rightPos;
        private int topPos;
        private int bottomPos;
        private int width;
        private int height;
        private FlowHandler handler;

        
        /**
         * Width and height are the differences of those coordinates; the layout comes from the
         * document context.
         */
        public PositionedArea(RTFShape shape, FlowHandler handler) {
            this.shape = shape;
            this.handler = handler;
            layout = rtf.context().layout();
            leftPos = shape.getPosition(2);
            rightPos = shape.getPosition(3);
            topPos = shape.getPosition(0);
            bottomPos = shape.getPosition(1);
            width = rightPos - leftPos;
            height = bottomPos - topPos;
        }

        
        /**
         * Builds the container under the handler's parent, or under a thin block when the shape is
         * anchored to the paragraph, and returns the inner fo:block that receives the content.
         */
        public Element export() {
            
            Element elem = handler.parent();
            if (relativeParagraph())
                elem = handler.prepareThinBlock();
            
            elem = DOMService.createChildElement(elem, "fo:block-container");
            elem.setAttribute("absolute-position", "absolute");
            elem.setAttribute("left", FOService.pt(calculateLeft()));
            elem.setAttribute("top", FOService.pt(calculateTop()));
            elem.setAttribute("width", FOService.pt(width));
            elem.setAttribute("height", FOService.pt(height));
            // Zero indents keep the start and end indents inherited from enclosing blocks from
            // shifting the content inside the container.
            elem.setAttribute("start-indent", "0pt");
            elem.setAttribute("end-indent", "0pt");
            
            elem = DOMService.createChildElement(elem, "fo:block");
            return elem;
        }

        
        /**
         * Vertical anchor is the paragraph when slot 6 is 0, or when it is 3 and posrelv is 2 or
         * absent.
         */
        private boolean relativeParagraph() {
            if (shape.getPosition(6) == 0)
                return true;
            if (shape.getPosition(6) == 3)
                return shape.getEntry().getInt("posrelv", -1) == 2 || shape.getEntry().getInt("posrelv", -1) == -1;
            return false;
        }

        
        /**
         * Vertical anchor is the page when slot 6 is 1, or when it is 3 and posrelv is 1.
         */
        private boolean yRelativePage() {
            if (shape.getPosition(6) == 1)
                return true;
            if (shape.getPosition(6) == 3)
                return shape.getEntry().getInt("posrelv", -1) == 1;
            return false;
        }

        
        /**
         * Horizontal counterpart of relativeParagraph, using slot 5 and posrelh.
         */
        private boolean relativeColumn() {
            if (shape.getPosition(5) == 0)
                return true;
            if (shape.getPosition(5) == 3)
                return shape.getEntry().getInt("posrelh", -1) == 2 || shape.getEntry().getInt("posrelh", -1) == -1;
            return false;
        }

        
        /**
         * Horizontal counterpart of yRelativePage, using slot 5 and posrelh.
         */
        private boolean xRelativePage() {
            if (shape.getPosition(5) == 1)
                return true;
            if (shape.getPosition(5) == 3)
                return shape.getEntry().getInt("posrelh", -1) == 1;
            return false;
        }

        
        /**
         * An explicit posh alignment wins over coordinates; otherwise a page-relative left
         * coordinate is shifted by layout entry 2, and any other anchor uses the stored value as
         * it is.
         */
        private double calculateLeft() {
            if (shape.getEntry().getInt("posh", -1) != -1)
                return calculateHorizontalAlignment();
            
            if (xRelativePage())
                return shape.getPosition(2) - layout.get(2);
            
            return shape.getPosition(2);
        }

        
        /**
         * Maps posh against the posrelh frame. For the page frame, layout entry 0 is the span and
         * layout entry 2 is subtracted; for example, entry 0 = 12240, width 2000, entry 2 = 1800
         * and CENTER give (12240 - 2000) / 2 - 1800 = 3320.
         */
        private double calculateHorizontalAlignment() {
           
            final int LEFT = 1;
            final int CENTER = 2;
            final int RIGHT = 3;
            final int INSIDE = 4;
            final int OUTSIDE = 5;
            final int MARGIN = 0;
            final int PAGE = 1;
            final int COLUMN = 2;
            final int CHARACTER = 3;

            int alignment = shape.getEntry().getInt("posh", -1);
            int frame = shape.getEntry().getInt("posrelh", -1);
            
            if (frame == -1) // use default value of 'column'
                frame = COLUMN;

            if (frame == PAGE) {
                if (alignment == LEFT || alignment == INSIDE)
                    return -layout.get(2);
                if (alignment == CENTER)
                    return (layout.get(0) - width) / 2.0 - layout.get(2);
                if (alignment == RIGHT || alignment == OUTSIDE)
                    return (layout.get(0) - width) - layout.get(2);
            } else {
                // Any frame other than page, including margin and character, is measured against
                // flow.width; for example, flow.width 9000, width 2000 and RIGHT give 7000.
                if (alignment == LEFT || alignment == INSIDE)
                    return 0;
                if (alignment == CENTER)
                    return (handler.getInt("flow.width", 0) - width) / 2.0;
                if (alignment == RIGHT || alignment == OUTSIDE)
                    return handler.getInt("flow.width", 0) - width;
            }
            // Unknown alignment values fall back to 0.
            return 0;
        }

        
        /**
         * Same rule as calculateLeft, using posv, the vertical page check and layout entry 4.
         */
        private double calculateTop() {
            if (shape.getEntry().getInt("posv", -1) != -1)
                return calculateVerticalAlignment();
            
            if (yRelativePage())
                return shape.getPosition(0) - layout.get(4);
            
            return shape.getPosition(0);
        }

        
        /**
         * Vertical counterpart of calculateHorizontalAlignment; for the page frame, layout entries
         * 1 and 4 play the roles of entries 0 and 2.
         */
        private double calculateVerticalAlignment() {
            final int TOP = 1;
            final int CENTER = 2;
            final int BOTTOM = 3;
            final int INSIDE = 4;
            final int OUTSIDE = 5;
            final int MARGIN = 0;
            final int PAGE = 1;
            final int PARAGRAPH = 2;
            final int LINE = 3;

            int alignment = shape.getEntry().getInt("posv", -1);
            int frame = shape.getEntry().getInt("posrelv", -1);
            // use default value of 'paragraph'
            if (frame == -1)
                frame = PARAGRAPH;
            
            if (frame == PAGE) {
                if (alignment == TOP || alignment == INSIDE)
                    return -layout.get(4);
                if (alignment == CENTER)
                    return (layout.get(1) - height) / 2.0 - layout.get(4);
                if (alignment == BOTTOM || alignment == OUTSIDE)
                    return (layout.get(1) - height) - layout.get(4);
            } else {
                // Other frames place TOP at 0; CENTER and BOTTOM use layout entry 1 minus entries
                // 4 and 5 as the available height, for example 15840 - 1440 - 1440 - 1000 = 11960
                // for BOTTOM and 5980 for CENTER.
                if (alignment == TOP || alignment == INSIDE)
                    return 0;
                if (alignment == CENTER)
                    return (layout.get(1) - layout.get(4) - layout.get(5) - height) / 2.0;
                if (alignment == BOTTOM || alignment == OUTSIDE)
                    return (layout.get(1) - layout.get(4) - layout.get(5) - height);
            }
            return 0;
        }

    }


    /**
     * Pulls collaborators and options from the converter once; template, data and dataRoot are
     * only set later, in convert.
     */
    public FlowConverter(RTF_TO_XMLConverter converter) {
        this.converter = converter;
        context = converter.context();
        lineHeightStretch = converter.connectors().getFloat("", "line-height-stretch", 1.14f);
        rtf = converter.handler().document();
        spool = converter.pool();
        logger = converter.logger();
        templateOutput = converter.templateOutput();
        // fieldNames is created only here, so DOCPROPERTY extraction depends on this same
        // condition holding.
        if (templateOutput && context.isTrue("extract-fields"))
            fieldNames = new HashSet();
    }


    // to implement the new "track-changes" option:
    private boolean isDeleted(RTFParagraph para) {
        // Returns true only when every content object carries character-shape bit 0x4000, the bit
        // handleAsString treats as deleted. A null paragraph gives false, a paragraph with no
        // content objects gives true, and an object without a context ends the scan with false.
        if (para == null)
            return false;
       
        List inlines = para.content();
        Iterator i = inlines.iterator();
        boolean result = true;
        while (i.hasNext()) {
            RTFObject inline = (RTFObject)i.next();
            CharacterContext ctx = inline.context();
            if (ctx == null || (ctx.characterShape() & 0x4000) == 0) {
                result = false;
                break;
            }       
        }
        return result;
    }


    /**
     * Converts each paragraph of the flow into parent, in order. Each paragraph's inlines are
     * converted first and its formatting attributes are applied afterwards, because
     * handler.context() is re-read after the inlines have been processed.
     */
    public void convert(RTFFlow flow, Element parent) {
     
        // location and fieldStack are created once per owner on the converter's handler, so later
        // calls for the same owner reuse the same objects.
        Object owner = converter.owner();
        LocationInfo location = (LocationInfo)converter.handler().getParameter(owner, "location");
        if (location == null) {
            location = new LocationInfo();
            converter.handler().setParameter(owner, "location", location);
        }

        Object fieldStack = converter.handler().getParameter(owner, "fieldStack");
        if (fieldStack == null)
            converter.handler().setParameter(owner, "fieldStack", new Stack());

        // template is the owner document of the XSLT root in template output, else of the FO root;
        // every element created in this class comes from it.
        if (templateOutput) {
            template = converter.xslRoot().getOwnerDocument();
            dataRoot = converter.dataRoot();
            data = dataRoot.getOwnerDocument();
        } else
            template = converter.foRoot().getOwnerDocument();

        // A fresh TabInfo is made for each call; convertParagraph resets its tab fields for each
        // paragraph.
        FlowHandler handler = new FlowHandler(converter, flow, parent);
        
        TabInfo ti = new TabInfo();
        handler.setParameter("tabInfo", ti);

        while (handler.hasMoreParagraphs()) {
            RTFParagraph para = handler.nextParagraph();
           
            // to support "track-changes" option:
            if (!context.getOption("track-changes").equals("true") && isDeleted(para)) 
                continue;
            
            // Line height is the absolute paragraph line spacing, or else the last content
            // object's font size times lineHeightStretch times 10; for example, size 24 with 1.14
            // gives round(273.6) = 274.
            ParagraphContext ctx = handler.context();
            int lh = 0;
            if (ctx.spacing() != null)
                lh = Math.abs(ctx.spacing().getSpacing(ParagraphSpacing.LINE));
            if (lh == 0)
                lh = Math.round(getTrueFontSize(para) * lineHeightStretch * 10);

            // cell.height is consumed by the first paragraph that sees it; a negative value
            // becomes inline.height, which updateAsInline uses as an exact line height and which
            // is removed after this paragraph.
            int cellHeight = handler.getInt("cell.height", 0);
            if (cellHeight != 0) {
                handler.removeParameter("cell.height");
                if (cellHeight < 0)
                    handler.setInt("inline.height", -cellHeight);
            }

            Element block = null;
            Element labelBlock = null;
            Element bodyBlock = null;

            // Location flags are reset for each paragraph; getTextReference reads them to mark
            // extracted texts as list label or list item.
            location.listItem = false;
            location.listLabel = false;

            // Plain paragraph: one fo:block, with tab counting restarted at 0 so that the first
            // advance starts at the indents.
            if (para.label() == null) {
                
                block = template.createElement("fo:block");
                ti.textPosition = 0;
                convertParagraph(para.content(), block, handler);
                ctx = handler.context(); // update context
                
                parent.appendChild(block);
            } else {
             
                // List paragraph: fo:list-block > fo:list-item > label and body, each holding one
                // fo:block; the label start-indent is the first-line plus left indent and the body
                // start-indent is the left indent.
                boolean atCycle = atListCycle(para);

                Element itemLabel = template.createElement("fo:list-item-label");
                itemLabel.setAttribute("end-indent", "0pt");
                Element itemBody = template.createElement("fo:list-item-body");
                
                if (ctx.indentation() != null) {
                    FOService.setTwipsAttribute(itemLabel, "start-indent", ctx.indentation().get(Indentation.FIRST) + ctx.indentation().get(Indentation.LEFT));
                    FOService.setTwipsAttribute(itemBody, "start-indent", ctx.indentation().get(Indentation.LEFT));
                }
                
                // build the list block
                Element lb = template.createElement("fo:list-block");
                block = template.createElement("fo:list-item");
                block.appendChild(itemLabel);
                block.appendChild(itemBody);
                
                lb.appendChild(block);

                labelBlock = template.createElement("fo:block");
                bodyBlock = template.createElement("fo:block");

                // At a list cycle, template mode is switched on for the whole item, and the
                // previous mode is restored after the cycle has been generated.
                boolean beforeTemplate = false;
                if (atCycle)
                    beforeTemplate = converter.changeInTemplateMode(true);

                ti.allowTabs = false; // no Tabs processing in list labels
                ti.textPosition = 0; // we start counting tab positions at 0, not at indent
                
                location.listLabel = true;
                convertParagraph(para.label(), labelBlock, handler);
                ctx = handler.context(); // update paragraph context
                // The body starts at the first tab stop past the end of the label; for example,
                // left 720, first-line -360, label width 200 and no stops with tab width 720 give
                // 560, then tab 720, so the body text-indent is 720 - 720 = 0.
                ti.textPosition = getNearestTab(ti.textPosition, handler).getPosition();

                if (ctx.indentation() != null) {
                    FOService.setTwipsAttribute(bodyBlock, "text-indent", ti.textPosition - ctx.indentation().get(Indentation.LEFT));
                }

                itemLabel.appendChild(labelBlock);
                itemBody.appendChild(bodyBlock);
                
                location.listLabel = false;
                location.listItem = true;
                convertParagraph(para.content(), bodyBlock, handler);
                
                // Outside tables, a list item whose body holds only the empty-line leader from
                // convertParagraph is not added to the output.
                boolean to_del = false;
                NodeList blockChilds = bodyBlock.getChildNodes();
                if (blockChilds.getLength() == 1) {
                    if (blockChilds.item(0).getNodeName().equals("fo:leader")) {
                        if (handler.getInt("table.level", 0) == 0)
                            to_del = true;
                    }
                }
                
                ctx = handler.context(); // update paragraph context
                location.listItem = false;
                
                if (!to_del)
                    parent.appendChild(lb);

                // generateListCycle expects the list block just appended to be parent's last
                // child; fixCycle then wraps it in an xsl:if that tests the single cycle id.
                if (atCycle) {
                    generateListCycle(parent, para, handler);
                    // wrap the generated list cycle into an xsl:if
                    fixCycle((Element)parent.getLastChild(), nextListTagNum, nextListTagNum, "nsdc:list-cycle", "nsdc:item");
                    converter.changeInTemplateMode(beforeTemplate);
                }
            }
            
            // For list paragraphs block is the fo:list-item, so the formatting below lands on the
            // item, not on its inner blocks.
            if (!converter.connectors().isTrue("", "white-space-collapse"))
                block.setAttribute("white-space-collapse", "false");

            if (ctx.borders() != null)
                setBorders(block, ctx.borders());

            if (ctx.shading() != null)
                block.setAttribute("background-color", ctx.shading().mixedColor().toString());

            // Keep settings map to FO keep properties, and widow/orphan control uses a fixed count
            // of 2 lines.
            Pagination pg = ctx.pagination();
            if (pg != null) {
                if (pg.has(Pagination.KEEP_TOGETHER))
                    FOService.keepTogether(block);
                if (pg.has(Pagination.KEEP_WITH_NEXT))
                    FOService.keepWithNext(block);
                if (pg.has(Pagination.WIDOW_ORPHAN)) {
                    block.setAttribute("widows", "2");
                    block.setAttribute("orphans", "2");
                }
            }

            ParagraphSpacing ps = ctx.spacing();
            if (ps != null) {
                FOService.setTwipsAttribute(block, "space-before", ps.getSpacing(ParagraphSpacing.BEFORE));
                FOService.setTwipsAttribute(block, "space-after", ps.getSpacing(ParagraphSpacing.AFTER));
            }

            // For lists only justification is passed on, and only to the body block; label and
            // body both get the line height, and their indents were already set above.
            String align = FOService.prepareTextAlignment(ctx.getAlignment());
          
            if (para.label() != null) {
                FOService.setTwipsAttribute(bodyBlock, "line-height", lh);
                FOService.setTwipsAttribute(labelBlock, "line-height", lh);
             
                if (align != null) {
                    if (align.equals("justify"))
                        bodyBlock.setAttribute("text-align", align);
                }
            } else {
                FOService.setTwipsAttribute(block, "line-height", lh);

                Indentation idt = ctx.indentation();
                if (idt != null) {
                    FOService.setTwipsAttribute(block, "text-indent", idt.get(Indentation.FIRST));
                    FOService.setTwipsAttribute(block, "start-indent", idt.get(Indentation.LEFT));
                    FOService.setTwipsAttribute(block, "end-indent", idt.get(Indentation.RIGHT));
                }
                if (align != null)
                    block.setAttribute("text-align", align);
            }
            // inline.height applies to one paragraph only.
            handler.removeParameter("inline.height");
        }
        // Clears the handler parameters, including tabInfo, when the flow is done.
        handler.removeParameters();
    }


    /**
     * Converts one inline list into oldParent. The parent returned by each convertInline call
     * becomes the target for the next one, so a page or column break can redirect later content
     * into a new block.
     */
    private void convertParagraph(List inlines, Element oldParent, FlowHandler handler) {
        
        TabInfo ti = (TabInfo)handler.getParameter("tabInfo");
        Element parent = oldParent; // default

        // Tab state is per paragraph; textPosition is set by the caller before this call.
        ti.lastTabStop = 0;
        ti.lastTab = null;
        ti.lastTabPosition = 0;

        // find hyperlink to be applied to the new text
        HyperlinkInfo currentLink = (HyperlinkInfo)converter.handler().getParameter(converter.owner(), "currentLink");
        // An open hyperlink continues into this paragraph: its marker moves to the start of the
        // new block, so applyHyperlink wraps the new text.
        if (!converter.inTemplate() && currentLink != null) {
            // move the marker element from the old paragraph to the new one
            currentLink.marker.getParentNode().removeChild(currentLink.marker);
            parent.appendChild(currentLink.marker);
        }

        ListIterator i = inlines.listIterator();
        while (i.hasNext()) {
            parent = convertInline((RTFObject)i.next(), i, parent, handler);
        }
        
        // The centered-tab correction and the link wrapping must run after all inlines, because
        // both act on what follows the last tab or the marker.
        adjustLastCenteredTab(handler);
        applyHyperlink(parent);
        ti.allowTabs = true;
        // An empty block gets an fo:leader so it still has content.
        if (!parent.hasChildNodes())
            parent.appendChild(getEmptyLine());
    }

    
    /*
     * Checks whether the given text box may be represented as an fo:block-container element.
     */
    private boolean supportedTextboxPosition(RTFShape shape) {
        // Returns true exactly when both anchor tests of PositionedArea, relativeColumn and
        // relativeParagraph, would hold: slot 5 is 0, or 3 with posrelh 2 or unset, and likewise
        // for slot 6 with posrelv.
        ShapeEntry entry = shape.getEntry();
        if (shape.getPosition(5) != 0 && shape.getPosition(5) != 3)
            return false;
        if (shape.getPosition(5) == 3 &&
            entry.getInt("posrelh", -1) != 2 && entry.getInt("posrelh", -1) != -1)
            return false;
        if (shape.getPosition(6) != 0 && shape.getPosition(6) != 3)
            return false;
        if (shape.getPosition(6) == 3 &&
            entry.getInt("posrelv", -1) != 2 && entry.getInt("posrelv", -1) != -1)
            return false;
        return true;
    }


    /**
     * Emits output for one inline object into oldParent and returns the parent for the next
     * object, which differs only after a page or column break. Field branches peek at the
     * following object through the list iterator without moving it.
     */
    private Element convertInline(RTFObject obj, ListIterator objects, Element oldParent, FlowHandler handler) {
       
        CharacterContext ctx = obj.context();

        Object owner = converter.owner(); 
       
        // fieldStack and currentLink are shared per owner; the local currentLink is a copy, so
        // only setParameter and removeParameter change the shared value.
        Stack fieldStack = (Stack)converter.handler().getParameter(owner, "fieldStack"); 
        HyperlinkInfo currentLink = (HyperlinkInfo)converter.handler().getParameter(owner, "currentLink");
      
        TabInfo ti = (TabInfo)handler.getParameter("tabInfo");
       
        Element parent = oldParent;

        switch (obj.kind()) {
            
            case RTFObject.PICTURE:
                // inline picture
                {
                    
                    Picture pct = (Picture)obj.object();
                    Element exg = template.createElement("fo:external-graphic");
                    
                    // file: URLs are turned into plain paths; other URLs go into src unchanged.
                    String name = pct.getURL().toString();
                    if (name.startsWith("file:"))
                    	name = IOService.removeFileProtocol(name);
                    exg.setAttribute("src", "url('" + name + "')");
                    // Picture sizes from calculateWidth and calculateHeight are divided by 2000
                    // and written as points; width and height copy them, and non-uniform scaling
                    // stretches the image to that box.
                    exg.setAttribute("content-width", "" + (pct.calculateWidth() / 2000.0) + "pt");
                    exg.setAttribute("content-height", "" + (pct.calculateHeight() / 2000.0) + "pt");
                    exg.setAttribute("width", exg.getAttribute("content-width"));
                    exg.setAttribute("height", exg.getAttribute("content-height"));
                    exg.setAttribute("scaling", "non-uniform");
                    parent.appendChild(exg);
                }
                break;
 
            case RTFObject.STRING:
                handleAsString(obj.text(), ctx, parent, handler);
                break;
 
            case RTFObject.BOOKMARK:
                {
                    Bookmark bkmk = (Bookmark)obj.object();
                    // Only start bookmarks produce output: an fo:inline with the bookmark name as
                    // id, holding a zero-length leader so the inline is not empty. PAGEREF, REF
                    // and HYPERLINK \l refer to these ids, and hasInlineChildren treats exactly
                    // this pattern as no content.
                    if (!bkmk.isStartBookmark())
                        break;
                    Element bmkinline = template.createElement("fo:inline");
                    Element emptyLeader = template.createElement("fo:leader");
                    emptyLeader.setAttribute("leader-length", "0%");
                    bmkinline.appendChild(emptyLeader);
                    bmkinline.setAttribute("id", bkmk.getName()); 
                  
                    parent.appendChild(bmkinline);
                }
                break;
 
            case RTFObject.FIELD:
                {
                    FieldMarker fm = (FieldMarker)obj.special();
                    // The instruction is the joined text of the field's instruction strings; its
                    // first token is the field name, or the empty string when there are no tokens.
                    String ins = getInstructionString(fm).trim();
                    StringTokenizer st = new StringTokenizer(ins);
                    String field = "";
                    boolean passedFormat = false;
                    try {
                        field = st.nextToken();
                    } catch (Exception ex) {
                        // empty instruction
                    }
                    // Every field pushes an entry, even unknown names, which keep skipResult false
                    // so their result text is output; END_FIELD pops it.
                    FieldData fld = new FieldData();
                    fieldStack.push(fld);
                    fld.name = field;
                    if (field.equals("HYPERLINK")) {
                        fld.skipResult = false;
                        // A hyperlink inside an open link is ignored; break leaves the whole
                        // switch, so the later name checks are skipped as well.
                        if (currentLink != null)
                            break;
                        
                        String dest = null;
                        boolean internal = false;
                        String tk;
                        // Token scan: \l makes the link internal, \* stops the scan, and the last
                        // token without a leading backslash is the destination.
                        while (st.hasMoreTokens()) {
                            tk = st.nextToken();
                            if (!passedFormat) {
                                if (tk.equals("\\l"))
                                    internal = true;
                                if (tk.equals("\\*"))
                                    passedFormat = true;
                                if (!tk.startsWith("\\"))
                                    dest = tk;
                            }
                        }
                        currentLink = new HyperlinkInfo();
                        converter.handler().setParameter(owner, "currentLink", currentLink);
                        currentLink.prototype = template.createElement("fo:basic-link");
                        currentLink.marker = template.createElement("fo:wrapper");
                        ((Element)currentLink.marker).setAttribute("id", "temporary-hyperlink-start-marker");
                        // The marker sits where the link text will start; applyHyperlink later
                        // moves the following nodes into a clone of the prototype.
                        parent.appendChild(currentLink.marker);
                        // A quoted destination loses its first and last characters, so "page.html"
                        // becomes page.html.
                        if (dest.startsWith("\""))
                            dest = dest.substring(1, dest.length() - 1);
                        if (internal)
                            currentLink.prototype.setAttribute("internal-destination", dest);
                        else currentLink.prototype.setAttribute("external-destination", dest);
                    }
                    // REF opens a link only with \h, and always to an internal destination;
                    // without \h its result text is output unchanged.
                    if (field.equals("REF")) {
                        fld.skipResult = false;
                        
                        if (currentLink != null)
                            break;

                        String dest = null;
                        boolean hyperlink = false;
                        while (st.hasMoreTokens()) {
                        	String tk = st.nextToken();
                            if (!passedFormat) {
                                if (tk.equals("\\h"))
                                    hyperlink = true;
                                if (tk.equals("\\*"))
                                	passedFormat = true;
                                if (!tk.startsWith("\\"))
                                    dest = tk;
                            }
                        }
                        if (hyperlink) {
                        	fld.hyperLinkRef = true;
                            currentLink = new HyperlinkInfo();
                            converter.handler().setParameter(owner, "currentLink", currentLink);
                            currentLink.prototype = template.createElement("fo:basic-link");
                            currentLink.marker = template.createElement("fo:wrapper");
                            ((Element)currentLink.marker).setAttribute("id", "temporary-hyperlink-start-marker");
                            parent.appendChild(currentLink.marker);
                            if (dest.startsWith("\""))
                                dest = dest.substring(1, dest.length() - 1);
                            currentLink.prototype.setAttribute("internal-destination", dest);
                        }
                    }
                    // SYMBOL emits its own inline and suppresses the field result; the first token
                    // is the character code, with 63 used when it is not a number.
                    if (field.equals("SYMBOL")) {
                        fld.skipResult = true;
                        int code = -1;
                        String font = "Symbol";
                        while (st.hasMoreTokens()) {
                            String tk = st.nextToken();
                            if (code == -1) {
                                try {
                                    code = Integer.parseInt(tk);
                                } catch (Exception ex) {
                                    code = 63; // '?'
                                }
                                continue;
                            }
                            if (tk.equals("\\f"))
                                font = st.nextToken();
                        }
                        Element inline = template.createElement("fo:inline");
                       
                        // The formatting comes from the object after the field, which nextContext
                        // reads without advancing the iterator.
                        ctx = nextContext(objects);
                        updateAsInline(inline, ctx, parent, handler);
                       
                        String symbolText =
                        	spool.postprocess(String.valueOf((char)code),
                        			ctx.getFont(), ctx.characterShape());
                        
                        inline.appendChild(template.createTextNode(symbolText));
                        parent.appendChild(inline);
                    }
                    // PAGEREF becomes a page-number citation of the bookmark id, wrapped in an
                    // internal fo:basic-link when \h is present; its token scan follows the same
                    // rules as HYPERLINK.
                    if (field.equals("PAGEREF")) {
                        fld.skipResult = true;
                        boolean asLink = false;
                        String tk;
                        String bkmkName = null;

                        while (st.hasMoreTokens()) {
                        	tk = st.nextToken();
                            if (!passedFormat) {
                                if (tk.equals("\\h"))
                                    asLink = true;
                                if (tk.equals("\\*"))
                                	passedFormat = true;
                                if (!tk.startsWith("\\"))
                                    bkmkName = tk;
                            }
                        }
                        
                        Element pnum = template.createElement("fo:page-number-citation");
                        updateAsInline(pnum, nextContext(objects), parent, handler);
                        pnum.setAttribute("ref-id", bkmkName);
                        if (asLink) {
                            Element lnk = template.createElement("fo:basic-link");
                            lnk.setAttribute("internal-destination", bkmkName);
                            lnk.appendChild(pnum);
                            parent.appendChild(lnk);
                        } else parent.appendChild(pnum);
                    }
                    if (field.equals("PAGE")) {
                        fld.skipResult = true;
                        Element pg = template.createElement("fo:page-number");
                        updateAsInline(pg, nextContext(objects), parent, handler);
                        parent.appendChild(pg);
                    }
                    // NUMPAGES cites the label that the layout converter places on the last page.
                    if (field.equals("NUMPAGES")) {
                        fld.skipResult = true;
                        // refers to the label of the last page
                        Element numPages = template.createElement("fo:page-number-citation");
                        numPages.setAttribute("ref-id", converter.layoutConverter().lastPageLabel());
                        updateAsInline(numPages, nextContext(objects), parent, handler);
                        parent.appendChild(numPages);
                    }
                    // In template output with extract-fields, DOCPROPERTY values move into the
                    // data document: the first occurrence of a name writes an nsdc:field holding
                    // the next object's text, or the name itself, and each occurrence emits an
                    // xsl:value-of that selects that field by name.
                    if (field.equals("DOCPROPERTY") && templateOutput && context.isTrue("extract-fields")) {
                    	fld.skipResult = true;
                        String tagName = extractPropertyName(ins, "DOCPROPERTY");
                        if (!fieldNames.contains(tagName)) {
                            Element docPropText = data.createElement("nsdc:field");
                            dataRoot.appendChild(docPropText);
                            docPropText.setAttribute(getAttrName("name"), tagName);
                            String value = nextString(objects);
                            if (value == null)
                                value = tagName;
                            DOMService.appendString(docPropText, value);
                            fieldNames.add(tagName);
                        }
                        Element valueOf = template.createElement("xsl:value-of");
                        valueOf.setAttribute("select",
                            "/" + dataRoot.getNodeName() + "/nsdc:field[@" + getAttrName("name") + "=\"" + tagName + "\"]");
                        Element inline = template.createElement("fo:inline");
                        updateAsInline(inline, nextContext(objects), parent, handler);
                        parent.appendChild(inline);
                        inline.appendChild(valueOf);
                    }
                }
                break;
 
            case RTFObject.END_FIELD:
                {
                	// Pops the matching field entry; for a HYPERLINK, or a REF with \h, while a
                	// link is open, the text after the marker is wrapped, the marker is removed
                	// and the link is cleared.
                	FieldData fd = (FieldData)fieldStack.pop();
                    if ((fd.name.equals("HYPERLINK") || fd.hyperLinkRef) && currentLink != null) {
                        applyHyperlink(parent);
                        currentLink.marker.getParentNode().removeChild(currentLink.marker);
                        converter.handler().removeParameter(owner, "currentLink");
                        currentLink = null;
                    }
                }
                break;

            case RTFObject.ACTIVE:
                switch (obj.symbol()) {

                    case ActiveSymbols.PAGE_BREAK:
                    	{
                    		// getBlockForBreak either returns a new block, which then receives the
                    		// following content, or an existing list block or current block that
                    		// only gets the break attribute.
                    		Element tmpEl = getBlockForBreak(parent);
                    		if (tmpEl.getNodeName().equals("fo:block"))                	
                    			parent = tmpEl;
                    		tmpEl.setAttribute("break-before", "page");
                    		}                
                        break;

                    case ActiveSymbols.COLUMN_BREAK:
                    	{
                    		Element tmpEl = getBlockForBreak(parent);
                    		if (tmpEl.getNodeName().equals("fo:block"))                	
                    			parent = tmpEl;
                    		tmpEl.setAttribute("break-before", "column");
                    		}                
                        break;

                    case ActiveSymbols.TAB:
                        {
                            if (!ti.allowTabs)
                                break; // tabs in list labels are ignored

                            ParagraphContext parCtx = handler.context();
                   
                            // With graphics available, text widths are measured and tab leaders
                            // get computed lengths; otherwise a static approximation from the tab
                            // stops is used.
                            if (spool.graphicsInitialized()) {
                                adjustLastCenteredTab(handler);
                                int newTextPosition = 0;
                                // advanceTextPosition(0) only initialises the position at a line
                                // start, so the nearest tab is looked up from the indented start.
                                advanceTextPosition(0, handler);
                                Tab tab = getNearestTab(ti.textPosition, handler);
                                Element lead = template.createElement("fo:leader");

                                Vector nodes = null;
        
                                // ok, create the leader
                                // first the length of the leader:
                                if (tab.getKind() == Tab.LEFT || tab.getKind() == Tab.CENTER) {
                                    // Left and center tabs: the leader covers the distance from
                                    // the last tab position to the tab stop, and the text
                                    // continues at the stop.
                                    FOService.setTwipsAttribute(lead, "leader-length", getTabAdvance(handler));
                                    newTextPosition = tab.getPosition();

                                    // the nodes after the last tab
                                    nodes = getLastTextNodes(parent, handler);

                                    // No text since the last tab, so a blank leader is enough.
                                    if (nodes.size() == 0) {
                                    	lead.setAttribute("leader-pattern", "space");
            
                                    } else {
                                	    boolean leaderOption = true;
                        	    
                                    	// The connector option leader-content-tab turns content
                                    	// leaders off when its value is false.
                                    	if (converter.connectors().hasParameter("", "leader-content-tab")) {
                                        	String opt = converter.connectors().getParameter("", "leader-content-tab").toString();
                                        	if (opt.equals("false"))
                                        		leaderOption = false;
                                    	}
                        	    
                                    	if (context.isTrue("use-content-tabs") && leaderOption) {
                                            // The text since the last tab moves into the leader,
                                            // which uses it as its pattern over the full tab
                                            // advance, so text and gap together span from the last
                                            // tab to the stop.
                                            for (int i = 0; i < nodes.size(); ++i) {
                                      
                                                Node nd = (Node)nodes.get(i);
                                                if (nd.getParentNode() != null)
                                                    nd.getParentNode().removeChild(nd);
                                                lead.appendChild(nd);
                                            }
                                            lead.setAttribute("leader-pattern", "use-content");
                                            lead.setAttribute("leader-pattern-width", lead.getAttribute("leader-length"));
                                        } else {
                                            // Plain gap from the current text end to the stop: the
                                            // advance minus the text already written; for example,
                                            // lastTabPosition 720, textPosition 1000 and stop 1440
                                            // give 720 - 1000 + 720 = 440.
                                            lead.setAttribute("leader-pattern", "space");
                                            FOService.setTwipsAttribute(lead, "leader-length", getTabAdvance(handler) - ti.textPosition + ti.lastTabPosition);
                                        }
                                    }
                                } else if (tab.getKind() == Tab.RIGHT) {
                                    // Right tabs stretch the leader and justify the last line,
                                    // with last-line-end-indent computed from layout entries 0, 2
                                    // and 3, the right indent and the tab position.
                                    // newTextPosition stays 0 here, so the position is recomputed
                                    // from the line start at the next advance.
                                    lead.setAttribute("leader-length.maximum", "100%");
                                    parent.setAttribute("text-align-last", "justify");
                                    Layout lo = rtf.context().layout();
                                    int right = 0;
                                    if (parCtx.indentation() != null)
                                        right = parCtx.indentation().get(Indentation.RIGHT);
                                    FOService.setTwipsAttribute(parent, "last-line-end-indent",
                                            lo.get(0) - lo.get(2) - lo.get(3) - right - tab.getPosition());
                                }

                                // if rule or underline set, we need to use leader-pattern="rule"
                                if (!lead.hasChildNodes()) {
                                    if (tab.getLeader() == Tab.UNDERLINE || ctx.getUnderlineStyle() != 0)
                                        lead.setAttribute("leader-pattern", "rule");
                                    else if (tab.getLeader() == Tab.DOTS)
                                        lead.setAttribute("leader-pattern", "dots");
                                }
                        
                                // The leader is recorded as lastTab; its following siblings are
                                // the text taken by the next content leader.
                                parent.appendChild(lead);
                                ti.lastTabStop++;
                                ti.textPosition = newTextPosition;
                                ti.lastTabIsCentered = (tab.getKind() == Tab.CENTER);
                                ti.lastTab = lead;
                                ti.lastTabPosition = ti.textPosition;
                            } else {
                                // graphics not available, use static tabulation
                                if (parCtx.tabs() != null && parCtx.tabs().count() > ti.lastTabStop && context.isTrue("use-content-tabs")) {
                                    // adjust the tab width
                                    Node last = parent.getLastChild();
                                    // Static mode: the last fo:inline is moved into a content
                                    // leader as wide as this tab stop minus the previous one, or
                                    // minus the left indent for the first stop; for example, stops
                                    // 1440 and 2880 at lastTabStop 1 give 1440. Any other last
                                    // node gets no tab.
                                    if (canBePlacedInsideLeader(last)) {
                                        Element lead = template.createElement("fo:leader");
                                        parent.insertBefore(lead, last);
                                        parent.removeChild(last);
                                        lead.appendChild(last);
                                        int lng = parCtx.tabs().tab(ti.lastTabStop).getPosition();
                                        if (ti.lastTabStop != 0)
                                            lng -= parCtx.tabs().tab(ti.lastTabStop - 1).getPosition();
                                        else {
                                            Indentation in = parCtx.indentation();
                                            if (in != null)
                                                lng -= in.get(Indentation.LEFT);
                                        }
                                        lead.setAttribute("leader-pattern", "use-content");
                            
                                        FOService.setTwipsAttribute(lead, "leader-length", lng);
                                        FOService.setTwipsAttribute(lead, "leader-pattern-width", lng);
                                        ti.lastTabStop++;
                                    }
                                } else {
                                    // Without usable tab stops or content tabs, a default tab one
                                    // document tab width long is appended.
                                    appendDefaultTab(parent);
                                }
                            }
                        }
                        break;

                    case ActiveSymbols.LINE_BREAK:
                        // line break inside the block
                        {
                            // A newline text node with preserved linefeeds breaks the line; both
                            // positions reset, so the next measurement starts again from the
                            // indents.
                            parent.setAttribute("linefeed-treatment", "preserve");
                            parent.appendChild(template.createTextNode("\n "));

                            ti.textPosition = 0;
                            ti.lastTabPosition = 0;
                        }
                        break;

                    case ActiveSymbols.FOOTNOTE_REFERENCE:
                    	// The footnote reference is output as ordinary text, so it goes through
                    	// the same skip and formatting rules as other text.
                    	handleAsString(getNextFootnoteReference(), ctx, parent, handler);
                        break;

                    case ActiveSymbols.FOOTNOTE_ANCHOR:
                        {
                        	// The footnote rule leader gets the character formatting of this
                        	// object.
                        	Element leader = FOService.prepareFootnoteRule(parent);
                        	updateAsInline(leader, ctx, parent, handler);
                        }
                        break;

                    default:
                        break;
                }
                break;
        
            case RTFObject.SHAPE:
                {
                    RTFShape shape = (RTFShape)obj.object();
                    ShapeEntry entry = shape.getEntry();
                    
                    final int TEXT_BOX = 202; // MSOSPT shape type

                    final int PICTURE_FRAME = 75;

                    // Picture frames, shape type 75, become a positioned container holding the pib
                    // picture only when no-picture-frame is off, slot 7 is 3, the entry is a
                    // ShapeObject with a picture, and no rotation is set.
                    if (!converter.connectors().isTrue("", "no-picture-frame") && entry.getInt("shapeType", -1) == PICTURE_FRAME
                            && shape.getPosition(7) == 3 && entry instanceof ShapeObject
                            && entry.getProperty("pib") != null && entry.getInt("rotation", -1) == -1) {
                        
                        // picture frames are stored in the picture property (pib):
                        PositionedArea area = new PositionedArea(shape, handler);
                        Element elem = area.export();
                        Picture pct = (Picture)entry.getProperty("pib");
                        Element exg = template.createElement("fo:external-graphic");
                        
                        String name = pct.getURL().toString();
                        if (name.startsWith("file:"))
                            name = IOService.removeFileProtocol(name);
                        exg.setAttribute("src", "url('" + name + "')");
                        exg.setAttribute("content-width", "" + (pct.calculateWidth() / 2000.0) + "pt");
                        exg.setAttribute("content-height", "" + (pct.calculateHeight() / 2000.0) + "pt");
                        exg.setAttribute("width", exg.getAttribute("content-width"));
                        exg.setAttribute("height", exg.getAttribute("content-height"));
                        exg.setAttribute("scaling", "non-uniform");
                        elem.appendChild(exg);
                    } else if (entry.getInt("shapeType", -1) == TEXT_BOX && entry instanceof ShapeObject) {
                  
                        // Text boxes use an absolute container only when text boxes are enabled
                        // and supportedTextboxPosition accepts the anchors; otherwise a one-cell
                        // table keeps the content in the normal flow.
                        boolean validBox = !converter.connectors().isTrue("", "no-text-boxes") && supportedTextboxPosition(shape);
                        final int EMU = 635; // English Metric Units per twip
                        
                        int leftPos = shape.getPosition(2);
                        int rightPos = shape.getPosition(3);
                        int topPos = shape.getPosition(0);
                        int bottomPos = shape.getPosition(1);
                   
                        // Inner margins are read in EMU with defaults of 91440 left and right and
                        // 45720 top and bottom, which is 144 and 72 twips; the line width defaults
                        // to 9525 EMU, which is 15 twips.
                        int dxLeft = entry.getInt("dxTextLeft", 45720 * 2); // default value
                        int dxRight = entry.getInt("dxTextRight",  45720 * 2);
                        int dyTop = entry.getInt("dyTextTop",  45720);
                        int dyBottom = entry.getInt("dyTextBottom", 45720);
                        int lineWidth = entry.getInt("lineWidth", 9525);
                        int fillColor = entry.getInt("fillColor", 0xFFFFFF);
                        int lineColor = entry.getInt("lineColor", 0x000000);
                        int lineDashing = entry.getInt("lineDashing", 0x000000);
                        boolean filled = (entry.getInt("fFilled", 1) == 1);
                        boolean lined = (entry.getInt("fLine", 1) == 1);
                       
                        Element elem;
                        // The container is placed inside the text-box margins: left is leftPos +
                        // dxLeft / 635, for example 1000 + 144 = 1144 with the default margin, and
                        // width and height subtract both margins.
                        if (validBox) {
                            elem = handler.prepareThinBlock();
                            elem = DOMService.createChildElement(elem, "fo:block");
                            elem = DOMService.createChildElement(elem, "fo:block-container");
                            elem.setAttribute("absolute-position", "absolute");
                            elem.setAttribute(
                                "left",
                                FOService.pt(leftPos + dxLeft / (double)EMU, 4));
                            elem.setAttribute(
                                "top",
                                FOService.pt(topPos + dyTop / (double)EMU, 4));
                            elem.setAttribute(
                                "width",
                                FOService.pt((rightPos - leftPos - (dxLeft + dxRight) / (double)EMU), 4));
                            elem.setAttribute(
                                "height",
                                FOService.pt((bottomPos - topPos - (dyTop + dyBottom) / (double)EMU), 4));
                            
                            elem.setAttribute("start-indent", "0pt");
                            elem.setAttribute("end-indent", "0pt");
                        } else {
                            // Fallback: a one-column table as wide as the shape, with zero
                            // indents; elems[1] receives the content, and its parent gets the
                            // height reduced by the vertical margins.
                            context.info("Text box position is ignored!");
                            // We use fo:table for the text box.
                            Element[] elems = FOService.prepareSimpleTable(handler.parent(), new int[]{rightPos - leftPos});
                            
                            FOService.setIndents(elems[0], 0, 0);
                            elem = elems[1];
                            ((Element)elem.getParentNode()).setAttribute(
                                "height",
                                FOService.pt((bottomPos - topPos - (dyTop + dyBottom) / (double)EMU), 4));
                        }
                        
                        
                        // The same margins are also set as padding on the container or table
                        // element.
                        elem.setAttribute("padding-left", FOService.pt(dxLeft / (double)EMU, 4));
                        elem.setAttribute("padding-right", FOService.pt(dxRight / (double)EMU, 4));
                        elem.setAttribute("padding-top", FOService.pt(dyTop / (double)EMU, 4));
                        elem.setAttribute("padding-bottom", FOService.pt(dyBottom / (double)EMU, 4));
                        if (filled)
                            elem.setAttribute("background-color", RTFColor.toString(fillColor));
                        if (lined)
                            elem.setAttribute("border", getTextBoxBorderStyle(lineWidth, lineDashing, lineColor));

                        
                        // Integer division here: the defaults give 182880 / 635 = 288, so a box
                        // 2880 wide gets a flow.width of 2592 for its text.
                        int flowWidth = (rightPos - leftPos - (dxLeft + dxRight) / EMU);
                        converter.handler().setInt(((ShapeObject)entry).getTextbox(), "flow.width", flowWidth);
                        // The text-box content is converted as a separate flow into elem.
                        converter.convertFlow(((ShapeObject)entry).getTextbox(), elem, true);
                    } else {
                       
                        // Any other shape with a result flow is converted in place into the
                        // handler's parent, using this flow's width; shapes without a result
                        // produce nothing.
                        RTFFlow result = shape.getResult();
                        if (result != null) {
                            converter.handler().setParameter(result, "ignore-empty-par");
                            converter.handler().setInt(result, "flow.width", handler.getInt("flow.width", 0));
                            converter.convertFlow(result, handler.parent(), false);
                        }
                    }
                }

                break;
    
            case RTFObject.FOOTNOTE:
                {
                    // Registers a footnote with the layout converter before the footnote flow is
                    // converted at the footnote width.
                    converter.layoutConverter().footnoteFound(); 
          
                    // The fo:inline child is left empty; the footnote body receives the converted
                    // footnote flow.
                    Element footnote = template.createElement("fo:footnote");
                    footnote.appendChild(template.createElement("fo:inline"));
                    Element fBody = template.createElement("fo:footnote-body");
                    footnote.appendChild(fBody);
                
                    parent.appendChild(footnote);
                
                    converter.handler().setInt(obj.footnote().content(), "flow.width", converter.layoutConverter().footnoteWidth());
                    converter.convertFlow(obj.footnote().content(), fBody, true);
                }
                break;

            case RTFObject.END_PAR:
                // A paragraph end in a still empty block adds the empty-line leader.
                if (parent.getChildNodes().getLength() == 0)
                    parent.appendChild(getEmptyLine());
                break;
         
            default:
                break;
        }
        
        return parent;
    }


    /**
     * Reads the name after the first occurrence of tag. A quoted name ends at the next unescaped
     * quote and an unquoted one at the next space, while a backslash takes the following character
     * literally. Double quotes become single quotes and single quotes are doubled, so DOCPROPERTY
     * "Doc's Title" gives Doc''s Title; a missing name gives unknown.
     */
    private String extractPropertyName(String instr, String tag) {
        int i = instr.indexOf(tag);
        String tagName;
        if (i == -1) {
            tagName = "unknown";
        } else {
            i += tag.length();
            int len = instr.length();
            while (i < len && instr.charAt(i) == ' ')
                ++i; // skip the blanks after DOCPROPERTY
            if (i == len)
                tagName = "unknown";
            else {
                boolean quoted = (instr.charAt(i) == '"');
                if (quoted)
                    ++i;
                StringBuffer buf = new StringBuffer();
                for (; i < len; ++i) {
                    boolean finish = false;
                    char c;
                    switch (c = instr.charAt(i)) {
                        // A trailing backslash is dropped: continue increments i past len, which
                        // ends the loop.
                        case '\\': // escaped character
                            if (++i == len)
                                continue;
                            c = instr.charAt(i);
                            break;
                        case '"':
                            if (quoted)
                                finish = true;
                            break;
                        case ' ':
                            if (!quoted)
                                finish = true;
                            break;
                    }
                    if (finish)
                        break;
                   
                    // double quotes become single quotes, single quotes are doubled
                    switch (c) {
                        // The name is later placed inside a double-quoted XPath literal, so no
                        // double quote may remain in it.
                        case '"':
                            c = '\'';
                            break;
                        // Falls through to the append below, so the single quote is written twice.
                        case '\'':
                            buf.append(c);
                            
                    }
                    buf.append(c);
                }
                tagName = buf.length() == 0 ? "unknown" : buf.toString();
            }
        }
        return tagName;
    }


    /**
     * Returns the context of the object after the current one without moving the iterator; at the
     * end of the list it returns the context of the object just read instead.
     */
    private CharacterContext nextContext(ListIterator objects) {
        RTFObject obj;
        if (objects.hasNext()) {
            obj = (RTFObject)objects.next();
            objects.previous();
        } else {
            obj = (RTFObject)objects.previous();
            objects.next();
        }
        return obj.context();
    }


    /**
     * Peeks at the text of the next object without moving the iterator, or returns null at the
     * end.
     */
    private String nextString(ListIterator objects) {
        if (objects.hasNext()) {
            RTFObject obj = (RTFObject)objects.next();
            objects.previous();
            return obj.text();
        }
        return null;
    }


    /**
     * Returns either a text node or, for sampled extracted texts, an xsl:value-of pointing at an
     * nsdc:text element added to the data document.
     */
    private Node getTextReference(String source, int style, FlowHandler handler) {
  
        String text = source;
  
        // Outside template mode each character has a 4 in 100 chance (rnd.nextInt(100) < 4) of
        // being replaced by ',' plus 0, 1 or 2, which yields ',', '-' or '.'.
        if (!converter.inTemplate()) {
            // randomly replace some characters with ',', '-' or '.'
            StringBuffer buf = new StringBuffer(source);
            for (int i = 0; i < text.length(); ++i) {
                if (rnd.nextInt(100) < 4) {
           
                    buf.setCharAt(i, (char)(',' + rnd.nextInt(3)));
                }
            }
            text = buf.toString();
        }
        // Extraction needs template output, no template mode and a style chosen by styleToExtract.
        // The counter is only incremented when those checks pass, so the 2nd, 4th, 6th qualifying
        // texts become data and the others stay literal.
        if (templateOutput && !converter.inTemplate() && converter.styleToExtract(style) &&
            (++evalTextCounter % 2 == 0)) {
            ++nextDataIndex;
            String tagName = "nsdc:text";
            Element txtData = data.createElement(tagName);
            txtData.setAttribute(getAttrName("id"), "" + nextDataIndex);
            
            if (converter.showDataLocation()) {
                // With data locations shown, the element gets the table attributes, the list
                // position from the owner's location flags and, unless the style is 222, the style
                // name.
                AttributeSet set = (AttributeSet)handler.getParameter("table.attributes");
                if (set != null) {
                    set.setAttributesFor(txtData);
                }
                LocationInfo location = (LocationInfo)converter.handler().getParameter(converter.owner(), "location");
               
                if (location.listItem)
                    txtData.setAttribute(getAttrName("in-list"), "item");
                else if (location.listLabel)
                    txtData.setAttribute(getAttrName("in-list"), "label");
                if (rtf.getStyleSheet() != null && style != 222) {
                    txtData.setAttribute(getAttrName("style"), rtf.getStyleSheet().style(String.valueOf(style)).getName());
                }
            }

            // The select path finds the data element by the id just assigned, using the mapped id
            // attribute name.
            Element valueOf = template.createElement("xsl:value-of");
            valueOf.setAttribute("select", "//" + tagName + "[@" + getAttrName("id") + "=\"" + nextDataIndex + "\"]");
            dataRoot.appendChild(txtData);
            txtData.appendChild(data.createTextNode(text));
            return valueOf;
        }
        return template.createTextNode(text);
    }


    /**
     * A bare fo:leader that gives an otherwise empty block some content.
     */
    private Element getEmptyLine() {
        return template.createElement("fo:leader");
    }


    private String getDataRootTagName() {
        return "nsdc:data";
    }


    private String getStringOption(String name) {
        return "";
    }


    /**
     * Measures the text to advance the tab position before any filtering, so suppressed field
     * results and deleted text still move the position; measurement failures are ignored.
     */
    private void handleAsString(String text, CharacterContext ctx, Element parent, FlowHandler handler) {
       
        // Update text position (tabs handling)
    	try {
    		advanceTextPosition(spool.stringWidth(text, ctx.getFont(), ctx.getFontSize(), ctx.characterShape()), handler);
    		} catch (Exception ex) {
    			}
        String processed =
            spool.postprocess(text, ctx.getFont(), ctx.characterShape());

        // results of some fields are ignored
        Stack fieldStack = (Stack)converter.handler().getParameter(converter.owner(), "fieldStack");
        // Text inside a field whose result is suppressed is dropped here.
        FieldData fd = (!fieldStack.empty()) ? (FieldData)fieldStack.peek() : null;
        if (fd != null && fd.skipResult)
            return;

       
        // to support track-changes option:
        if (context.getOption("track-changes").equals("false")) {
            // With track-changes exactly false, text with the deleted bit is dropped; any other
            // value keeps it, and updateAsInline shows it red and struck through.
            if ((ctx.characterShape() & 0x4000) != 0) { 
                return; // We remove text marked as "deleted" from the document
                }  
        } 
 
        Element inline = template.createElement("fo:inline");
        inline.appendChild(getTextReference(processed, ctx.getStyle(), handler));
        parent.appendChild(inline);
        updateAsInline(inline, ctx, parent, handler);
    }


    /**
     * Applies character formatting to inline. Later assignments override earlier ones: underline
     * replaces a line-through decoration, and a foreground color replaces the red of revision
     * marks unless that color was cleared.
     */
    private void updateAsInline(
        Element inline,
        CharacterContext ctx,
        Element parent,
        FlowHandler handler) {
       
        int fontSize = ctx.getFontSize();
        if (ctx.border() != null)
            setBorder(inline, ctx.border(), "");
        // Line height is inline.height from a table cell if set, else a negative paragraph line
        // spacing made positive (RTF uses negative values for exact spacing); zero or positive
        // spacing sets no line height here.
        int inlineHeight = handler.getInt("inline.height", 0);
        if (inlineHeight == 0 && handler.context().spacing() != null)
            inlineHeight = -handler.context().spacing().getSpacing(ParagraphSpacing.LINE);
        if (inlineHeight > 0)
            FOService.setTwipsAttribute(inline, "line-height", inlineHeight);
        if ((ctx.characterShape() & 4) != 0)
            inline.setAttribute("font-variant", "small-caps");
       
        if ((ctx.characterShape() & 0x100) != 0) 
            inline.setAttribute("text-decoration", "line-through");
        
        // Deleted text, bit 0x4000, is shown red and struck through.
        if ((ctx.characterShape() & 0x4000) != 0) { 
            inline.setAttribute("color", "#FF0000");
            inline.setAttribute("text-decoration", "line-through");
        }
             
        // With track-changes true, bit 0x10000 makes text red and clears the foreground color on
        // the context object itself, so the red is not overwritten below.
        if ((ctx.characterShape() & 0x10000) != 0 && context.getOption("track-changes").equals("true")) {
            inline.setAttribute("color", "#FF0000");
            ctx.setForegroundColor(null);
        }        
        
        
        // Superscript and subscript shrink the size to three quarters with integer division, so 24
        // becomes 18; with both bits set it shrinks twice, from 24 to 18 to 13.
        if ((ctx.characterShape() & 0x800) != 0) {
            inline.setAttribute("vertical-align", "super");
            fontSize = fontSize * 3 / 4;
        }

        if ((ctx.characterShape() & 0x400) != 0) {
            inline.setAttribute("vertical-align", "sub");
            fontSize = fontSize * 3 / 4;
        }
        
        // Sizes are half-points, so 24 is written as 12.0pt.
        inline.setAttribute("font-size", "" + fontSize / 2.0 + "pt");
        if (ctx.getUnderlineStyle() != 0)
            inline.setAttribute("text-decoration", "underline");
        if ((ctx.characterShape() & 1) != 0)
            inline.setAttribute("font-weight", "bold");
        if ((ctx.characterShape() & 2) != 0)
            inline.setAttribute("font-style", "italic");
        // The background is the fill color, or else the mixed shading color.
        RTFColor background = ctx.fillColor();
        if (background == null && ctx.shading() != null)
            background = ctx.shading().mixedColor();
        if (background != null)
            inline.setAttribute("background-color", background.toString());

        RTFColor foreground = ctx.getForegroundColor();
        if (foreground != null)
            inline.setAttribute("color", foreground.toString());
       
        RTFFont fnt = ctx.getFont();
        // The font family comes from the substitution pool.
        inline.setAttribute("font-family", spool.composeSubstitution(fnt));
    }


    private String getNextFootnoteReference() {
      
        // With numbering other than 0 the reference is always the literal "ftn". Otherwise the
        // counter starts at 1 and is halved after each increment, so successive calls return 1, 1,
        // 2, 2, 3, and so on. A document without footnote settings has no footnote context and
        // gets the counter.
        if (rtf.context().footnoteContext() != null
            && rtf.context().footnoteContext().getFootnoteNumbering() != 0)
            return "ftn"; 
        else {
            ++nextFootnote;
            return "" + (nextFootnote / 2);
        }
    }


    /**
     * Joins the text of STRING objects among the first instructionsCount instructions; objects of
     * other kinds are skipped.
     */
    private String getInstructionString(FieldMarker fm) {
        StringBuffer result = new StringBuffer();
        List ins = fm.instructions();
        
        for (int i = 0; i < fm.instructionsCount(); ++i) {
            RTFObject obj = (RTFObject)ins.get(i);
            if (obj.kind() == RTFObject.STRING)
                result.append(obj.text());
        }
        return result.toString();
    }


    /**
     * Builds a data-driven list cycle from the list item just converted, in template output only.
     * The data document gets an nsdc:list-cycle with a fresh id, the label text and a comment
     * where items go; the template's list item moves into an xsl:for-each over that cycle's
     * nsdc:item elements.
     */
    private void generateListCycle(Element parent, RTFParagraph para, FlowHandler handler) {
        if (!templateOutput)
            return;
        String tag = "nsdc:list-cycle";
        
        String label = getListLabelText(para);
        
        Element lst = data.createElement(tag);
       
        Comment cmt = data.createComment("Insert list items here");
        lst.appendChild(cmt);
        lst.setAttribute(getAttrName("id"), "" + ++nextListTagNum);
        lst.setAttribute(getAttrName("label"), label);

       
        Element forEach = template.createElement("xsl:for-each");
        forEach.setAttribute(
            "select",
            tag + "[@" + getAttrName("id") + "=\"" + nextListTagNum + "\"]/nsdc:item");

        // We have to replace the body block of the paragraph by a new one, otherwise
        // the old block would be repeated together with the exported item data.
        Element item = (Element)parent.getLastChild().getLastChild();
        // Expected shape: parent's last child is the fo:list-block, its last child is the
        // fo:list-item, whose last child is the body, with the body block as the body's first
        // child.
        Element itemBody = (Element)item.getLastChild();
        Element itemBodyBlock = (Element)itemBody.getFirstChild();
        // Performing a shallow copy:
        // clone all attributes, but not inline children.
        Element newBlock = (Element)itemBodyBlock.cloneNode(false);
        itemBody.removeChild(itemBodyBlock);
        itemBody.appendChild(newBlock);
        
        // The for-each goes into the list block and takes the list item, so the item repeats once
        // per data item.
        parent.getLastChild().appendChild(forEach);
        forEach.appendChild(item);
        // The label content is replaced by a condition that takes the label
        // of the item or, if it has none, the label of the list cycle.
        Element labelInline = (Element)item.getFirstChild().getFirstChild().getFirstChild();
        // The label block's first child, expected to be the label's first inline, is emptied and
        // filled with the label choice.
        while (labelInline.hasChildNodes())
            labelInline.removeChild(labelInline.getFirstChild());
        
        labelInline.appendChild(listLabelCondition(label));
        // the item text uses the character formatting of the first paragraph element
        CharacterContext ctx = ((RTFObject)para.content().get(0)).context();

        // The new body block shows each item's text with the formatting of the paragraph's first
        // content object, so the paragraph needs at least one content object.
        Element inline = template.createElement("fo:inline");
        newBlock.appendChild(inline);
        Element valueOf = template.createElement("xsl:value-of");
        valueOf.setAttribute("select", ".");
        inline.appendChild(valueOf);
        updateAsInline(inline, ctx, parent, handler);
        dataRoot.appendChild(lst);
        
    }
    
    
    private void adjustLastCenteredTab(FlowHandler handler) {
        /*
         * When we arrive a centered tab, we do not know yet, what is behind.
         * Therefore, the length is an estimation, which can be corrected later
         * when the textPosition changes next time.
         */
        TabInfo ti = (TabInfo)handler.getParameter("tabInfo");

        // Nothing is adjusted unless the last tab was centered, its leader exists and text has
        // been added after it.
        if (!ti.lastTabIsCentered)
            return;
        if (ti.lastTab == null)
            return;
        if (ti.textPosition - ti.lastTabPosition == 0)
            return;
        
        try {
            // The leader length is read back as points by dropping the two-character unit and
            // multiplying by 20, then half of the text width since the tab is taken off; for
            // example, 36pt and 400 since the tab give 720 - 200 = 520.
            String lng = ti.lastTab.getAttribute("leader-length");
            float f = Float.parseFloat(lng.substring(0, lng.length() - 2));
            int tw = (ti.textPosition - ti.lastTabPosition) / 2;
            int newLength = (int)(f * 20.0 - tw);
            FOService.setTwipsAttribute(ti.lastTab, "leader-length", newLength);
            String patt = ti.lastTab.getAttribute("leader-pattern");
            if (patt.equals("space") || patt.equals("use-content"))
                FOService.setTwipsAttribute(ti.lastTab, "leader-pattern-width", newLength);
            // Both positions shift left by the same amount, keeping the measured text width after
            // the tab unchanged.
            ti.textPosition -= tw;
            ti.lastTabPosition -= tw;
        } catch (Exception ex) {
        	
        }
        // we ignore exceptions here, they mean that the leader length
        // cannot be used for a correction
    }

    /**
     * Fallback tab: a leader one document tab width long with a 1pt line height.
     */
    private void appendDefaultTab(Element parent) {
    	
        Element tab = template.createElement("fo:leader");
        
        FOService.setTwipsAttribute(tab, "leader-length", rtf.context().getTabWidth());
        tab.setAttribute("line-height", "1pt");
        parent.appendChild(tab);
    }


    /**
     * Only fo:inline elements are moved into static content leaders.
     */
    private boolean canBePlacedInsideLeader(Node nd) {
        return nd != null && nd.getNodeName().equals("fo:inline");
    }


    /**
     * Adds offset to the text position. At a line start, where the position is 0, it first jumps
     * to the first-line plus left indent and lastTabPosition follows; for example, indents 360 and
     * 720 with offset 500 give 1580.
     */
    private void advanceTextPosition(int offset, FlowHandler handler) {

        TabInfo ti = (TabInfo)handler.getParameter("tabInfo");
        
        if (ti.textPosition == 0) { // means: start of new line
       
            ParagraphContext parCtx = handler.context();
            if (parCtx.indentation() != null)
                ti.textPosition = parCtx.indentation().get(Indentation.FIRST) + parCtx.indentation().get(Indentation.LEFT);
            else ti.textPosition = 0;
            ti.lastTabPosition = ti.textPosition;
        }
        ti.textPosition += offset;
    }


    /**
     * Returns the first tab stop beyond position. With no stops, or with all stops at or before
     * position, a default stop at the next multiple of the document tab width is made; position
     * 1000 and width 720 give (1 + 1) * 720 = 1440, and a position exactly on a multiple moves to
     * the next one.
     */
    private Tab getNearestTab(int position, FlowHandler handler) {
        // If there is no tab stop defined, default tab stops are used

        ParagraphContext parCtx = handler.context();
        Tab td = null;
        Tab last = null;
        
        int max = 0;
        if (parCtx.tabs() != null)
        	max = parCtx.tabs().count();
        
        int i;
        for (i = 0; i < max; ++i) {
            td = parCtx.tabs().tab(i);
            if (td.getPosition() > position) {
                break;
                }
            last = td;
            }

        // When tabs() is null, td stays null, so the count is never read.
        if (td == null || i == parCtx.tabs().count()) {
        	
            td = new Tab();
            td.setPosition((position / rtf.context().getTabWidth() + 1) * rtf.context().getTabWidth());
            }
        
        return td;
    }


    /**
     * Distance from the last tab position to the next stop after the current text position.
     */
    private int getTabAdvance(FlowHandler handler) {
        TabInfo ti = (TabInfo)handler.getParameter("tabInfo");
        return getNearestTab(ti.textPosition, handler).getPosition() - ti.lastTabPosition;
    }

    
    /**
     * Collects the nodes after the last tab leader, or all children of parent when no tab has been
     * emitted yet; these make up the text since the last tab.
     */
    private Vector getLastTextNodes(Element parent, FlowHandler handler) {

        TabInfo ti = (TabInfo)handler.getParameter("tabInfo");
        Vector result = new Vector();
        Node tmp = null;
        if (ti.lastTab != null)
            tmp = ti.lastTab.getNextSibling();
        else tmp = parent.getFirstChild();
        while (tmp != null) {
           result.add(tmp);
           tmp = tmp.getNextSibling();
           }
        return result;
    }

    /*
     * Distribute the hyperlink from the marker to all relevant
     * nodes that are placed directly forwards the marker.
     * The marker is moved up the tree until it is a child of "parent".
     */
    private void applyHyperlink(Element parent) {
        // Wraps all following siblings of the marker in a shallow clone of the prototype placed
        // right after it. If the marker is not yet a child of parent, it moves just behind its
        // current parent and the step repeats one level up; a marker inside an fo:inline thus
        // wraps the rest of the inline, then the rest of the block.
        HyperlinkInfo currentLink = (HyperlinkInfo)converter.handler().getParameter(converter.owner(), "currentLink");
       
        if (currentLink == null)
            return;
        
        if (currentLink.marker.getNextSibling() != null) {
            Node e = currentLink.marker.getNextSibling();
            Element link = (Element)currentLink.prototype.cloneNode(false);
            
            currentLink.marker.getParentNode().insertBefore(link, currentLink.marker.getNextSibling());
            Node next;
            while (e != null) {
                next = e.getNextSibling();
                e.getParentNode().removeChild(e);
                link.appendChild(e);
                e = next;
            }
        }
        
        if (currentLink.marker.getParentNode() == parent)
            return;
        Node tmp = currentLink.marker.getParentNode();
        // A detached marker means the link can no longer be applied, so the owner's currentLink is
        // removed.
        if (tmp == null) {
        	currentLink = null;
            converter.handler().removeParameter(converter.owner(), "currentLink");
            return;
        }
        tmp.removeChild(currentLink.marker);
        if (tmp.getNextSibling() == null)
            tmp.getParentNode().appendChild(currentLink.marker);
        else tmp.getParentNode().insertBefore(currentLink.marker, tmp.getNextSibling());
        applyHyperlink(parent);
    }

 
    /**
     * Border indices 2, 3, 0 and 1 are written as left, right, top and bottom.
     */
    private void setBorders(Element e, BorderSet bs) {
        if (bs == null)
            return;
        if (bs.hasBorder(2))
            setBorder(e, bs.border(2), "-left");
        if (bs.hasBorder(3))
            setBorder(e, bs.border(3), "-right");
        if (bs.hasBorder(0))
            setBorder(e, bs.border(0), "-top");
        if (bs.hasBorder(1))
            setBorder(e, bs.border(1), "-bottom");
    }


    /**
     * Writes border plus the suffix as width, style and color, for example border-top with 0.75pt
     * solid black.
     */
    private void setBorder(Element e, Border b, String name) {
        e.setAttribute(
            "border" + name,
            borderWidth(b)
                + " "
                + borderStyle(b)
                + " "
                + borderColor(b));
    }


    /**
     * The width is taken as twips, so 15 gives 0.75pt.
     */
    private String borderWidth(Border b) {
    	return "" + (b.getWidth() / 20.0)  + "pt";
    }


    /**
     * Styles 1, 4, 5 and 6 map to solid, double, dotted and dashed, 0 maps to none, and any other
     * value is drawn solid.
     */
    private String borderStyle(Border b) {
        switch (b.getStyle()) {
        
        case 1: return "solid";       
        case 0: return "none";
        
        case 4: return "double";
        case 5: return "dotted";
        case 6: return "dashed";
        } 
        return "solid";        
    }


    /**
     * Uses the color table entry when an index is set and a table exists, and black otherwise.
     */
    private String borderColor(Border b) {
        if ((b.getColorIndex() != -1) &&
                rtf.getColorTable() != null) 
            return rtf.getColorTable().color(b.getColorIndex()).toString();
         else 
            return "black";
    }

    
    /**
     * Decides where a page or column break goes. A detached element is returned as it is. An
     * element with no real inline content and no break yet, or a list item, gets the break on the
     * enclosing fo:list-block if there is one, else on itself. Otherwise a shallow copy is
     * appended as the last child of the list block's parent, or of the element's parent, and
     * returned.
     */
    private Element getBlockForBreak(Element e) {
        if (e.getParentNode() == null)
            return e;
        
        Node i = e;
        // find the enclosing fo:list-block, if any
        while (i != null) {
            if (i.getNodeName().equals("fo:list-block"))
                break;
            i = i.getParentNode();
        	}
        // all elements with inline children and all elements that have the
        // "break-before" attribute are copied and the copy is added
        // behind the old element:
        if (!hasInlineChildren(e) && !e.hasAttribute("break-before") || e.getNodeName().equals("fo:list-item"))
            return i != null ? (Element)i : e;
        
        // The copy keeps attributes only, including any existing break-before, which the caller
        // then overwrites.
        Element newBlock = (Element)e.cloneNode(false);
        if (i != null)
            i = i.getParentNode();
        else {
            i = e.getParentNode();
        }
        i.appendChild(newBlock);
        return newBlock;
    }

    
    /**
     * The line-height fallback uses the font size of the last content object, so the content must
     * not be empty.
     */
    private int getTrueFontSize(RTFParagraph para) {
        // used to re-calculate the linespace:
        List inlines = para.content();
        RTFObject obj = (RTFObject)inlines.get(inlines.size() - 1);
        return obj.context().getFontSize();
    }


    /**
     * Joins the post-processed label strings, each formatted with the latest non-null context seen
     * so far; a paragraph without a label gives *.
     */
    private String getListLabelText(RTFParagraph para) {
        List inlines = para.label();
    
        if (inlines == null)
            return "*";
        String result = "";
        
        RTFObject obj = null;
        CharacterContext ctx = null;
        for (int i = 0; i < inlines.size(); ++i) {
            obj = (RTFObject)inlines.get(i);
            if (obj.context() != null)
                ctx = obj.context();
            switch (obj.kind()) {
                
                case RTFObject.STRING:
                    result += spool.postprocess(obj.text(), ctx.getFont(), ctx.characterShape());
            }
        }
        return result;
    }


    /**
     * Builds an xsl:choose that outputs the item's own label attribute when it is present, and
     * otherwise the label of the enclosing nsdc:list-cycle.
     */
    private Element listLabelCondition(String label) {
        
        Element choose = template.createElement("xsl:choose");
        Element when = template.createElement("xsl:when");
        choose.appendChild(when);
        when.setAttribute("test", "@" + getAttrName("label"));
        Element vof = template.createElement("xsl:value-of");
        when.appendChild(vof);
        vof.setAttribute("select", "@" + getAttrName("label"));
        Element otw = template.createElement("xsl:otherwise");
        choose.appendChild(otw);
        vof = template.createElement("xsl:value-of");
        // fall back to the label of the enclosing list cycle
        vof.setAttribute("select", "../@" + getAttrName("label"));
        otw.appendChild(vof);
        return choose;
    }


    private boolean atListCycle(RTFParagraph para) {
        // A paragraph starts a cycle only when its first content object is a text equal to the
        // option value, and only in template output. The content must not be empty.
        String marker = context.getNonemptyOption("create-cycles-at");
        
        if (marker == null || !templateOutput)
            return false; // we do not provide list cycles at all
        List cont = para.content();
       
        RTFObject obj = (RTFObject)cont.get(0);
        if (obj.kind() == RTFObject.STRING && obj.text().equals(marker))
            return true;
        return false;
    }


    private void fixCycle(Element elem, int imin, int imax, String tag, String subtag) {
        /*
         * Wraps the element into an xsl:if, so it is output only if the data
         * contains matching items:
         * <xsl:if test="/data-root/tag[@id = imin]/subtag or ... /data-root/tag[@id = imax]/subtag">
         */
        
        Element xslif = template.createElement("xsl:if");
        String expr = "";
        
        for (int i = imin; i < imax + 1; ++i) {
            expr += "/" + dataRoot.getNodeName() + "/" + tag + "[@" + getAttrName("id") + "= \"" + i + "\"]/" + subtag;
            if (i != imax)
                expr += " or ";
        }
        xslif.setAttribute("test", expr);
        // The xsl:if takes elem's place before elem is moved into it, so the position in the
        // parent is kept.
        elem.getParentNode().insertBefore(xslif, elem);
        elem.getParentNode().removeChild(elem);
        xslif.appendChild(elem); 
    }


    // TODO: use attr name map for attributes
    private String getAttrName(String attr) {
        // All attribute names in the template and the data go through the converter's template
        // attribute mapping.
        return converter.templateAttribute(attr);
    }


    /**
     * Builds an FO border shorthand for a text box: the width in twips (lineWidth / 635, default
     * 15), a style derived from the dashing pattern, and the line color.
     */
    private String getTextBoxBorderStyle(int lineWidth, int lineStyle, int lineColor) {
        /*
         * Dashing patterns:
         * 
         * 0 (msolineSolid) The pen uses a solid line.
         * 1 (msolineDashSys) The pen uses a line consisting of dashes. 
         * 2 (msolineDotSys) The pen uses a line consisting of dots. 
         * 3 (msolineDashDotSys) The pen uses a line consisting of alternating dashes and dots. 
         * 4 (msolineDashDotDotSys) The pen uses a line consisting of one dash alternating with two dots.
         * 5 (msolineDotGEL) The pen uses a line consisting of dots. 
         * 6 (msolineDotDashGEL) The pen uses a line consisting of alternating dashes and dots. 
         * 7 (msolineDotLongDashGEL) The pen uses a line consisting of a dash, a space, a long dash, and another space.
         * 8 (msolineLongDashGEL) The pen uses a line consisting of long dashes.
         * 9 (msolineLongDashDotDotGEL) The pen uses a line consisting of one long dash alternating with two dots. 
         * 10 (msolineLongDashDotGEL) The pen uses a line consisting of alternating long dashes and dots. 
         * 11 (msolineSquareDotSys) The pen uses a dash-less line consisting of square dots. 
         */
        String style;
        // Patterns with no direct FO equivalent are grouped into dashed or dotted; 0 and unknown
        // values are solid.
        switch (lineStyle) {
        case 1: // dashed
        case 3: // alternating dashes and dots
        case 4: // one dash alternating with two dots.
        case 7: // dash, space, long dash, space
        case 8: // long dashes.
        case 9: // long dash alternating with two dots 
        case 10: // alternating long dashes and dots.
        case 11: // square dots 
            style = "dashed";
            break;
        case 2: // The pen uses a line consisting of dots.
        case 5: // The pen uses a line consisting of dots.
        case 6: // The pen uses a line consisting of alternating dashes and dots.
            style = "dotted";
            break;
        default: // 0, solid line
            style = "solid";
            break;
        }
        return FOService.pt(lineWidth / 635.0) + " " + style + " " + RTFColor.toString(lineColor);
    }


    /**
     * Returns true as soon as a child is not an fo:inline, or is an fo:inline whose first child is
     * not a zero-length fo:leader. Only bookmark anchors as built by convertInline count as empty,
     * and an element without children gives false.
     */
    private boolean hasInlineChildren(Element e) {
        // An element counts as empty if it only contains inline anchors like:
        //    <fo:inline><fo:leader leader-length="0%"/></fo:inline>
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!n.getNodeName().equals("fo:inline"))
                return true; // block or other element
            if (n.getFirstChild() == null || !n.getFirstChild().getNodeName().equals("fo:leader") ||
                !((Element)n.getFirstChild()).getAttribute("leader-length").equals("0%"))
                return true;
        }
        return false;
    }


}

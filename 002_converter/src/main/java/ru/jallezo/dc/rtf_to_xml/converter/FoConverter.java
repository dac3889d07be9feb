package ru.jallezo.dc.rtf_to_xml.converter;

import java.util.HashSet;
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

import ru.jallezo.dc.conversion.ConverterSink;
import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.xml.DomUtils;
import ru.jallezo.dc.core.xml.TableAttributes;
import ru.jallezo.dc.rtf.model.Bookmark;
import ru.jallezo.dc.rtf.model.CharProperties;
import ru.jallezo.dc.rtf.model.DocumentModel;
import ru.jallezo.dc.rtf.model.FieldInstruction;
import ru.jallezo.dc.rtf.model.ParagraphGroup;
import ru.jallezo.dc.rtf.model.ParagraphProperties;
import ru.jallezo.dc.rtf.model.PictureData;
import ru.jallezo.dc.rtf.model.ShapeProperties;
import ru.jallezo.dc.rtf.model.ShapeRun;
import ru.jallezo.dc.rtf.model.ShapeWithText;
import ru.jallezo.dc.rtf.model.TextBlock;
import ru.jallezo.dc.rtf.model.TextItem;
import ru.jallezo.dc.rtf.model.properties.BorderFlags;
import ru.jallezo.dc.rtf.model.properties.BorderLine;
import ru.jallezo.dc.rtf.model.properties.BorderSet;
import ru.jallezo.dc.rtf.model.properties.ColorValue;
import ru.jallezo.dc.rtf.model.properties.FontReference;
import ru.jallezo.dc.rtf.model.properties.PageSize;
import ru.jallezo.dc.rtf.model.properties.ParagraphIndent;
import ru.jallezo.dc.rtf.model.properties.SpacingProperties;
import ru.jallezo.dc.rtf.model.properties.TabStop;
import ru.jallezo.dc.rtf_to_xml.text.TextMapper;

public class FoConverter
  implements ConverterSink
{
  private ConversionContext context;
  private DocumentModel documentModel = null;
  private NSDCContext options;
  private CommonLogger logger;
  private TextMapper textMapper = null;
  private Document doc = null;
  private Document fieldDoc = null;
  private Element fieldsRoot = null;
  private boolean extractFields = false;
  private HashSet seenFields = null;
  private int textCounter = 0;
  private Random random = new Random();
  private int footnoteCounter = 1;
  private int textId = 0;
  private int listCounter = 0;
  private float lineHeightStretch;

  public FoConverter(ConversionContext paramContext)
  {
    this.context = paramContext;
    this.options = paramContext.getOptions();
    this.lineHeightStretch = paramContext.getSettings().getFloat("", "line-height-stretch", 1.14F);
    this.documentModel = paramContext.getRegistry().getDocumentModel();
    this.textMapper = paramContext.getTextMapper();
    this.logger = paramContext.getLogger();
    this.extractFields = paramContext.isExtractingFields();
    // seenFields exists only when both checks pass. The DOCPROPERTY branch tests the same pair
    // before using it.
    if (this.extractFields)
      if (this.options.isTrue("extract-fields"))
        this.seenFields = new HashSet();
  }

  public void convertParagraphs(ParagraphGroup paramParagraphGroup, Element paramElement)
    throws CloneNotSupportedException
  {
    // The location flags and field stack are created once per state key and kept in the registry.
    // A field opened in one call is therefore still on the stack in later calls with the same key.
    Object localStateKey = this.context.getStateKey();
    LocationFlags localLocationFlags = (LocationFlags)this.context.getRegistry().getAttribute(localStateKey, "location");
    if (localLocationFlags == null)
    {
      localLocationFlags = new LocationFlags();
      this.context.getRegistry().setAttribute(localStateKey, "location", localLocationFlags);
    }
    if (this.context.getRegistry().getAttribute(localStateKey, "fieldStack") == null)
      this.context.getRegistry().setAttribute(localStateKey, "fieldStack", new Stack());
    if (this.extractFields)
    {
      // All FO elements are created from this.doc. When extracting, that is the template's
      // document, while data entries go to the separate fieldDoc.
      this.doc = this.context.getTemplateRoot().getOwnerDocument();
      this.fieldsRoot = this.context.getDataRoot();
      this.fieldDoc = this.fieldsRoot.getOwnerDocument();
    }
    else
    {
      this.doc = this.context.getResultRoot().getOwnerDocument();
    }
    ConversionCursor localConversionCursor = new ConversionCursor(this.context, paramParagraphGroup, paramElement);
    TabState localTabState = new TabState();
    localConversionCursor.put("tabInfo", localTabState);
    while (localConversionCursor.hasNext())
    {
      TextBlock localTextBlock = localConversionCursor.nextParagraph();
      ParagraphProperties localParagraphProperties = localConversionCursor.getParagraphProperties();
      // Spacing value 2 may be negative, so only its magnitude is used here. applyRunFormat
      // reapplies the negative form per run.
      int lineHeight = 0;
      if (localParagraphProperties.getSpacing() != null)
        lineHeight = Math.abs(localParagraphProperties.getSpacing().getValue(2));
      if (lineHeight == 0)
        lineHeight = Math.round(lastTabPosition(localTextBlock) * this.lineHeightStretch * 10.0F);
      // A cell height is consumed by the first paragraph that sees it. It caps the line height,
      // and a negative value is also passed on as inline.height for this paragraph's runs.
      int cellHeight = localConversionCursor.getInt("cell.height", 0);
      if (cellHeight != 0)
      {
        localConversionCursor.remove("cell.height");
        if (Math.abs(cellHeight) < lineHeight)
          lineHeight = Math.abs(cellHeight);
        if (cellHeight < 0)
          localConversionCursor.put("inline.height", -cellHeight);
      }
      Element localLabelBlock = null;
      Element localBodyBlock = null;
      localLocationFlags.inItem = false;
      localLocationFlags.inLabel = false;
      Element localParagraphElement;
      if (localTextBlock.getLabelItems() == null)
      {
        localParagraphElement = this.doc.createElement("fo:block");
        localTabState.position = 0;
        convertItems(localTextBlock.getItems(), localParagraphElement, localConversionCursor);
        localParagraphProperties = localConversionCursor.getParagraphProperties();
        paramElement.appendChild(localParagraphElement);
      }
      else
      {
        boolean cycle = isCycleList(localTextBlock);
        Element localLabel = this.doc.createElement("fo:list-item-label");
        localLabel.setAttribute("end-indent", "0pt");
        Element localBody = this.doc.createElement("fo:list-item-body");
        if (localParagraphProperties.getIndent() != null)
        {
          // Indent value 0 is the start indent and value 2 the first-line indent, as used for
          // plain blocks below. With 720 and -360, the label starts at 360 and the body at 720.
          FoAttributes.setTwips(localLabel, "start-indent", localParagraphProperties.getIndent().getValue(2) + localParagraphProperties.getIndent().getValue(0));
          FoAttributes.setTwips(localBody, "start-indent", localParagraphProperties.getIndent().getValue(0));
        }
        Element localListBlock = this.doc.createElement("fo:list-block");
        localParagraphElement = this.doc.createElement("fo:list-item");
        localParagraphElement.appendChild(localLabel);
        localParagraphElement.appendChild(localBody);
        localListBlock.appendChild(localParagraphElement);
        localLabelBlock = this.doc.createElement("fo:block");
        localBodyBlock = this.doc.createElement("fo:block");
        boolean previousCycleMode = false;
        // The previous cycle mode is kept so it can be restored once this item is done.
        if (cycle)
          previousCycleMode = this.context.setCycleMode(true);
        // While the label converts, inParagraph is false, so tab characters in the label are
        // skipped.
        localTabState.inParagraph = false;
        localTabState.position = 0;
        localLocationFlags.inLabel = true;
        convertItems(localTextBlock.getLabelItems(), localLabelBlock, localConversionCursor);
        localParagraphProperties = localConversionCursor.getParagraphProperties();
        // After the label, the position jumps to the next tab stop past the label text. The body's
        // first line is indented by that stop minus the left indent. With a left indent of 720, a
        // label ending at 500 and a default tab of 720, the stop is 720 and the text-indent is 0.
        localTabState.position = findTabStop(localTabState.position, localConversionCursor).getPosition();
        if (localParagraphProperties.getIndent() != null)
          FoAttributes.setTwips(localBodyBlock, "text-indent", localTabState.position - localParagraphProperties.getIndent().getValue(0));
        localLabel.appendChild(localLabelBlock);
        localBody.appendChild(localBodyBlock);
        localLocationFlags.inLabel = false;
        localLocationFlags.inItem = true;
        convertItems(localTextBlock.getItems(), localBodyBlock, localConversionCursor);
        int leaderOnly = 0;
        NodeList localBodyNodes = localBodyBlock.getChildNodes();
        // A body holding nothing but the leader that convertItems adds to empty blocks counts as
        // empty, and the list block is left out.
        if ((localBodyNodes.getLength() == 1) && (localBodyNodes.item(0).getNodeName().equals("fo:leader")))
          leaderOnly = 1;
        localParagraphProperties = localConversionCursor.getParagraphProperties();
        localLocationFlags.inItem = false;
        if (leaderOnly == 0)
          paramElement.appendChild(localListBlock);
        if (cycle)
        {
          // wrapListCycle and wrapIfInRange take the last child of paramElement as the list block
          // just appended.
          wrapListCycle(paramElement, localTextBlock, localConversionCursor);
          // Equal bounds make the xsl:if test a single path for the cycle id just assigned.
          wrapIfInRange((Element)paramElement.getLastChild(), this.listCounter, this.listCounter, "nsdc:list-cycle", "nsdc:item");
          this.context.setCycleMode(previousCycleMode);
        }
      }
      if (!this.context.getSettings().isTrue("", "white-space-collapse"))
        localParagraphElement.setAttribute("white-space-collapse", "false");
      if (localParagraphProperties.getBorders() != null)
        applyBorders(localParagraphElement, localParagraphProperties.getBorders());
      if (localParagraphProperties.getShading() != null)
        localParagraphElement.setAttribute("background-color", localParagraphProperties.getShading().getColor().toString());
      BorderFlags localBorderFlags = localParagraphProperties.getFlags();
      if (localBorderFlags != null)
      {
        if (localBorderFlags.isSet(1))
          FoAttributes.setKeepTogether(localParagraphElement);
        if (localBorderFlags.isSet(2))
          FoAttributes.setKeepWithNext(localParagraphElement);
        if (localBorderFlags.isSet(3))
        {
          localParagraphElement.setAttribute("widows", "2");
          localParagraphElement.setAttribute("orphans", "2");
        }
      }
      SpacingProperties localSpacingProperties = localParagraphProperties.getSpacing();
      if (localSpacingProperties != null)
      {
        FoAttributes.setTwips(localParagraphElement, "space-before", localSpacingProperties.getValue(0));
        FoAttributes.setTwips(localParagraphElement, "space-after", localSpacingProperties.getValue(1));
      }
      String str = FoAttributes.toTextAlign(localParagraphProperties.getAlignment());
      // For list items, line height goes on the inner label and body blocks. Of the alignments,
      // only justify is copied, and only onto the body.
      if (localTextBlock.getLabelItems() != null)
      {
        FoAttributes.setTwips(localBodyBlock, "line-height", lineHeight);
        FoAttributes.setTwips(localLabelBlock, "line-height", lineHeight);
        if ((str != null) && (str.equals("justify")))
          localBodyBlock.setAttribute("text-align", str);
      }
      else
      {
        FoAttributes.setTwips(localParagraphElement, "line-height", lineHeight);
        ParagraphIndent localParagraphIndent = localParagraphProperties.getIndent();
        if (localParagraphIndent != null)
        {
          FoAttributes.setTwips(localParagraphElement, "text-indent", localParagraphIndent.getValue(2));
          FoAttributes.setTwips(localParagraphElement, "start-indent", localParagraphIndent.getValue(0));
          FoAttributes.setTwips(localParagraphElement, "end-indent", localParagraphIndent.getValue(1));
        }
        if (str != null)
          localParagraphElement.setAttribute("text-align", str);
      }
      // inline.height lives only for one paragraph; removing it keeps a cell's exact height off
      // the next one.
      localConversionCursor.remove("inline.height");
    }
    localConversionCursor.finish();
  }

  private void convertItems(List paramList, Element paramElement, ConversionCursor paramConversionCursor)
    throws CloneNotSupportedException
  {
    TabState localTabState = (TabState)paramConversionCursor.get("tabInfo");
    Element localElement = paramElement;
    // Tab tracking restarts for every item list (label or body), though the position itself is set
    // by the caller.
    localTabState.tabIndex = 0;
    localTabState.leader = null;
    localTabState.tabBase = 0;
    LinkState localLinkState = (LinkState)this.context.getRegistry().getAttribute(this.context.getStateKey(), "currentLink");
    if ((!this.context.isLicensed()) && (localLinkState != null))
    {
      localLinkState.marker.getParentNode().removeChild(localLinkState.marker);
      localElement.appendChild(localLinkState.marker);
    }
    ListIterator localIterator = paramList.listIterator();
    while (localIterator.hasNext())
      localElement = convertItem((TextItem)localIterator.next(), localIterator, localElement, paramConversionCursor);
    adjustLeaderLength(paramConversionCursor);
    moveLinkOut(localElement);
    // Setting this only after the list is done is what keeps label tabs ignored while still
    // allowing body tabs.
    localTabState.inParagraph = true;
    // An empty block gets a leader so it still produces a line.
    if (!localElement.hasChildNodes())
      localElement.appendChild(createLeader());
  }

  private Element convertItem(TextItem paramTextItem, ListIterator paramListIterator, Element paramElement, ConversionCursor paramConversionCursor)
    throws CloneNotSupportedException
  {
    CharProperties localCharProperties = paramTextItem.getCharProperties();
    Object localStateKey = this.context.getStateKey();
    Stack localStack = (Stack)this.context.getRegistry().getAttribute(localStateKey, "fieldStack");
    LinkState localLinkState = (LinkState)this.context.getRegistry().getAttribute(localStateKey, "currentLink");
    TabState localTabState = (TabState)paramConversionCursor.get("tabInfo");
    Element localElement = paramElement;
    switch (paramTextItem.getType())
    {
    case -2:
      convertText(paramTextItem.getText(), localCharProperties, localElement, paramConversionCursor);
      break;
    case -6:
      if (localElement.getChildNodes().getLength() == 0)
        localElement.appendChild(createLeader());
      break;
    case 3:
    {
      ShapeRun localShapeRun = (ShapeRun)paramTextItem.getObject();
      ShapeProperties localShapeProperties = localShapeRun.getProperties();
      if ((localShapeProperties.getInt("shapeType", -1) == 202) && ((localShapeProperties instanceof ShapeWithText)))
      {
        // a text box is placed absolutely only when anchored to the page or margin
        boolean absolute = !this.context.getSettings().isTrue("", "no-text-boxes");
        // Horizontal placement (value 5, posrelh) and vertical placement (value 6, posrelv) are
        // checked the same way. Failing either falls back to the table below.
        if ((localShapeRun.getValue(5) != 0) && (localShapeRun.getValue(5) != 3))
          absolute = false;
        if ((localShapeRun.getValue(5) != 3) && (localShapeProperties.getInt("posrelh", -1) != 2) && (localShapeProperties.getInt("posrelh", -1) != -1))
          absolute = false;
        if ((localShapeRun.getValue(6) != 0) && (localShapeRun.getValue(6) != 3))
          absolute = false;
        if ((localShapeRun.getValue(6) != 3) && (localShapeProperties.getInt("posrelv", -1) != 2) && (localShapeProperties.getInt("posrelv", -1) != -1))
          absolute = false;
        int left = localShapeRun.getValue(2);
        int right = localShapeRun.getValue(3);
        int top = localShapeRun.getValue(0);
        int bottom = localShapeRun.getValue(1);
        // These are divided by 635 for output: the default insets give 144 and 72, and the default
        // line width gives 15.
        int textLeft = localShapeProperties.getInt("dxTextLeft", 91440);
        int textRight = localShapeProperties.getInt("dxTextRight", 91440);
        int textTop = localShapeProperties.getInt("dyTextTop", 45720);
        int textBottom = localShapeProperties.getInt("dyTextBottom", 45720);
        int lineWidth = localShapeProperties.getInt("lineWidth", 9525);
        int fillColor = localShapeProperties.getInt("fillColor", 16777215);
        int lineColor = localShapeProperties.getInt("lineColor", 0);
        int lineDashing = localShapeProperties.getInt("lineDashing", 0);
        boolean filled = localShapeProperties.getInt("fFilled", 1) == 1;
        boolean lined = localShapeProperties.getInt("fLine", 1) == 1;
        Element localContainer;
        if (absolute)
        {
          localContainer = DomUtils.appendElement(DomUtils.appendElement(paramConversionCursor.getCurrentElement(), "fo:inline-container"), "fo:block-container");
          localContainer.setAttribute("absolute-position", "absolute");
          localContainer.setAttribute("left", FoAttributes.formatPoints(left + textLeft / 635.0, 4));
          localContainer.setAttribute("top", FoAttributes.formatPoints(top + textTop / 635.0, 4));
          localContainer.setAttribute("width", FoAttributes.formatPoints(right - left - (textLeft + textRight) / 635.0, 4));
          localContainer.setAttribute("height", FoAttributes.formatPoints(bottom - top - (textTop + textBottom) / 635.0, 4));
          localContainer.setAttribute("start-indent", "0pt");
          localContainer.setAttribute("end-indent", "0pt");
        }
        else
        {
          this.options.info("Text box position is ignored!");
          // When not absolute, the box becomes a one-column table in the flow of width right -
          // left. Cell localTable[1] is the container, and its parent gets the height.
          Element[] localTable = FoAttributes.createTable(paramConversionCursor.getFlowElement(), new int[] { right - left });
          FoAttributes.setSpacing(localTable[0], 0, 0);
          localContainer = localTable[1];
          ((Element)localContainer.getParentNode()).setAttribute("height", FoAttributes.formatPoints(bottom - top - (textTop + textBottom) / 635.0, 4));
        }
        localContainer.setAttribute("padding-left", FoAttributes.formatPoints(textLeft / 635.0, 4));
        localContainer.setAttribute("padding-right", FoAttributes.formatPoints(textRight / 635.0, 4));
        localContainer.setAttribute("padding-top", FoAttributes.formatPoints(textTop / 635.0, 4));
        localContainer.setAttribute("padding-bottom", FoAttributes.formatPoints(textBottom / 635.0, 4));
        if (filled)
          localContainer.setAttribute("background-color", ColorValue.toHex(fillColor));
        if (lined)
          localContainer.setAttribute("border", borderCss(lineWidth, lineDashing, lineColor));
        // Integer division here, so with right - left = 2000 and both default insets, 182880 / 635
        // = 288 and the nested flow width is 1712.
        int flowWidth = right - left - (textLeft + textRight) / 635;
        this.context.getRegistry().setAttribute(((ShapeWithText)localShapeProperties).getTextContent(), "flow.width", flowWidth);
        this.context.convertFlow(((ShapeWithText)localShapeProperties).getTextContent(), localContainer, true);
      }
      else {
        ParagraphGroup localShapeText = localShapeRun.getContent();
        if (localShapeText != null)
        {
          // Other shapes have their text converted straight into the enclosing flow at the current
          // flow width, flagged to ignore empty paragraphs.
          this.context.getRegistry().setFlag(localShapeText, "ignore-empty-par");
          this.context.getRegistry().setAttribute(localShapeText, "flow.width", paramConversionCursor.getInt("flow.width", 0));
          this.context.convertFlow(localShapeText, paramConversionCursor.getFlowElement(), false);
        }
      }
      break;
    }
    case -5:
    {
      // fo:footnote takes an inline followed by the footnote body. The body is converted at the
      // page's flow width.
      this.context.getPageLayout().startFootnote();
      Element localFootnote = this.doc.createElement("fo:footnote");
      localFootnote.appendChild(this.doc.createElement("fo:inline"));
      Element localFootnoteBody = this.doc.createElement("fo:footnote-body");
      localFootnote.appendChild(localFootnoteBody);
      localElement.appendChild(localFootnote);
      this.context.getRegistry().setAttribute(paramTextItem.getFootnote().getContent(), "flow.width", this.context.getPageLayout().getFlowWidth());
      this.context.convertFlow(paramTextItem.getFootnote().getContent(), localFootnoteBody, true);
      break;
    }
    case -9:
    {
      // Every field start pushes a state, so each field end pops exactly one. An end with an empty
      // stack throws EmptyStackException.
      FieldState localFieldState = (FieldState)localStack.pop();
      // Only a HYPERLINK, or a REF that opened a link (locked), closes the current link. The
      // remaining content is wrapped before the marker is removed.
      if ((localFieldState.fieldName.equals("HYPERLINK")) || (localFieldState.locked))
      {
        if (localLinkState != null)
        {
          moveLinkOut(localElement);
          localLinkState.marker.getParentNode().removeChild(localLinkState.marker);
          this.context.getRegistry().removeAttribute(localStateKey, "currentLink");
          localLinkState = null;
        }
      }
      break;
    }
    case -1:
      switch (paramTextItem.getSpecialCode())
      {
      case 1:
      {
        // Tabs inside a list label are ignored.
        if (!localTabState.inParagraph)
          break;
        ParagraphProperties localParagraphProperties = paramConversionCursor.getParagraphProperties();
        TextMapper localTextMapper = this.textMapper;
        if (TextMapper.hasFontMetrics())
        {
          adjustLeaderLength(paramConversionCursor);
          int nextPosition = 0;
          // Advancing by 0 only initialises the position from the indents when the paragraph has
          // not started.
          advanceTabPosition(0, paramConversionCursor);
          TabStop localTabStop = findTabStop(localTabState.position, paramConversionCursor);
          Element localLeader = this.doc.createElement("fo:leader");
          if ((localTabStop.getKind() == 0) || (localTabStop.getKind() == 2))
          {
            // The leader spans from tabBase to the stop. If content sits after the previous
            // leader, it either becomes the leader's pattern (use-content) or the space leader is
            // shortened by the text width. With tabBase 1440, a position of 2000 and a stop at
            // 2880, the result is 1440 - 2000 + 1440 = 880.
            FoAttributes.setTwips(localLeader, "leader-length", remainingTabWidth(paramConversionCursor));
            nextPosition = localTabStop.getPosition();
            Vector localSiblings = collectSiblings(localElement, paramConversionCursor);
            if (localSiblings.size() == 0)
            {
              localLeader.setAttribute("leader-pattern", "space");
            }
            else
            {
              int useContent = 1;
              if ((this.context.getSettings().contains("", "leader-content-tab")) && (this.context.getSettings().get("", "leader-content-tab").toString().equals("false")))
                useContent = 0;
              if ((this.options.isTrue("use-content-tabs")) && (useContent != 0))
              {
                for (int index = 0; index < localSiblings.size(); index++)
                {
                  Node localNode = (Node)localSiblings.get(index);
                  if (localNode.getParentNode() != null)
                    localNode.getParentNode().removeChild(localNode);
                  localLeader.appendChild(localNode);
                }
                localLeader.setAttribute("leader-pattern", "use-content");
                localLeader.setAttribute("leader-pattern-width", localLeader.getAttribute("leader-length"));
              }
              else
              {
                localLeader.setAttribute("leader-pattern", "space");
                FoAttributes.setTwips(localLeader, "leader-length", remainingTabWidth(paramConversionCursor) - localTabState.position + localTabState.tabBase);
              }
            }
          }
          else if (localTabStop.getKind() == 1)
          {
            localLeader.setAttribute("leader-length.maximum", "100%");
            localElement.setAttribute("text-align-last", "justify");
            PageSize localPageSize = this.documentModel.getDocumentProperties().getPageSize();
            int endIndent = 0;
            if (localParagraphProperties.getIndent() != null)
              endIndent = localParagraphProperties.getIndent().getValue(1);
            // For kind 1, the leader stretches and the last line is justified. It ends at the
            // stop, measured from page-size value 0 less values 2 and 3 and the right indent. For
            // example, 12240 - 1800 - 1800 - 0 - 4320 = 4320.
            FoAttributes.setTwips(localElement, "last-line-end-indent", localPageSize.getValue(0) - localPageSize.getValue(2) - localPageSize.getValue(3) - endIndent - localTabStop.getPosition());
          }
          // A pattern is set only on leaders without content; an underlined run forces a rule.
          if (!localLeader.hasChildNodes())
            if ((localTabStop.getLeader() == 4) || (localCharProperties.getUnderline() != 0))
              localLeader.setAttribute("leader-pattern", "rule");
            else if (localTabStop.getLeader() == 1)
              localLeader.setAttribute("leader-pattern", "dots");
          localElement.appendChild(localLeader);
          localTabState.tabIndex += 1;
          // nextPosition stays 0 for kind 1, so the next measured text re-initialises the position
          // from the indents.
          localTabState.position = nextPosition;
          localTabState.dotted = (localTabStop.getKind() == 2);
          localTabState.leader = localLeader;
          localTabState.tabBase = localTabState.position;
          break;
        }
        // Without font metrics, the last inline is wrapped in a use-content leader as wide as the
        // gap to the previous stop, or to the left indent for the first tab. Once the explicit
        // stops run out, a default-width leader is added.
        if ((localParagraphProperties.getTabStops() != null) && (localParagraphProperties.getTabStops().size() > localTabState.tabIndex) && (this.options.isTrue("use-content-tabs")))
        {
          Node localLastChild = localElement.getLastChild();
          if (isInlineNode(localLastChild))
          {
            Element localLeader = this.doc.createElement("fo:leader");
            localElement.insertBefore(localLeader, localLastChild);
            localElement.removeChild(localLastChild);
            localLeader.appendChild(localLastChild);
            int tabPosition = localParagraphProperties.getTabStops().get(localTabState.tabIndex).getPosition();
            int tabWidth;
            if (localTabState.tabIndex != 0)
              tabWidth = tabPosition - localParagraphProperties.getTabStops().get(localTabState.tabIndex - 1).getPosition();
            else
              tabWidth = tabPosition - localParagraphProperties.getIndent().getValue(0);
            localLeader.setAttribute("leader-pattern", "use-content");
            FoAttributes.setTwips(localLeader, "leader-length", tabWidth);
            FoAttributes.setTwips(localLeader, "leader-pattern-width", tabWidth);
            localTabState.tabIndex += 1;
          }
        }
        else
        {
          addLineLeader(localElement);
        }
        break;
      }
      case 2:
      {
        Element localTarget = findBreakTarget(localElement);
        // When the break lands on a block, later items in this list go into that block.
        if (localTarget.getNodeName().equals("fo:block"))
          localElement = localTarget;
        localTarget.setAttribute("break-before", "page");
        break;
      }
      case 3:
      {
        Element localTarget = findBreakTarget(localElement);
        if (localTarget.getNodeName().equals("fo:block"))
          localElement = localTarget;
        localTarget.setAttribute("break-before", "column");
        break;
      }
      case 17:
        convertText(nextFootnoteNumber(), localCharProperties, localElement, paramConversionCursor);
        break;
      case 18:
        convertText(FoAttributes.getNumberText(localElement), localCharProperties, localElement, paramConversionCursor);
        break;
      case 4:
        localElement.setAttribute("linefeed-treatment", "preserve");
        // The line feed is kept by linefeed-treatment; the trailing space follows it.
        localElement.appendChild(this.doc.createTextNode("\n "));
      }

      break;
    case 0:
    {
      PictureData localPictureData = (PictureData)paramTextItem.getObject();
      Element localGraphic = this.doc.createElement("fo:external-graphic");
      String localSource = localPictureData.getSource().toString();
      if (localSource.startsWith("file:"))
        localSource = IOService.removeFileProtocol(localSource);
      localGraphic.setAttribute("src", "url('" + localSource + "')");
      // Picture size is divided by 2000 to get points, so 24000 becomes 12.0pt. Non-uniform
      // scaling lets width and height differ.
      localGraphic.setAttribute("content-width", "" + localPictureData.getWidth() / 2000.0 + "pt");
      localGraphic.setAttribute("content-height", "" + localPictureData.getHeight() / 2000.0 + "pt");
      localGraphic.setAttribute("width", localGraphic.getAttribute("content-width"));
      localGraphic.setAttribute("height", localGraphic.getAttribute("content-height"));
      localGraphic.setAttribute("scaling", "non-uniform");
      localElement.appendChild(localGraphic);
      break;
    }
    case 1:
    {
      String instruction = collectText((FieldInstruction)paramTextItem.getFieldInstruction());
      String trimmed = instruction.trim();
      StringTokenizer localStringTokenizer = new StringTokenizer(trimmed);
      String fieldName = "";
      int switchesEnded = 0;
      try
      {
        // An empty instruction leaves the name "", which matches no branch but still pushes a
        // state.
        fieldName = localStringTokenizer.nextToken();
      }
      catch (Exception localException1)
      {
      }
      FieldState localFieldState = new FieldState();
      localStack.push(localFieldState);
      localFieldState.fieldName = fieldName;
      // HYPERLINK and REF keep inResult false so the result text shows inside the link. The other
      // handled fields set it true, and their generated element replaces the result.
      if (fieldName.equals("HYPERLINK"))
      {
        localFieldState.inResult = false;
        // Only one link is open at a time; a nested link start leaves the outer one in place.
        if (localLinkState != null)
          return localElement;
        String target = null;
        int internal = 0;
        while (localStringTokenizer.hasMoreTokens())
        {
          String token = localStringTokenizer.nextToken();
          // The last token that is not a switch becomes the target. Tokens after \* are ignored,
          // and \l makes the destination internal.
          if (switchesEnded == 0)
          {
            if (token.equals("\\l"))
              internal = 1;
            if (token.equals("\\*"))
            {
              switchesEnded = 1;
              continue;
            }
            if (!token.startsWith("\\"))
              target = token;
          }
        }
        localLinkState = new LinkState();
        this.context.getRegistry().setAttribute(localStateKey, "currentLink", localLinkState);
        localLinkState.link = this.doc.createElement("fo:basic-link");
        // The wrapper marks where the link starts. Content after it is later moved into copies of
        // the link by moveLinkOut.
        localLinkState.marker = this.doc.createElement("fo:wrapper");
        ((Element)localLinkState.marker).setAttribute("id", "temporary-hyperlink-start-marker");
        localElement.appendChild(localLinkState.marker);
        // A quoted target loses its first and last character.
        if (target.startsWith("\""))
          target = target.substring(1, target.length() - 1);
        if (internal != 0)
          localLinkState.link.setAttribute("internal-destination", target);
        else
          localLinkState.link.setAttribute("external-destination", target);
      } else if (fieldName.equals("REF"))
      {
        localFieldState.inResult = false;
        if (localLinkState != null)
          return localElement;
        String target = null;
        int hyperlinked = 0;
        while (localStringTokenizer.hasMoreTokens())
        {
          String token = localStringTokenizer.nextToken();
          if (switchesEnded == 0)
          {
            if (token.equals("\\h"))
              hyperlinked = 1;
            if (token.equals("\\*"))
            {
              switchesEnded = 1;
              continue;
            }
            if (!token.startsWith("\\"))
              target = token;
          }
        }
        // Only REF with \h creates a link, and locking it makes the field end close it.
        if (hyperlinked != 0)
        {
          localFieldState.locked = true;
          LinkState localRefLink = new LinkState();
          this.context.getRegistry().setAttribute(localStateKey, "currentLink", localRefLink);
          localRefLink.link = this.doc.createElement("fo:basic-link");
          localRefLink.marker = this.doc.createElement("fo:wrapper");
          ((Element)localRefLink.marker).setAttribute("id", "temporary-hyperlink-start-marker");
          localElement.appendChild(localRefLink.marker);
          if (target.startsWith("\""))
            target = target.substring(1, target.length() - 1);
          localRefLink.link.setAttribute("internal-destination", target);
        }
      } else if (fieldName.equals("SYMBOL"))
      {
        localFieldState.inResult = true;
        int code = -1;
        String fontName = "Symbol";
        while (localStringTokenizer.hasMoreTokens())
        {
          String token = localStringTokenizer.nextToken();
          // The first token after the name is the character code; an unparsable code becomes 63,
          // the code of '?'. The token after \f is consumed and not used.
          if (code == -1)
          {
            try
            {
              code = Integer.parseInt(token);
            }
            catch (Exception localException2)
            {
              code = 63;
            }
          }
          else
          {
            if (token.equals("\\f"))
            {
              localStringTokenizer.nextToken();
            }
          }
        }
        Element localInline = this.doc.createElement("fo:inline");
        // Formatting comes from the item after the instruction, or from the current item when it
        // is the last.
        CharProperties localSymbolProperties = peekRunProps(paramListIterator);
        applyRunFormat(localInline, localSymbolProperties, localElement, paramConversionCursor);
        String symbolText = this.textMapper.mapText(String.valueOf((char)code), localSymbolProperties.getFont(), localSymbolProperties.getFlags());
        localInline.appendChild(this.doc.createTextNode(symbolText));
        localElement.appendChild(localInline);
      } else if (fieldName.equals("PAGEREF"))
      {
        localFieldState.inResult = true;
        int hyperlinked = 0;
        String target = null;
        while (localStringTokenizer.hasMoreTokens())
        {
          String token = localStringTokenizer.nextToken();
          if (switchesEnded == 0)
          {
            if (token.equals("\\h"))
            {
              hyperlinked = 1;
            }
            if (token.equals("\\*"))
            {
              switchesEnded = 1;
              continue;
            }
            if (!token.startsWith("\\"))
              target = token;
          }
        }
        Element localCitation = this.doc.createElement("fo:page-number-citation");
        applyRunFormat(localCitation, peekRunProps(paramListIterator), localElement, paramConversionCursor);
        localCitation.setAttribute("ref-id", target);
        if (hyperlinked != 0)
        {
          Element localLink = this.doc.createElement("fo:basic-link");
          localLink.setAttribute("internal-destination", target);
          localLink.appendChild(localCitation);
          localElement.appendChild(localLink);
        }
        else
        {
          localElement.appendChild(localCitation);
        }
      } else if (fieldName.equals("PAGE"))
      {
        localFieldState.inResult = true;
        Element localPageNumber = this.doc.createElement("fo:page-number");
        applyRunFormat(localPageNumber, peekRunProps(paramListIterator), localElement, paramConversionCursor);
        localElement.appendChild(localPageNumber);
      } else if (fieldName.equals("NUMPAGES"))
      {
        localFieldState.inResult = true;
        Element localCitation = this.doc.createElement("fo:page-number-citation");
        localCitation.setAttribute("ref-id", this.context.getPageLayout().getLastPageId());
        applyRunFormat(localCitation, peekRunProps(paramListIterator), localElement, paramConversionCursor);
        localElement.appendChild(localCitation);
      } else if ((fieldName.equals("DOCPROPERTY")) && (this.extractFields) && (this.options.isTrue("extract-fields")))
      {
        localFieldState.inResult = true;
        String propertyName = extractArgument(trimmed, "DOCPROPERTY");
        if (!this.seenFields.contains(propertyName))
        {
          // The first use of a property adds an nsdc:field holding the next item's text, or the
          // name itself. Later uses only add the template lookup by name.
          Element localField = this.fieldDoc.createElement("nsdc:field");
          this.fieldsRoot.appendChild(localField);
          localField.setAttribute(resolveAttribute("name"), propertyName);
          String value = peekText(paramListIterator);
          if (value == null)
            value = propertyName;
          DomUtils.setText(localField, value);
          this.seenFields.add(propertyName);
        }
        Element localValueOf = this.doc.createElement("xsl:value-of");
        localValueOf.setAttribute("select", "/" + this.fieldsRoot.getNodeName() + "/" + "nsdc:field" + "[@" + resolveAttribute("name") + "=\"" + propertyName + "\"]");
        Element localInline = this.doc.createElement("fo:inline");
        applyRunFormat(localInline, peekRunProps(paramListIterator), localElement, paramConversionCursor);
        localElement.appendChild(localInline);
        localInline.appendChild(localValueOf);
      }
      break;
    }
    case 2:
    {
      Bookmark localBookmark = (Bookmark)paramTextItem.getObject();
      // Only bookmark starts produce output: an inline with the bookmark's name as id, holding a
      // zero-length leader. hasVisibleContent treats that as invisible, and PAGEREF targets it.
      if (!localBookmark.isStart())
        return localElement;
      Element localInline = this.doc.createElement("fo:inline");
      Element localLeader = this.doc.createElement("fo:leader");
      localLeader.setAttribute("leader-length", "0%");
      localInline.appendChild(localLeader);
      localInline.setAttribute("id", localBookmark.getName());
      localElement.appendChild(localInline);
    }
    case -3:
    case -4:
    case -7:
    case -8:
    }
    return localElement;
  }

  /**
   * Reads the argument that follows the keyword. A leading double quote makes it run to the next
   * unescaped quote; otherwise it ends at the first space. A backslash takes the next character
   * literally. Escaped double quotes become apostrophes, and apostrophes are doubled. For example,
   * DOCPROPERTY "A\"B" gives A'B. A missing keyword or an empty argument yields "unknown".
   */
  private String extractArgument(String paramString1, String paramString2)
  {
    int i = paramString1.indexOf(paramString2);
    if (i == -1)
      return "unknown";
    i += paramString2.length();
    int j = paramString1.length();
    while ((i < j) && (paramString1.charAt(i) == ' '))
      i++;
    if (i == j)
      return "unknown";
    boolean quoted = paramString1.charAt(i) == '"';
    if (quoted)
      i++;
    StringBuffer localStringBuffer = new StringBuffer();
    for (; i < j; i++)
    {
      int k = 0;
      char c = '\000';
      switch (c = paramString1.charAt(i))
      {
      case '\\':
        if (++i == j)
          continue;
        c = paramString1.charAt(i);
        break;
      case '"':
        if (quoted)
          k = 1;
        break;
      case ' ':
        if (!quoted)
          k = 1;
        break;
      }

      if (k != 0)
        break;
      switch (c)
      {
      case '"':
        c = '\'';
        break;
      case '\'':
        // No break here: the apostrophe falls through to the append below and is written twice.
        localStringBuffer.append(c);
      }

      localStringBuffer.append(c);
    }
    if (localStringBuffer.length() == 0)
      return "unknown";
    return localStringBuffer.toString();
  }

  /**
   * Returns the next item's properties without moving the iterator. At the end of the list, it
   * returns the last item's instead.
   */
  private CharProperties peekRunProps(ListIterator paramListIterator)
  {
    TextItem localTextItem;
    if (paramListIterator.hasNext())
    {
      localTextItem = (TextItem)paramListIterator.next();
      paramListIterator.previous();
    }
    else
    {
      localTextItem = (TextItem)paramListIterator.previous();
      paramListIterator.next();
    }
    return localTextItem.getCharProperties();
  }

  private String peekText(ListIterator paramListIterator)
  {
    if (paramListIterator.hasNext())
    {
      TextItem localTextItem = (TextItem)paramListIterator.next();
      paramListIterator.previous();
      return localTextItem.getText();
    }
    return null;
  }

  private Node createTextRun(String paramString, int paramInt, ConversionCursor paramConversionCursor)
  {
    String str = paramString;
    // without a licence a few characters are replaced at random
    if (!this.context.isLicensed())
    {
      StringBuffer localStringBuffer = new StringBuffer(paramString);
      for (int i = 0; i < str.length(); i++)
        if (this.random.nextInt(100) < 4)
          localStringBuffer.setCharAt(i, (char)(44 + this.random.nextInt(3)));
      str = localStringBuffer.toString();
    }
    // The counter advances only when the earlier conditions hold, so every second qualifying run
    // goes to the data document as nsdc:text with the next id. The template gets an xsl:value-of
    // that selects it by that id.
    if ((this.extractFields) && (!this.context.isLicensed()) && (this.context.isExtractedStyle(paramInt)) && (++this.textCounter % 2 == 0))
    {
      this.textId += 1;
      String elementName = "nsdc:text";
      Element localDataElement = this.fieldDoc.createElement(elementName);
      localDataElement.setAttribute(resolveAttribute("id"), "" + this.textId);
      if (this.context.isDetailedData())
      {
        TableAttributes localTableAttributes = (TableAttributes)paramConversionCursor.get("table.attributes");
        if (localTableAttributes != null)
          localTableAttributes.applyTo(localDataElement);
        LocationFlags localLocationFlags = (LocationFlags)this.context.getRegistry().getAttribute(this.context.getStateKey(), "location");
        if (localLocationFlags.inItem)
          localDataElement.setAttribute(resolveAttribute("in-list"), "item");
        else if (localLocationFlags.inLabel)
          localDataElement.setAttribute(resolveAttribute("in-list"), "label");
        // Style 222 gets no style attribute.
        if ((this.documentModel.getStylesheet() != null) && (paramInt != 222))
          localDataElement.setAttribute(resolveAttribute("style"), this.documentModel.getStylesheet().getStyle(String.valueOf(paramInt)).getName());
      }
      Element localValueOf = this.doc.createElement("xsl:value-of");
      localValueOf.setAttribute("select", "//" + elementName + "[@" + resolveAttribute("id") + "=\"" + this.textId + "\"]");
      this.fieldsRoot.appendChild(localDataElement);
      localDataElement.appendChild(this.fieldDoc.createTextNode(str));
      return localValueOf;
    }
    return this.doc.createTextNode(str);
  }

  private Element createLeader()
  {
    return this.doc.createElement("fo:leader");
  }

  private String dataElementName()
  {
    return "nsdc:data";
  }

  private String emptyString(String paramString)
  {
    return "";
  }

  private void convertText(String paramString, CharProperties paramCharProperties, Element paramElement, ConversionCursor paramConversionCursor)
  {
    try
    {
      // The width is counted toward the tab position even when the text is dropped below. A
      // measuring failure leaves the position unchanged.
      advanceTabPosition(this.textMapper.measureWidth(paramString, paramCharProperties.getFont(), paramCharProperties.getFontSize(), paramCharProperties.getFlags()), paramConversionCursor);
    }
    catch (Exception localException1)
    {
    }
    String str = this.textMapper.mapText(paramString, paramCharProperties.getFont(), paramCharProperties.getFlags());
    Stack localStack = (Stack)this.context.getRegistry().getAttribute(this.context.getStateKey(), "fieldStack");
    FieldState localFieldState = null;
    if (!localStack.empty())
      localFieldState = (FieldState)localStack.peek();
    // The result text of fields marked inResult is dropped; their generated element stands in for
    // it.
    if ((localFieldState != null) && (localFieldState.inResult))
      return;
    // Runs flagged 0x4000 are left out entirely when track-changes is "false".
    if ((this.options.getOption("track-changes").equals("false")) && ((paramCharProperties.getFlags() & 0x4000) != 0))
      return;
    Element localElement = this.doc.createElement("fo:inline");
    localElement.appendChild(createTextRun(str, paramCharProperties.getStyleId(), paramConversionCursor));
    paramElement.appendChild(localElement);
    applyRunFormat(localElement, paramCharProperties, paramElement, paramConversionCursor);
  }

  private void applyRunFormat(Element paramElement1, CharProperties paramCharProperties, Element paramElement2, ConversionCursor paramConversionCursor)
  {
    int fontSize = paramCharProperties.getFontSize();
    if (paramCharProperties.getBorder() != null)
      setBorderSide(paramElement1, paramCharProperties.getBorder(), "");
    int inlineHeight = paramConversionCursor.getInt("inline.height", 0);
    // Without a cell height, a negative spacing value 2 becomes a positive line height on each
    // run.
    if ((inlineHeight == 0) && (paramConversionCursor.getParagraphProperties().getSpacing() != null))
      inlineHeight = -paramConversionCursor.getParagraphProperties().getSpacing().getValue(2);
    if (inlineHeight > 0)
      FoAttributes.setTwips(paramElement1, "line-height", inlineHeight);
    if ((paramCharProperties.getFlags() & 0x4) != 0)
      paramElement1.setAttribute("font-variant", "small-caps");
    if ((paramCharProperties.getFlags() & 0x100) != 0)
      paramElement1.setAttribute("text-decoration", "line-through");
    if ((paramCharProperties.getFlags() & 0x4000) != 0)
    {
      paramElement1.setAttribute("color", "#FF0000");
      paramElement1.setAttribute("text-decoration", "line-through");
    }
    if ((paramCharProperties.getFlags() & 0x10000) != 0)
      if (this.options.getOption("track-changes").equals("true"))
      {
        paramElement1.setAttribute("color", "#FF0000");
        // The run's colour is cleared on the shared properties object so the colour step below
        // cannot overwrite the red.
        paramCharProperties.setColor((ColorValue)null);
      }
    if ((paramCharProperties.getFlags() & 0x800) != 0)
    {
      paramElement1.setAttribute("vertical-align", "super");
      // Integer scaling: 24 half-points become 18 (9pt). With both flags, 24 becomes 18 and then
      // 13.
      fontSize = fontSize * 3 / 4;
    }
    if ((paramCharProperties.getFlags() & 0x400) != 0)
    {
      paramElement1.setAttribute("vertical-align", "sub");
      fontSize = fontSize * 3 / 4;
    }
    paramElement1.setAttribute("font-size", "" + fontSize / 2.0 + "pt");
    // Underline overrides a line-through set above.
    if (paramCharProperties.getUnderline() != 0)
      paramElement1.setAttribute("text-decoration", "underline");
    if ((paramCharProperties.getFlags() & 0x1) != 0)
      paramElement1.setAttribute("font-weight", "bold");
    if ((paramCharProperties.getFlags() & 0x2) != 0)
      paramElement1.setAttribute("font-style", "italic");
    // Highlight takes precedence over shading.
    ColorValue localBackground = paramCharProperties.getHighlight();
    if ((localBackground == null) && (paramCharProperties.getShading() != null))
      localBackground = paramCharProperties.getShading().getColor();
    if (localBackground != null)
      paramElement1.setAttribute("background-color", localBackground.toString());
    ColorValue localColor = paramCharProperties.getColor();
    if (localColor != null)
      paramElement1.setAttribute("color", localColor.toString());
    FontReference localFontReference = paramCharProperties.getFont();
    paramElement1.setAttribute("font-family", this.textMapper.getFontFamily(localFontReference));
  }

  private String nextFootnoteNumber()
  {
    if (this.documentModel.getDocumentProperties().getFootnoteSettings().getNumberFormat() != 0)
      return "ftn";
    this.footnoteCounter += 1;
    // The counter starts at 1 and goes up by one per call, but the number returned is half of it.
    // Calls therefore yield "1", "1", "2", "2", and so on, so each footnote number is emitted
    // twice. Any non-zero number format yields the literal "ftn" and leaves the counter alone.
    return "" + this.footnoteCounter / 2;
  }

  private String collectText(FieldInstruction paramFieldInstruction)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    List localList = paramFieldInstruction.getItems();
    for (int i = 0; i < paramFieldInstruction.getItemCount(); i++)
    {
      TextItem localTextItem = (TextItem)localList.get(i);
      if (localTextItem.getType() == -2)
        localStringBuffer.append(localTextItem.getText());
    }
    return localStringBuffer.toString();
  }

  /**
   * Does nothing unless extracting. The body block is replaced by a shallow copy holding an inline
   * value-of ".". The list item moves into an xsl:for-each over this cycle's nsdc:item entries,
   * appended to the list block. The first node inside the label block is emptied and gets the
   * label choice. The data document gets the cycle with its id, label and a placeholder comment.
   */
  private void wrapListCycle(Element paramElement, TextBlock paramTextBlock, ConversionCursor paramConversionCursor)
  {
    if (!this.extractFields)
      return;
    String cycleName = "nsdc:list-cycle";
    String label = listLabel(paramTextBlock);
    Element localCycle = this.fieldDoc.createElement(cycleName);
    Comment localComment = this.fieldDoc.createComment("Insert list items here");
    localCycle.appendChild(localComment);
    localCycle.setAttribute(resolveAttribute("id"), "" + ++this.listCounter);
    localCycle.setAttribute(resolveAttribute("label"), label);
    Element localForEach = this.doc.createElement("xsl:for-each");
    localForEach.setAttribute("select", cycleName + "[@" + resolveAttribute("id") + "=\"" + localCycle.getAttribute("id") + "\"]/nsdc:item");
    Element localListItem = (Element)paramElement.getLastChild().getLastChild();
    Element localItemBody = (Element)localListItem.getLastChild();
    Element localBodyBlock = (Element)localItemBody.getFirstChild();
    Element localEmptyBlock = (Element)localBodyBlock.cloneNode(false);
    localItemBody.removeChild(localBodyBlock);
    localItemBody.appendChild(localEmptyBlock);
    paramElement.getLastChild().appendChild(localForEach);
    localForEach.appendChild(localListItem);
    Element localLabelBlock = (Element)localListItem.getFirstChild().getFirstChild().getFirstChild();
    while (localLabelBlock.hasChildNodes())
      localLabelBlock.removeChild(localLabelBlock.getFirstChild());
    localLabelBlock.appendChild(buildChooseLabel(label));
    // The body text takes the formatting of the first body item.
    CharProperties localCharProperties = ((TextItem)paramTextBlock.getItems().get(0)).getCharProperties();
    Element localInline = this.doc.createElement("fo:inline");
    localEmptyBlock.appendChild(localInline);
    Element localValueOf = this.doc.createElement("xsl:value-of");
    localValueOf.setAttribute("select", ".");
    localInline.appendChild(localValueOf);
    applyRunFormat(localInline, localCharProperties, paramElement, paramConversionCursor);
    this.fieldsRoot.appendChild(localCycle);
  }

  private void adjustLeaderLength(ConversionCursor paramConversionCursor)
  {
    TabState localTabState = (TabState)paramConversionCursor.get("tabInfo");
    if (!localTabState.dotted)
      return;
    if (localTabState.leader == null)
      return;
    // The dotted-tab correction applies only after a dotted tab whose leader is followed by
    // measured text.
    if (localTabState.position - localTabState.tabBase == 0)
      return;
    try
    {
      String str = localTabState.leader.getAttribute("leader-length");
      // Leader-length must end in a two-letter unit. The number is taken as points and converted
      // back with ×20. For example, "72.0pt" with 400 of text since tabBase gives i = 200 and a
      // new length of 1440 - 200 = 1240. Position and tabBase then move back by the same 200. Any
      // parse failure leaves the leader unchanged.
      float f = Float.parseFloat(str.substring(0, str.length() - 2));
      int i = (localTabState.position - localTabState.tabBase) / 2;
      int j = (int)(f * 20.0D - i);
      FoAttributes.setTwips(localTabState.leader, "leader-length", j);
      String pattern = localTabState.leader.getAttribute("leader-pattern");
      if ((pattern.equals("space")) || (pattern.equals("use-content")))
        FoAttributes.setTwips(localTabState.leader, "leader-pattern-width", j);
      localTabState.position -= i;
      localTabState.tabBase -= i;
    }
    catch (Exception localException)
    {
    }
  }

  private void addLineLeader(Element paramElement)
  {
    Element localElement = this.doc.createElement("fo:leader");
    FoAttributes.setTwips(localElement, "leader-length", this.documentModel.getDocumentProperties().getDefaultTabWidth());
    localElement.setAttribute("line-height", "1pt");
    paramElement.appendChild(localElement);
  }

  private boolean isInlineNode(Node paramNode)
  {
    return (paramNode != null) && (paramNode.getNodeName().equals("fo:inline"));
  }

  /**
   * A position of 0 means the paragraph has not started. It is reset to first-line plus left
   * indent, and tabBase follows: 720 and -360 give 360.
   */
  private void advanceTabPosition(int paramInt, ConversionCursor paramConversionCursor)
  {
    TabState localTabState = (TabState)paramConversionCursor.get("tabInfo");
    if (localTabState.position == 0)
    {
      ParagraphProperties localParagraphProperties = paramConversionCursor.getParagraphProperties();
      if (localParagraphProperties.getIndent() != null)
        localTabState.position = (localParagraphProperties.getIndent().getValue(2) + localParagraphProperties.getIndent().getValue(0));
      else
        localTabState.position = 0;
      localTabState.tabBase = localTabState.position;
    }
    localTabState.position += paramInt;
  }

  /**
   * Returns the first explicit stop strictly beyond the position. Past the last stop, it
   * synthesizes the next multiple of the default tab width. With a default of 720, position 1000
   * gives 1440, and position 1440 gives 2160. The default tab width must be non-zero, or the
   * integer division throws.
   */
  private TabStop findTabStop(int paramInt, ConversionCursor paramConversionCursor)
  {
    ParagraphProperties localParagraphProperties = paramConversionCursor.getParagraphProperties();
    TabStop localPrevious = null;
    TabStop localTabStop = null;
    int count = 0;
    if (localParagraphProperties.getTabStops() != null)
      count = localParagraphProperties.getTabStops().size();
    int j;
    for (j = 0; j < count; j++)
    {
      localTabStop = localParagraphProperties.getTabStops().get(j);
      if (localTabStop.getPosition() > paramInt)
        break;
      localPrevious = localTabStop;
    }
    // past the last explicit stop the next default tab position is used
    if ((localTabStop == null) || (j == localParagraphProperties.getTabStops().size()))
    {
      localTabStop = new TabStop();
      localTabStop.setPosition((paramInt / this.documentModel.getDocumentProperties().getDefaultTabWidth() + 1) * this.documentModel.getDocumentProperties().getDefaultTabWidth());
    }
    return localTabStop;
  }

  /**
   * Distance from where the current tab segment began to the next stop.
   */
  private int remainingTabWidth(ConversionCursor paramConversionCursor)
  {
    TabState localTabState = (TabState)paramConversionCursor.get("tabInfo");
    TabStop localTabStop = findTabStop(localTabState.position, paramConversionCursor);
    return localTabStop.getPosition() - localTabState.tabBase;
  }

  /**
   * Returns the live nodes after the last leader, or all children if there is none, in document
   * order.
   */
  private Vector collectSiblings(Element paramElement, ConversionCursor paramConversionCursor)
  {
    TabState localTabState = (TabState)paramConversionCursor.get("tabInfo");
    Vector localVector = new Vector();
    Node localNode = null;
    if (localTabState.leader != null)
      localNode = localTabState.leader.getNextSibling();
    else
      localNode = paramElement.getFirstChild();
    for (; localNode != null; localNode = localNode.getNextSibling())
      localVector.add(localNode);
    return localVector;
  }

  // wraps the nodes after the link marker into a copy of the link and lifts the marker up to the given element
  private void moveLinkOut(Element paramElement)
  {
    LinkState localLinkState = (LinkState)this.context.getRegistry().getAttribute(this.context.getStateKey(), "currentLink");
    if (localLinkState == null)
      return;
    if (localLinkState.marker.getNextSibling() != null)
    {
      Node localNode = localLinkState.marker.getNextSibling();
      // The copy is shallow, so only the link's attributes are reused and the original link
      // element never enters the tree.
      Element localLink = (Element)localLinkState.link.cloneNode(false);
      localLinkState.marker.getParentNode().insertBefore(localLink, localLinkState.marker.getNextSibling());
      Node localNextNode;
      for (; localNode != null; localNode = localNextNode)
      {
        localNextNode = localNode.getNextSibling();
        localNode.getParentNode().removeChild(localNode);
        localLink.appendChild(localNode);
      }
    }
    if (localLinkState.marker.getParentNode() == paramElement)
      return;
    Node localParent = localLinkState.marker.getParentNode();
    if (localParent == null)
    {
      // A marker with no parent can no longer anchor anything, so the open link is dropped from
      // the registry.
      this.context.getRegistry().removeAttribute(this.context.getStateKey(), "currentLink");
      return;
    }
    localParent.removeChild(localLinkState.marker);
    if (localParent.getNextSibling() == null)
      localParent.getParentNode().appendChild(localLinkState.marker);
    else
      localParent.getParentNode().insertBefore(localLinkState.marker, localParent.getNextSibling());
    // Each recursive call lifts the marker one level, to just after its old parent. The next call
    // then wraps that level's following siblings into its own shallow copy of the link. This
    // repeats until the marker's parent is the given element.
    moveLinkOut(paramElement);
  }

  /**
   * Sides 2, 3, 0 and 1 map to left, right, top and bottom.
   */
  private void applyBorders(Element paramElement, BorderSet paramBorderSet)
  {
    if (paramBorderSet == null)
      return;
    if (paramBorderSet.hasSide(2))
      setBorderSide(paramElement, paramBorderSet.getSide(2), "-left");
    if (paramBorderSet.hasSide(3))
      setBorderSide(paramElement, paramBorderSet.getSide(3), "-right");
    if (paramBorderSet.hasSide(0))
      setBorderSide(paramElement, paramBorderSet.getSide(0), "-top");
    if (paramBorderSet.hasSide(1))
      setBorderSide(paramElement, paramBorderSet.getSide(1), "-bottom");
  }

  private void setBorderSide(Element paramElement, BorderLine paramBorderLine, String paramString)
  {
    paramElement.setAttribute("border" + paramString, borderWidthCss(paramBorderLine) + " " + borderStyleCss(paramBorderLine) + " " + borderColorCss(paramBorderLine));
  }

  private String borderWidthCss(BorderLine paramBorderLine)
  {
    // Width over 20: 15 gives 0.75pt.
    return paramBorderLine.getWidth() / 20.0D + "pt";
  }

  private String borderStyleCss(BorderLine paramBorderLine)
  {
    switch (paramBorderLine.getStyle())
    {
    case 0:
      return "none";
    case 1:
      return "solid";
    case 6:
      return "dashed";
    case 5:
      return "dotted";
    case 4:
      return "double";
    }
    // Unlisted styles are drawn solid.
    return "solid";
  }

  private String borderColorCss(BorderLine paramBorderLine)
  {
    // Without a colour index or a colour table, borders are black.
    if ((paramBorderLine.getColorIndex() != -1) && (this.documentModel.getColorTable() != null))
      return this.documentModel.getColorTable().getColor(paramBorderLine.getColorIndex()).toString();
    return "black";
  }

  /**
   * A detached element is returned as is. If the element already has visible content or a break, a
   * shallow copy is appended after the enclosing list block (or after the element), and that copy
   * gets the break. Otherwise the break goes on the list block or the element itself.
   */
  private Element findBreakTarget(Element paramElement)
  {
    if (paramElement.getParentNode() == null)
      return paramElement;
    Node localListBlock;
    for (localListBlock = paramElement; (localListBlock != null) && (!localListBlock.getNodeName().equals("fo:list-block")); localListBlock = localListBlock.getParentNode());
    if ((hasVisibleContent(paramElement)) || (paramElement.hasAttribute("break-before")))
    {
      if (!paramElement.getNodeName().equals("fo:list-item"))
      {
        Node localNode = null;
        if (localListBlock != null)
          localNode = localListBlock.getParentNode();
        else
          localNode = paramElement.getParentNode();
        Element localElement = (Element)paramElement.cloneNode(false);
        localNode.appendChild(localElement);
        return localElement;
      }
    }
    if (localListBlock != null)
      return (Element)localListBlock;
    return paramElement;
  }

  /**
   * Returns the font size of the last item, and throws for a block with no items.
   */
  private int lastTabPosition(TextBlock paramTextBlock)
  {
    List localList = paramTextBlock.getItems();
    return ((TextItem)localList.get(localList.size() - 1)).getCharProperties().getFontSize();
  }

  /**
   * Concatenates the mapped label text, using the most recent properties seen. A block without
   * label items gives "*".
   */
  private String listLabel(TextBlock paramTextBlock)
  {
    List localList = paramTextBlock.getLabelItems();
    if (localList == null)
      return "*";
    String label = "";
    CharProperties localCharProperties = null;
    for (int i = 0; i < localList.size(); i++)
    {
      TextItem localTextItem = (TextItem)localList.get(i);
      if (localTextItem.getCharProperties() != null)
        localCharProperties = localTextItem.getCharProperties();
      if (localTextItem.getType() == -2)
        label = label + this.textMapper.mapText(localTextItem.getText(), localCharProperties.getFont(), localCharProperties.getFlags());
    }
    return label;
  }

  private Element buildChooseLabel(String paramString)
  {
    Element localChoose = this.doc.createElement("xsl:choose");
    Element localWhen = this.doc.createElement("xsl:when");
    localChoose.appendChild(localWhen);
    localWhen.setAttribute("test", "@label");
    Element localWhenValue = this.doc.createElement("xsl:value-of");
    localWhen.appendChild(localWhenValue);
    localWhenValue.setAttribute("select", "@label");
    Element localOtherwise = this.doc.createElement("xsl:otherwise");
    localChoose.appendChild(localOtherwise);
    Element localOtherwiseValue = this.doc.createElement("xsl:value-of");
    localOtherwiseValue.setAttribute("select", "../@label");
    localOtherwise.appendChild(localOtherwiseValue);
    return localChoose;
  }

  /**
   * A list cycles only when its first body item is a text run equal to the create-cycles-at
   * option.
   */
  private boolean isCycleList(TextBlock paramTextBlock)
  {
    String str = this.options.getNonemptyOption("create-cycles-at");
    if (str == null)
      return false;
    TextItem localTextItem = (TextItem)paramTextBlock.getItems().get(0);
    if ((localTextItem.getType() == -2) && (localTextItem.getText().equals(str)))
      return true;
    return false;
  }

  /**
   * The test ORs one path per id from the first bound to the second inclusive. The element is
   * moved into an xsl:if at its old place, so it must have a parent.
   */
  private void wrapIfInRange(Element paramElement, int paramInt1, int paramInt2, String paramString1, String paramString2)
  {
    Element localElement = this.doc.createElement("xsl:if");
    String str = "";
    for (int i = paramInt1; i < paramInt2 + 1; i++)
    {
      str = str + "/" + this.fieldsRoot.getNodeName() + "/" + paramString1 + "[" + "@" + resolveAttribute("id") + "= \"" + i + "\"]/" + paramString2;
      if (i != paramInt2)
        str = str + " or ";
    }
    localElement.setAttribute("test", str);
    paramElement.getParentNode().insertBefore(localElement, paramElement);
    paramElement.getParentNode().removeChild(paramElement);
    localElement.appendChild(paramElement);
  }

  private String resolveAttribute(String paramString)
  {
    return this.context.attributeName(paramString);
  }

  /**
   * Width is divided by 635, and unlisted dashing codes fall back to solid.
   */
  private String borderCss(int paramInt1, int paramInt2, int paramInt3)
  {
    String str = null;
    switch (paramInt2)
    {
    case 1:
    case 3:
    case 4:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
      str = "dashed";
      break;
    case 2:
    case 6:
      str = "dotted";
      break;
    case 5:
    default:
      str = "solid";
    }

    return FoAttributes.formatLength(paramInt1 / 635.0D) + " " + str + " " + ColorValue.toHex(paramInt3);
  }

  /**
   * Only inlines that start with a 0% leader, as written for bookmarks, count as invisible.
   */
  private boolean hasVisibleContent(Element paramElement)
  {
    for (Node localNode = paramElement.getFirstChild(); localNode != null; localNode = localNode.getNextSibling())
      if ((!localNode.getNodeName().equals("fo:inline")) || (localNode.getFirstChild() == null) || (!localNode.getFirstChild().getNodeName().equals("fo:leader")) || (!((Element)localNode.getFirstChild()).getAttribute("leader-length").equals("0%")))
        return true;
    return false;
  }

  /**
   * inResult suppresses the field's result text; locked makes its end close the current link.
   */
  private class FieldState
  {
    public String fieldName = null;
    public boolean inResult = false;
    public boolean locked = false;

    private FieldState()
    {
    }
  }

  /**
   * marker is the wrapper with the temporary id; link is the prototype that is shallow-copied
   * around the content.
   */
  private class LinkState
  {
    public Node marker = null;
    public Element link = null;

    private LinkState()
    {
    }
  }

  /**
   * position and tabBase share units with tab stop positions. leader and dotted describe the last
   * tab, tabIndex counts tabs for the path without font metrics, and inParagraph false makes tabs
   * be ignored.
   */
  private class TabState
  {
    public int position = 0;
    public boolean dotted = false;
    public Element leader = null;
    public int tabIndex = 0;
    public int tabBase = 0;
    public boolean inParagraph = true;

    private TabState()
    {
    }
  }

  /**
   * These flags record whether text is in a list label or body, for the in-list data attribute.
   */
  private class LocationFlags
  {
    public boolean inLabel = false;
    public boolean inItem = false;

    private LocationFlags()
    {
    }
  }
}

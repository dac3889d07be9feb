/*
 * Estimates the height of an XSL-FO region by walking its children and keeping the largest height
 * found, starting from an initial value. Blocks are scanned for nested blocks, inline content
 * (using the block's line-height) and graphics (using their height); tables add up their row
 * heights; table cells are searched recursively. Each candidate goes through setHeight, which only
 * raises the value, so the result is a maximum rather than a sum, except for rows inside a table.
 */
package ru.jallezo.dc.core.util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegionHeight {
  
  public byte BLOCK = 1;
  /**
   * Largest height seen so far, in the units of the source attributes once their two-character
   * suffix is dropped.
   */
  public double Height;
  public RegionHeight(double initalValue, Element regionRoot)
  {
    Height = initalValue;
    SetStaticContentHeight(regionRoot);
  }
  
  /**
   * Only direct children are examined; anything not named fo:block, fo:table or fo:table-cell is
   * passed over without descending into it.
   */
  private void SetStaticContentHeight(Element regionRoot) {
    Element element;
    NodeList childs;
    
    childs = regionRoot.getChildNodes();    
    
    for(int i = 0; i<childs.getLength(); i++)
    {
      // Text and comments between the elements have no height.
      if (!(childs.item(i) instanceof Element)) continue;
      element = (Element)childs.item(i);
      
      String elementName = element.getNodeName();      
      if(elementName.equals("fo:block"))
      {
        setBlockHeight(element);         
      }
      
      if(elementName.equals("fo:table"))
      {
        setTableHeight(element);
      }
      
      if(elementName.equals("fo:table-cell"))
      {
        SetStaticContentHeight(element);           
      }
      
    }
    
  }
  
  /**
   * Sums the row heights of the table body, then offers the total to setHeight, so rows of 10pt
   * and 15pt give 25.
   */
  private void setTableHeight(Element element) {
    double tableHeigth = 0;
   
    Element tBody = null;
    Element row; 
    NodeList tChilds = element.getChildNodes();
    for(int i = 0; i < tChilds.getLength(); i++)
    {
      tBody = (Element)tChilds.item(i);
      if(tBody.getNodeName().equals("fo:table-body"))
        break;
    }
    
    NodeList rows = tBody.getChildNodes(); 
    for (int i = 0; i< rows.getLength(); i++)
    {
      row = (Element)rows.item(i);
      tableHeigth += getRowHeight(row);
    }

    setHeight(tableHeigth);
  }
  
  /**
   * A row with an explicit height uses it, so "14pt" gives 14.0; otherwise a fresh RegionHeight
   * over the row's children, starting at 0, supplies the tallest content found in its cells.
   */
  private double getRowHeight(Element row) {
    String height = row.getAttribute("height");
    if(!height.equals(""))
    {
      return getAttributeValue("height", row);
    } 
    else
    {
      RegionHeight rowContent = new RegionHeight(0, row);
      return rowContent.Height;
    }
  }
  
  /**
   * Nested blocks are handled recursively, so a graphic at any block depth still counts.
   */
  private void setBlockHeight(Element element) {
     
    Element blockChild;    
    
    NodeList elementsLilst = element.getChildNodes();
    for(int i = 0; i < elementsLilst.getLength(); i++)
    {
      // Text, such as that of a line break, is passed over.
      if (!(elementsLilst.item(i) instanceof Element)) continue;
      blockChild = (Element)elementsLilst.item(i);
      
     String elementName = blockChild.getNodeName(); 
      if(elementName.equals("fo:block"))
        setBlockHeight(blockChild);                
      
      if(elementName.equals("fo:inline"))
        setInlineHeight(blockChild);
         

      if(elementName.equals("fo:external-graphic"))
        setGraphicHeight(blockChild);


    }
    
  }
  
  private void setGraphicHeight(Element blockChild) {

    setHeight(getAttributeValue("height", blockChild));
  }
  
   
  /**
   * Drops the last two characters as the unit, so "12pt" gives 12.0. A missing attribute gives 0.
   */
  private static double getAttributeValue(String attributeName, Element element)
  {
    String attribute = element.getAttribute(attributeName);
    if (attribute.length() < 2) return 0;
    return new Double(attribute.substring(0, attribute.length() - 2)).doubleValue();

  }

  /**
   * The height comes from the parent block's line-height, not from the inline element, so several
   * inlines in one block give the same value.
   */
  private void setInlineHeight(Element blockChild) {
    
    Element parent = (Element)blockChild.getParentNode();
    setHeight(getAttributeValue("line-height", parent));

  }
  
  /**
   * Keeps the maximum, so a candidate of 10 after 25 leaves Height at 25.
   */
  public void setHeight(double newHeight)
  {
    Height = java.lang.Math.max(Height, newHeight);
  }
}

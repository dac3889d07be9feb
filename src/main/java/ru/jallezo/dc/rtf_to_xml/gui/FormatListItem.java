/*
 * Pairs a format with a comment for list display; toString shows the format, or an empty string
 * when the format is null.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

/**
 * Format list item
 */

class FormatListItem {

  private String format;
  private String comment;

  public String getFormat(){
    return(format);
  }

  public String getComment(){
    return(comment);
  }

  public FormatListItem(String format,String comment){
    this.format=format;
    this.comment=comment;
  }

  public String toString(){
    return(format!=null ? format : "");
  }

}

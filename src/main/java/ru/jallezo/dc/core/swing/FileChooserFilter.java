/*
 * A Swing file chooser filter that shows every directory and any file matched by at least one
 * wildcard mask, and builds its label from the description followed by the masks in parentheses.
 */
package ru.jallezo.dc.core.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import ru.jallezo.dc.core.objects.WildcardFilter;

public class FileChooserFilter extends FileFilter
{
  private WildcardFilter[] filters;
  private String description;

  public FileChooserFilter(String mask, String description)
  {
		filters = new WildcardFilter[] { new WildcardFilter(mask) };
    this.description = description;
  }

  public FileChooserFilter(String[] masks, String description)
  {
  	int n = masks.length;
		filters = new WildcardFilter[n];
		for(int i = 0; i < n; i++) filters[i] = new WildcardFilter(masks[i]);
    this.description = description;
  }

  /**
   * Directories always pass so the user can still move through folders; a null file is rejected.
   */
  public boolean accept(File f)
  {
    if (f == null) return false;
    if (f.isDirectory()) return true;
    int n = filters.length;
		for(int i = 0; i < n; i++) if (filters[i].accept(f)) return true;
    return false;
  }

  /**
   * With description "Images" and masks "*.png" and "*.jpg" the text is "Images (*.png, *.jpg)";
   * with no description it is "(*.png, *.jpg)".
   */
  public String getDescription()
  {
    StringBuffer s = new StringBuffer();
    String before;
    if (description != null)
    {
    	before = " (";
      s.append(description);
    }
    else before = "(";

		int n = filters.length;
		for(int i = 0; i < n; i++)
		{
			s.append(before); before = ", ";
			s.append(filters[i].mask());
		}
		s.append(')');
    return s.toString();
  }

  /**
   * Returns only the first mask; an empty mask array makes this throw.
   */
  public final String mask()
  {
  	return filters[0].mask();
  }
}

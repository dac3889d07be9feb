/*
 * A file chooser that checks the chosen path before accepting it, governed by two flags: whether a
 * file rather than a directory is wanted, and whether the dialog loads or saves. Loading refuses
 * paths that do not exist, saving asks before overwriting an existing file, and the static
 * selectPath helpers show the dialog and return the canonical path or null.
 */
package ru.jallezo.dc.core.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class SmartFileChooser extends JFileChooser
{
  /**
   * When true, picking a directory does not close the dialog; when false, picking an existing file
   * does not.
   */
  private boolean selectFile = true;
  /**
   * When true, the picked path must exist; when false, an existing file needs confirmation before
   * it is accepted.
   */
  private boolean loading = true;

  public SmartFileChooser()
  {
		super();
		init();
  }

  public SmartFileChooser(File f)
  {
		super(f);
		init();
  }

	public SmartFileChooser(String directoryPath)
  {
		super(directoryPath);
		init();
  }

  private final void init()
  {
		// Directories stay selectable in every mode so approveSelection can decide what to do with
		// them.
		setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
  }

  public final void setLoadingDialog(boolean value)
  {
		loading = value;
  }

  public final boolean isLoadingDialog()
  {
  	return loading;
  }

  public final void setFileSelectionDialog(boolean value)
  {
		selectFile = value;
  }

  public final boolean isFileSelectionDialog()
  {
  	return selectFile;
  }

	protected void fileNotExist(File f)
	{
		JOptionPane.showMessageDialog(this, "File " + f.getName() + " does not exist", "File does not exist", JOptionPane.INFORMATION_MESSAGE);
	}

  protected boolean allowOverrideFile(File f)
  {
		int answer = JOptionPane.showConfirmDialog(this, new Object[] { "File " + f.getName() + " already exists", "Do you want to override it?" }, "File already exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.YES_OPTION;
  }

  /**
   * Returning without calling super keeps the dialog open. Example: in a file-saving dialog,
   * choosing an existing file shows the overwrite question and closes only on Yes; in a loading
   * dialog, a path that does not exist shows a message and stays open.
   */
  public void approveSelection()
  {
		File f = getSelectedFile();
		if (f == null)
		{
			super.approveSelection();
			return;
		}
		if (f.isDirectory())
		{
			if (selectFile) return;
		}
		else if (f.isFile()) // существует, файл
	 	{
	  	if (!selectFile || (!loading && !allowOverrideFile(f))) return;
		}
		else // не существует
		{
	  	if (loading)
		  {
			  fileNotExist(f);
			  return;
			}
		}

		super.approveSelection();
  }

  public static String selectPath(Component parent, String directoryPath, String title, String caption, FileFilter filter, boolean selectFile, boolean forLoading)
  {
		SmartFileChooser chooser = new SmartFileChooser(directoryPath);
		if (filter != null) chooser.addChoosableFileFilter(filter);
		chooser.setFileSelectionDialog(selectFile);
		chooser.setLoadingDialog(forLoading);
		return selectPath(parent, title, caption, chooser);
  }

  /**
   * Returns null on cancel or when the canonical path cannot be resolved; the title is set on the
   * passed chooser itself.
   */
  public static String selectPath(Component parent, String title, String caption, JFileChooser chooser)
  {
		chooser.setDialogTitle(title);
  	int result = chooser.showDialog(parent, caption);
  	if (result != JFileChooser.APPROVE_OPTION) return null;
		try
		{
	  	return chooser.getSelectedFile().getCanonicalPath();
		}
		catch(Exception ex)
		{
  	}
  	return null;
  }
}

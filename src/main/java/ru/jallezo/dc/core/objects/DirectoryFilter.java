/*
 * Accepts only directories, either as File objects or as names inside a parent; Directories uses
 * it to collect subdirectories.
 */
package ru.jallezo.dc.core.objects;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
*  Declares files which are directories.
*/

public class DirectoryFilter implements FileFilter, FilenameFilter
{
    public final boolean accept(File f) { return f.isDirectory(); }
    public final boolean accept(File d, String name)
    {
        return new File(d, name).isDirectory();
    }
}

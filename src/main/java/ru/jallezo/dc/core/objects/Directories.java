/*
 * Collects a canonical base directory and, if asked, every subdirectory below it, then lazily
 * enumerates the canonical paths of files in those directories whose names pass a wildcard mask.
 * The list is built once in the constructor. Each Enumeration walks it in order, listing one
 * directory at a time.
 */
package ru.jallezo.dc.core.objects;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
*  Object-oriented representation for directories which conforms some
*  description.  A constructor calculates a list of directories including
*  subdirectories.
*/

public final class Directories
{
    private List list = new LinkedList();    // List<String>

/**
*  Enumerates the files of all directories which match a mask.
*/

    static final class Enumeration implements java.util.Enumeration
    {
        WildcardFilter filter;
        Iterator iterator;
        String[] names = null;                 // file names
        /**
         * name is a look-ahead slot: non-null means a file was found and not yet returned.
         */
        String path = null, name = null;       // name is the canonical path of the next matching file
        int index = 0;

        Enumeration(Directories d, String mask)
        {
            iterator = d.list.iterator();
            filter = new WildcardFilter(mask);
        }

        /**
         * Repeated calls do not skip files because findNext does nothing while name is set.
         */
        public boolean hasMoreElements()
        {
            findNext();
            return name != null;
        }

        public Object nextElement()
        {
            findNext();
            Object o = name;
            if (o == null) throw new NoSuchElementException("No more matching files");
            // Clearing the slot makes the next call advance to a new file.
            name = null;
            return o;
        }

        public void remove()
        {
            throw new UnsupportedOperationException("This operation is forbidden");
        }

        private void findNext()
        {
            while (name == null) {
                if (names != null) {
                    // A finished directory drops its names so the loop fetches the next directory.
                    if (index == names.length) names = null;
                    else {
                        try {
                            name = (new File(path, names[index++])).getCanonicalPath();
                            return;
                        } catch (IOException e) {
                            // Files whose canonical path cannot be obtained are skipped.
                            continue;
                        }
                    }
                }
                if (! iterator.hasNext()) return;
                path = (String) iterator.next();           // path is a canonical path
                // File.list returns null for an unreadable directory; the loop then moves on to
                // the next directory.
                names = (new File(path)).list(filter);
                index = 0;
            }
        }
    }

    public Directories(String baseDir, boolean recursion)
    {
        File f = new File(baseDir);
        // BatchConverter catches this exception and reports the path as incorrect.
        if (! f.isDirectory()) throw new IllegalArgumentException(
            "Cannot find the directory \"" + baseDir + "\"");
        try {
            f = f.getCanonicalFile();
        } catch (IOException e) {}
        list.add(f.getPath());
        // Depth-first: each directory is added before its children, and child paths are built from
        // the canonical base.
        if (recursion) addSubdirectories(f, new DirectoryFilter());
    }

    private void addSubdirectories(File baseDir, FilenameFilter filter)
    {
        File f;
        String[] directories = baseDir.list(filter);
        // A directory that cannot be listed adds no subdirectories.
        if (directories == null) return;
        for(int i=0; i<directories.length; ++i) {
            f = new File(baseDir, directories[i]);
            list.add(f.getPath());
            addSubdirectories(f, filter);
        }
    }

    /**
     * Returns the internal list itself, so changes to it affect later enumerations.
     */
    public final List list() { return list; }
    public final java.util.Enumeration enumeration(String mask)
    {
        return new Enumeration(this, mask);
    }

}

package ru.jallezo.dc.core.objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import ru.jallezo.dc.core.StringEnumeration;

/**
*  Selectable list of files.  Items can be added and removed.  The selected item
*  is the first one.  Any name of an existing file is correct except "".  If a list
*  supports directories, only file names of directories can be used as items.
*/

public class FileList
{

// attributes

    private final String prefix;              // prefix of keys
    /**
     * Stored indices must lie in 0..capacity-1.
     */
    private final int   capacity;             // maximal number of files in a list
    private final boolean directories;        // filenames can point to directories only
    private final List fileList;              // List<String>

    private boolean hasNewItem = false;
    private boolean unchanged = false;

// constructor

    public FileList(String pr, int c, boolean d)
    {
        prefix = pr;
        capacity = c;
        directories = d;
        fileList = new ArrayList(c);
    }

// operations

    public void loadFrom(Properties p)
    {
        StringEnumeration e = new StringEnumeration(p.keys(), prefix);
        String filename;
        String[] cache = new String[capacity];   // working array
        // The "new" flag marks item 0 as a provisional selection, which is exempt from filename
        // checks.
        hasNewItem = "true".equals(p.getProperty(prefix + "new"));
        unchanged = true;
        while (e.hasMoreMatchingStrings()) {
            int n;

            // verifies the index; keys which are not numbers are skipped

            try {
                n = Integer.parseInt(e.nextTrimmedString());
                // Out-of-range keys are dropped, and unchanged is cleared so the cleaned list gets
                // saved back.
                if (n < 0 || n >= capacity) {
                    unchanged = false;
                    continue;
                }
            } catch (RuntimeException re) {
                continue;
            }

            // verifies the filename

            filename = p.getProperty(e.fullString());
            if ((n != 0 || ! hasNewItem) && invalidFilename(filename)) {
                unchanged = false;
                continue;
            }
            cache[n] = filename;
        }
        // Gaps are closed. For example, with capacity 3 and keys 0 and 2, the list becomes [f0,
        // f2] and unchanged turns false.
        fileList.clear();
        boolean concludes = false;
        // Without item 0 there is no provisional selection.
        if (cache[0] == null) hasNewItem = false;
        for(int i=0; i<capacity; ++i) {
            if (cache[i] == null) concludes = true;
            else {
                fileList.add(cache[i]);
                if (concludes) unchanged = false;
            }
        }
    }

    public void saveTo(Properties p)
    {
        if (hasNewItem) p.setProperty(prefix + "new", "true");
        int i = 0;
        for(Iterator e=fileList.iterator(); e.hasNext(); ++i)
            p.setProperty(prefix + i, (String) e.next());
        unchanged = true;
    }

    final public Object[] items() { return fileList.toArray(); }

    /**
     * Moves the item to the front. A provisional front item is replaced rather than pushed down.
     * Index 0 changes nothing.
     */
    public String selectItem(int index)
    {
        if (index == 0) return (String) fileList.get(0);
        String item = (String) fileList.remove(index);
        if (hasNewItem) {
            fileList.set(0, item);
            hasNewItem = false;
        } else fileList.add(0, item);
        unchanged = false;
        return item;
    }

    /**
     * An unknown item replaces a provisional front item. Otherwise it becomes a new provisional
     * front, and the last item is evicted when the list is full.
     */
    public String selectItem(String item)
    {
        int index = fileList.indexOf(item);
        if (index != -1) return selectItem(index);
        if (hasNewItem) fileList.set(0, item);  // different name
        else {
            if (fileList.size() == capacity) fileList.remove(capacity-1);
            fileList.add(0, item);
            hasNewItem = true;
        }
        unchanged = false;
        return item;
    }

    final public boolean unchanged() { return unchanged; }
    final public boolean isEmpty() { return fileList.size() == 0; }
    final public boolean isSelectionPermanent() { return ! hasNewItem; }

    /**
     * A provisional item becomes permanent only if it names an existing file, or directory when
     * required.
     */
    final public void setSelectionPermanent()
    {
        if (hasNewItem && ! invalidFilename((String) fileList.get(0))) {
            hasNewItem = false;
            unchanged = false;
        }
    }

    /**
     * Invalid means empty, missing, or not a directory in directory mode.
     */
    private final boolean invalidFilename(String filename)
    {
        if (filename.equals("")) return true;

        File f = new File(filename);
        return ! f.exists() || (directories && ! f.isDirectory());
    }

}

package ru.jallezo.dc.core.objects;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.util.Utilities;

/**
*  A plug-in for input formats other than RTF applied before conversion
*/

public class InputPlugin extends Plugin
{

// attributes

    protected boolean batch = false;                   // the plug-in may be used in batch mode
    protected ArrayList inputFormats = null;           // List<String>
    protected String comment = null;                   // a comment

// constructor

    protected InputPlugin(Properties p)
    {
        super(p);
        batch = Utilities.isTrue(p, "batch");
        inputFormats = parseInputFormats(p.getProperty("input-formats"));
        comment = p.getProperty("comment");
    }
    
    protected ArrayList parseInputFormats(String formats)
    {
        // A missing input-formats property leaves the list null.
        if (formats == null) return null;
        StringTokenizer st = new StringTokenizer(formats.trim(), ",");
        ArrayList result = new ArrayList();
        // Each token is trimmed, e.g. " .doc, .txt " gives [".doc", ".txt"].
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            result.add(s.trim());
        }
        return result;
    }

// operations

    public final boolean batchAllowed() { return batch; }
    public final String[] getInputFormats() { return (String[]) inputFormats.toArray(new String[0]); }

    public static InputPlugin load(String pluginFilename)
    {
        Properties p = load(pluginFilename, "input");
        // A null result from Plugin.load means no plug-in is created.
        return p == null ? null : new InputPlugin(p);
    }

    protected String substitute(char parameter, Object[] data)
    {
        switch (parameter) {
            case 'I':
                return (String) data[0];  // input string
            case 'i':
                return IOService.createPath((String) data[0], "");  // input with empty extension
            default:
                return null;
        }
    }

    public boolean convert(String filename, CommonLogger log)
    {
        String[] cmdarray = prepareCommandArray(new Object[] {preparePath(filename)});
        String s = "Apply input plug-in";
        if (comment != null) s += ": " + comment;
        log.sendMessage(s);
        log.sendMessage(toCommandLine(cmdarray));
        // Returns true whatever the external process does.
        ProcessLogger.exec(log, cmdarray);
        return true;
    }

    /**
     * Returns the sorted base names, without ext, of the files in dirPath that end with ext and
     * load as input plug-ins. Any exception, including an unlistable directory, ends the scan and
     * keeps the names found so far.
     */
    static public Object[] getPluginsNames(String dirPath, String ext)
    {
        Vector plugins = new Vector();
        try {
            File d = new File(dirPath);
            String[] fl = d.list();
            int l = ext.length();
            for(int i=0; i<fl.length; ++i)
                if (fl[i].endsWith(ext) && load(new File(d, fl[i]).getPath(), "input") != null)
                    plugins.add(fl[i].substring(0, fl[i].length() - l));
        } catch (Exception e) {}
        Object[] result = plugins.toArray();
        Arrays.sort(result);
        return result;
    }
    
}

/*
 * Describes an external conversion program read from a properties file of kind "output", with a
 * batch flag and a comma-separated list of output formats. convert passes the two-element array
 * {prepared source path, requested format} to the inherited prepareCommandArray, logs the
 * resulting command line and runs it through ProcessLogger.exec. substitute reads the same array
 * layout. getPluginsNames scans a directory and keeps the names of files that load as output
 * plugins.
 */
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
 * Output plugin class.
 */
public class OutputPlugin extends Plugin {
    private boolean batch = false;
    private ArrayList outputFormats = null;

    private OutputPlugin(Properties props) {
        super(props);
        batch = Utilities.isTrue(props, "batch");
        this.outputFormats = parseOutputFormats(props.getProperty("output-formats"));
    }
    
    protected ArrayList parseOutputFormats(String formatString) {
        if (formatString == null) return null;
        // StringTokenizer skips empty tokens, so " png, jpg ,," gives [png, jpg]. An empty string
        // gives an empty list, not null.
        StringTokenizer st = new StringTokenizer(formatString.trim(), ",");
        ArrayList result = new ArrayList();
        while (st.hasMoreTokens())
            result.add(st.nextToken().trim());
        return result;
    }
    
    public final boolean batchAllowed() { return batch; }
    public final ArrayList getOutputFormats() { return outputFormats; }
    public final boolean hasSeveralSpecifiedOutputFormats() { return outputFormats != null && outputFormats.size() > 1; } 
    
    public static OutputPlugin load(String fileName) {
        Properties props = load(fileName, "output");
        return (props == null) ? null : new OutputPlugin(props);
    }
    
    /**
     * args are {source path, output format}. 'i' is the source path passed through createPath with
     * an empty extension. 'o' is the lower-cased requested format, or the first listed format
     * when none (null or "") is requested. Unknown macros give null.
     */
    protected String substitute(char macro, Object[] args) {
        switch (macro) {
            case 'I': return (String) args[0];
            case 'i': return IOService.createPath((String) args[0], "");
            case 'o': return (args[1] != null && ((String) args[1]).length() > 0) ? 
                ((String) args[1]).toLowerCase() : defaultOutput();
            default: return null;
        }
    }
    
    private String defaultOutput() {
        // Null when no formats are listed, so the 'o' macro then yields null as well.
        return (outputFormats == null || outputFormats.size() <= 0) ? null :
            (String) outputFormats.get(0);
    }

    public void convert(String srcFileName, String outputFormat, CommonLogger log) {
        String[] command = prepareCommandArray(new Object[] {preparePath(srcFileName), outputFormat});
        log.sendMessage("Apply output plug-in");
        log.sendMessage(toCommandLine(command));
        ProcessLogger.exec(log, command); 
    }

    public static Object[] getPluginsNames(String dirName, String extension) {
        Vector names = new Vector();
        try {
            File pluginsDir = new File(dirName);
            String[] fileNames = pluginsDir.list();
            int l = extension.length();
            // A file counts only if it has the extension and loads as an "output" plugin. The
            // extension length l is cut off, so "report.out" with ".out" gives "report".
            for (int i = 0; i < fileNames.length; i++) 
                if (fileNames[i].endsWith(extension) &&
                        load(new File(pluginsDir, fileNames[i]).getPath(), "output") != null)
                    names.add(fileNames[i].substring(0, fileNames[i].length() - l));
        } catch (Exception ex) {
            // keep the names collected so far
        }
        Object[] result = names.toArray();
        // Names come back in the natural String order.
        Arrays.sort(result);
        return result;
    }    
}

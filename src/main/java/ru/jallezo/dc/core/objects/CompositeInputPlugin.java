/*
 * Combines every loadable input plug-in into one batch-enabled plug-in that hands each file to the
 * plug-in registered for its extension. load scans the plug-in directory and reports and skips
 * plug-ins that fail to load. It then builds the extension map. convert leaves files with the RTF
 * extension alone and otherwise runs the matching plug-in.
 */
package ru.jallezo.dc.core.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.rtf_to_xml.RTF_TO_XMLContext;

/**
*  Composition of input plug-ins which are applied automatically to files with correct extensions
*/

public class CompositeInputPlugin extends InputPlugin
{

    private HashMap inputPlugins;        // maps an extension (String) to a plugin
    private String rtfFileExtension;     // don't apply a plugin to an RTF file


    private CompositeInputPlugin(Properties p, InputPlugin[] ips, String s)
    {
        super(p);
        batch = true;
        inputPlugins = new HashMap();
        String[] list;
        for(int i=0; i<ips.length; ++i) {
            InputPlugin ip = ips[i];
            list = ip.getInputFormats();
            // A format declared by several plug-ins goes to the one loaded last; getPluginsNames
            // supplies names in sorted order.
            for(int j=0; j<list.length; ++j) inputPlugins.put(list[j], ip);
        }
        rtfFileExtension = s;
    }


    public static CompositeInputPlugin load(RTF_TO_XMLContext context)
    {
        Object[] pl = InputPlugin.getPluginsNames(context.pluginPath(), context.pluginExtension());
        List list = new ArrayList();
        String name, path;
        for(int i=0; i<pl.length; ++i) {
            name = (String) pl[i];
            path = IOService.findFile(context.pluginPath(), name + context.pluginExtension());
            InputPlugin plugin = null;
            try {
                plugin = InputPlugin.load(path);
            } catch (Exception e) {
                context.info("Cannot load the input plug-in \"" + name + "\"\n" + e);
            }
            if (plugin != null) list.add(plugin);
        }
        // Placeholder command and parameters are passed, since the composite only runs other
        // plug-ins' commands.
        Properties p = new Properties();
        p.put("command", "dummy");
        p.put("parameters", "dummy");
        return new CompositeInputPlugin(p, (InputPlugin[]) list.toArray(new InputPlugin[0]),
            context.getFileExtension("rtf-file-extension", ".rtf"));
    }
    

    public boolean convert(String filename, CommonLogger log)
    {
        // The RTF suffix is compared case-insensitively; returning false tells the caller nothing
        // was converted.
        if (filename.toLowerCase().endsWith(rtfFileExtension.toLowerCase())) return false;
        String s;
        for(Iterator i=inputPlugins.keySet().iterator(); i.hasNext();) {
            s = (String) i.next();
            // Extensions are matched ignoring case, so ".DOC" files use a plug-in declared for
            // ".doc".
            if (IOService.getExtension(filename).equalsIgnoreCase(s)) {
                InputPlugin plugin = (InputPlugin) inputPlugins.get(s);
                plugin.convert(filename, log);
                return true;
            }
        }
        // A file with no matching plug-in is reported and counted as not converted.
        log.sendMessage("Input plug-in for " + filename + " not found");
        return false;
    }

}

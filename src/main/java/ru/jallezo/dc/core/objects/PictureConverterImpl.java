package ru.jallezo.dc.core.objects;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import ru.jallezo.dc.core.PictureConverter;
import ru.jallezo.dc.core.PictureHandler;
import ru.jallezo.dc.core.PictureInfo;
import ru.jallezo.dc.core.util.Utilities;
import ru.jallezo.dc.rtf.dom.Picture;

/**
 *  A user-definable picture converter using plug-ins
 */
public class PictureConverterImpl implements PictureConverter, PictureInfo {
    private Hashtable plugins = null;
    /**
     * Stays true until at least one plugin loads.
     */
    private boolean disabled = true;
    private int density;

    public PictureConverterImpl(String dirName, String extension) {
        try {
            File pluginsDir = new File(dirName);
            String[] names = pluginsDir.list();
            // A missing directory makes list() null. The exception is caught, no plugins are added
            // and the converter stays disabled.
            for (int i = 0; i < names.length; i++) 
                if (names[i].endsWith(extension)) 
                    addPlugin(new File(pluginsDir, names[i]).getPath());
        } catch (Exception ex) {
            // keep the plugins added so far
        }

        if (!disabled) 
            this.density = Utilities.toInt(System.getProperty("rtf.parse.conversion-density"), 100);
    }

    public final boolean isActive() { return !disabled; }

    /**
     * Detect whether there exists a plug-in to convert the picture.
     * If it is so then convert the picture
     */
    public boolean convert(PictureHandler info, String prefix, boolean wmf1) {
        if (disabled) return false;

        // Drops the 6-character "file:/" from the URL; the setURL call below puts it back.
        String url = prefix + info.getURL().toString().substring(6);
        // The type keeps its dot, matching plugin keys such as ".wmf".
        String type = url.substring(url.lastIndexOf('.'));
        double width = info.get(Picture.WIDTH);
        double height = info.get(Picture.HEIGHT);
        if (!wmf1) {
            // SCALE_X and SCALE_Y are percentages: a width of 2000 at 50 becomes 1000.
            width  *= info.get(Picture.SCALE_X) / 100d;
            height *= info.get(Picture.SCALE_Y) / 100d;
        }
        if (width <= 0 || height <= 0) return false;

        boolean conversionOccurs = false;
        PicturePlugin plugin;
        // Plugins are chained, each output type becoming the next input type. A failing step stops
        // the chain and keeps the last good result, and so does a type that the chain already had.
        Set types = new HashSet();
        while (types.add(type) && (plugin = (PicturePlugin) plugins.get(type)) != null) {
            try {
                url = plugin.convert(info, url, width, height, density);
            } catch (Exception ex) {
                break;
            }
            type = plugin.outType();
            conversionOccurs = true;
        }
        if (conversionOccurs) 
            try {
                info.setURL(new URL("file:/" + url.substring(prefix.length())));
            } catch (IOException ex) {
                // Do nothing
            }
        return conversionOccurs;
    }

    private void addPlugin(String fileName) {
        try {
            PicturePlugin plugin = PicturePlugin.load(fileName);
            if (plugin == null) return;
            if (plugins == null) plugins = new Hashtable();
            // One plugin per input type; a later file with the same input type replaces the
            // earlier one.
            plugins.put(plugin.inType(), plugin);
            disabled = false;
        } catch (Exception ex) {
            // ignore this plugin
        }
    }
}

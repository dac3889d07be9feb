/*
 * Keeps an in-memory set of options, limited to two lists of allowed names, and keeps it in step
 * with the preferences file that the context names. The constructor loads that file if it exists;
 * otherwise it seeds the options from the context's own options and writes the file. A load
 * rebuilds the options from the context defaults with the file's values laid over them, and lets
 * each FileList read the same Properties. A save writes the options together with the FileList
 * state. A dirty flag, together with each FileList's unchanged(), lets loadOptions and saveOptions
 * skip work when nothing changed.
 */
package ru.jallezo.dc.core.objects;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.NSDCException;

/**
 * Options manager:
 *   manages options which are loaded from 
 *   user preferences directory
 */
public class OptionsManager {
    private NSDCContext context;
    private String preferences;
    private String configDir;
    private HashSet contextOptions; // set of options taken from NSDCContext and the preferences
    private HashSet extraOptions;   // set of additional options; not taken from NSDCContext
    private Properties options = new Properties();
    /**
     * Starts true so that the loadOptions or saveOptions call made by the constructor does real
     * work instead of returning early.
     */
    private boolean optionsChanged = true;
    private FileList[] fileLists;

    public OptionsManager(NSDCContext defaultContext, String[] contextOptions, String[] extraOptions, FileList[] fileLists) {
        this.context = defaultContext;
        this.contextOptions = prepareHashSet(contextOptions);
        this.extraOptions = prepareHashSet(extraOptions);
        this.fileLists = fileLists;
        preferences = this.context.getUserPreferencesPath();
        configDir = this.context.configPath();

        // When the file is missing, only context-option names are copied from the context, so
        // extra options start out empty.
        if (new File(preferences).exists()) {
            loadOptions();
        } else {
            filterOptions(this.contextOptions, this.context.options(), options);
            saveOptions();            
        }
    }
    
    public final NSDCContext defaultContext() { return context; }
    public final String configurationDirectory() { return configDir; }
    public final String optionsFileExtension() { return context.getSpecifiedOption("options-file-extension"); }

    public void loadOptions() {
        // It reloads only when something changed. A call made after setOption therefore replaces
        // that edit with the file's value.
        if (!optionsChanged()) return;

        Properties temp = IOService.loadPropertiesFrom(preferences);
        if (temp == null) 
            throw new NSDCException("Cannot load GUI configuration "
              + "from \"" + preferences + "\"");
        loadConfigurationFrom(temp);
    }

    public boolean loadConfiguration(String path) {
        Properties temp = IOService.loadPropertiesFrom(path);
        if (temp == null) 
            return false;

        loadConfigurationFrom(temp);
        // loadConfigurationFrom has just cleared the flag; setting it again makes the next
        // saveOptions write the newly loaded state to the preferences file.
        optionsChanged = true;
        return true;

    }

    public void loadConfigurationFrom(Properties props) {
        // Order matters: context defaults go in first and the file's values for the same names
        // override them. For example, context x=1 and file x=2 give x=2. An extra name missing
        // from the file stays unset.
        options.clear();
        filterOptions(contextOptions, context.options(), options);
        filterOptions(contextOptions, props, options);
        filterOptions(extraOptions,   props, options);
        if (fileLists != null)
            for (int i = 0; i < fileLists.length; i++)
                fileLists[i].loadFrom(props);
        optionsChanged = false;
    }

    public void saveOptions() {
        if (!optionsChanged()) return;
        Properties temp = new Properties();
        saveConfigurationTo(temp);

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(preferences)))) {
            temp.store(out, "User Preferences");
            // The flag is cleared only after store returns, so a failure inside store leaves the
            // options marked as changed.
            optionsChanged = false;
        } catch (IOException ex) {
            throw new NSDCException("Cannot save GUI configuration to \"" + preferences + "\"");
        }
    }

    /**
     * Unlike saveOptions, this leaves the dirty flag alone and reports failure by returning false
     * instead of throwing.
     */
    public boolean saveConfiguration(String path) {
        Properties temp = new Properties();
        saveConfigurationTo(temp);

        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(path)))) {
            temp.store(out, "User Preferences");
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public void saveConfigurationTo(Properties props) {
        if (fileLists != null)
            for (int i = 0; i < fileLists.length; i++)
                fileLists[i].saveTo(props);
        // FileLists write first, so an option with the same name as a FileList property overwrites
        // it.
        filterOptions(contextOptions, options, props);
        filterOptions(extraOptions,   options, props);
    }

    public void setOption(String name, String value) {
        // The value is trimmed before the comparison, so setting " a " when "a" is stored changes
        // nothing. A null value throws NullPointerException.
        value = value.trim();
        if (value.equals(getOption(name))) return;

        options.setProperty(name, value);
        optionsChanged = true;
    }

    public final void removeOption(String name) {
        if (options.getProperty(name) != null) {
            options.remove(name);
            optionsChanged = true;
        }
    }

    /**
     * Set options to the global context properties
     */
    public void applyOptions(NSDCContext context) {
        context.loadUserPreferences(options);
    }

    public final String getOption(String name) { return options.getProperty(name); }
    public final String getOption(String name, String defaultValue) { 
        String result = getOption(name);
        return (result == null) ? defaultValue : result;
    }
    public final boolean isTrue(String name) { return "true".equals(getOption(name)); } 

    private boolean optionsChanged() {
        // The options count as changed if the own flag is set or if any FileList reports it is not
        // unchanged.
        if (optionsChanged) return true;
        if (fileLists != null)
            for (int i = 0; i < fileLists.length; i++)
                if (!fileLists[i].unchanged())
                    return true;
        return false;
    }

    private static final HashSet prepareHashSet(String[] options) {
        // A null names array throws NullPointerException here.
        HashSet result = new HashSet(options.length);
        for (int i = 0; i < options.length; i++) 
            result.add(options[i]);
        return result;
    }

    /**
     * Copies only the allowed names present in source; a name absent from source leaves any value
     * already in target untouched.
     */
    private static void filterOptions(HashSet validNames, Properties source, Properties target) {
        Iterator i = validNames.iterator();
        while (i.hasNext()) {
            String name = (String) i.next();
            String value = source.getProperty(name);
            if (value != null)
                target.setProperty(name, value);
        }
    }
}

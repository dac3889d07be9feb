/*
 * Abstract holder of named string options for a conversion run, together with the home path, the
 * system log stream and a default logger; subclasses supply loggers, picture pools and the user
 * preferences location. Options arrive through setOptions, parseOption, loadOptions and
 * loadUserPreferences, and all of them go through setOption. setOption drops or rejects names
 * outside usefulOptions and runs any OptionProcessor registered for the key before storing the
 * value. freezeCoreOptions snapshots the six core options and turns on strict mode, after which
 * unknown names and changes to core options throw. The typed getters parse stored strings, and an
 * unparsable value is logged and replaced with the default.
 */
package ru.jallezo.dc.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public abstract class NSDCContext {

    /**
     * Snapshot of the core option values taken by freezeCoreOptions; getOption checks it first, so
     * core values stay fixed once frozen.
     */
    private Properties coreOptions = new Properties();
    private Properties options = new Properties();
    /**
     * Names setOption accepts: the core names plus the subclass's extension names, filled once in
     * the constructor.
     */
    private HashSet usefulOptions = null;
    /**
     * Maps an option name to the OptionProcessor that sees each new value of that option.
     */
    private Hashtable processors = new Hashtable();
    private CommonLogger logger;
    private PrintStream systemLog;
    private String homePath;
    /**
     * Set by freezeCoreOptions; switches setOption from silently ignoring unknown names to
     * throwing.
     */
    private boolean frozen = false;

    /**
     * Core options: all must be defined before freezing, and none may be overridden afterwards.
     */
    private static final HashSet frozenOptions = new HashSet(Arrays.asList(
            "config-path", "options-file-extension",
            "plugin-path", "plugin-file-extension",
            "data-path",
            "log-path"));


    /**
     * Log levels passed to newLogger; the constructor uses INFO_LOG.
     */
    public static final byte NO_LOG = 0,
            INFO_LOG = 1,
            SILENT_LOG = 2,
            NORMAL_LOG = 3,
            FULL_SILENT_LOG = 4,
            FULL_LOG = 5;
    public static final String NSDC_PROPERTIES = "/conf/nsdc.properties";

    /**
     * Order matters: "system."-prefixed entries are copied into the JVM system properties first,
     * then newLogger, a subclass method, runs before the subclass's own constructor body has run.
     * Next usefulOptions is built, and only then are "nsdc."-prefixed entries applied with the
     * prefix stripped, so "nsdc.data-path" sets "data-path".
     */
    protected NSDCContext(String home, Properties system_properties, PrintStream log, String[] extension_options) {
        homePath = home;
        systemLog = log;
        StringEnumeration.setSystemProperties(system_properties);
        logger = newLogger(null, INFO_LOG);
        usefulOptions = new HashSet(frozenOptions.size() + extension_options.length);
        for (Iterator i = frozenOptions.iterator(); i.hasNext();)
            usefulOptions.add(i.next());
        for (int i=0; i < extension_options.length; i++)
            usefulOptions.add(extension_options[i]);
        setOptions(system_properties, "nsdc.");   // overwritting
    }

    /**
     * Throws on the first missing core option before frozen is set, so a failed freeze leaves
     * strict mode off.
     */
    protected final void freezeCoreOptions() {
        String name, value;
        for (Iterator i = frozenOptions.iterator(); i.hasNext();) {
            if ((value = options.getProperty(name = (String)i.next())) == null)
                throw new NSDCException("Undefined core option \'" + name + "\'");
            coreOptions.setProperty(name, value);
        }
        frozen = true;
    }

    public void setOptions(Properties p, String prefix) {
        // The stripped key becomes the option name, the full key is used to read the value, and
        // the value is trimmed; with prefix "" every String key is taken.
        for (StringEnumeration e = new StringEnumeration(p.keys(), prefix); e.hasMoreMatchingStrings();)
            setOption(e.nextTrimmedString(), p.getProperty(e.fullString()).trim());
    }

    public final void setOption(String key, String value) {
        if (!usefulOptions.contains(key)) {
            if (frozen)
                throw new NSDCException("Incorrect option name '" + key + "'");
            else return;
        }
        if (frozen && frozenOptions.contains(key))
            throw new NSDCException("Overriding of option '" + key + "' is forbidden");
        // The processor runs before the value is stored, so if it throws, the option keeps its old
        // value.
        OptionProcessor processor = (OptionProcessor)processors.get(key);
        if (processor != null)
            processor.processOption(key, value);
        options.setProperty(key, value);
    }

    public final void setOptionProcessor(String key, OptionProcessor processor) {
        processors.put(key, processor);
    }

    /**
     * "name:value" is split at the first colon and only the value is trimmed; a bare "name"
     * becomes "true". Example: "encoding: UTF-8" sets "encoding" to "UTF-8", while ":x" has an
     * empty key and returns false.
     */
    public boolean parseOption(String option) {
        int index = option.indexOf(':');
        String key, value;
        if (index != -1) {
            key = option.substring(0, index);
            value = option.substring(index + 1).trim();
        } else {
            key = option;
            value = "true";
        }
        if (key.length() == 0) return false;
        setOption(key, value);
        return true;
    }

    public final Properties options() {
        // Returns the stored Properties object itself, so writes through it skip setOption's
        // checks and processors.
        return options;
    }

    // основные опции возвращаются без дополнительной обработки
    public final String getOption(String key) {
        // Core snapshot first; otherwise only accepted names are looked up.
        String value = coreOptions.getProperty(key);
        if (value != null) return value;
        else if (!usefulOptions.contains(key)) return null;
        else return options.getProperty(key);
    }

    public final String getOption(String key, String default_value) {
        String value = getOption(key);
        return value != null ? value : default_value;
    }


    /**
     * Example: "xml-indent" set to "four" with default 4 returns 4 and stores "4" with a log
     * message. A missing option returns the default without storing anything.
     */
    public final int getInt(String key, int default_value) {
        String option = getOption(key);
        int i;
        try {
            i = option != null ? Integer.parseInt(option) : default_value;
        } catch (NumberFormatException e) {
            i = default_value;
            correctOption(key, String.valueOf(i));
        }
        return i;
    }

    public final float getFloat(String key, float default_value) {
        String option = getOption(key);
        float f;
        try {
            f = option != null ? Float.parseFloat(option) : default_value;
        } catch (NumberFormatException e) {
            f = default_value;
            // String.valueOf on a float stores a decimal form, so a default of 1 is written back
            // as "1.0".
            correctOption(key, String.valueOf(f));
        }
        return f;
    }

    public final double getDouble(String key, double default_value) {
        String option = getOption(key);
        double d;
        try {
            d = option != null ? Double.parseDouble(option) : default_value;
        } catch (NumberFormatException e) {
            d = default_value;
            correctOption(key, String.valueOf(d));
        }
        return d;
    }

    /**
     * Valid means a dot followed by at least one character that, lowercased, is an ASCII letter or
     * digit. ".XML" gives ".xml", while "xml" or ".x-y" stores and returns the lowercased default.
     * A missing option returns the lowercased default without storing it.
     */
    public final String getFileExtension(String key, String default_value) {
        String ext = getOption(key);
        boolean correct = ext != null && ext.length() >= 2 && ext.charAt(0) == '.';
        if (correct) {
            char c;
            for (int i=1, len=ext.length(); i < len; i++)
                if (((c = Character.toLowerCase(ext.charAt(i))) > 255)
                        || (c < '0' || c > '9') && (c < 'a' || c > 'z')) {
                    correct = false;
                    break;
                }
        }
        if (!correct && ext != null)
            correctOption(key, default_value.toLowerCase());
        return (correct ? ext : default_value).toLowerCase();
    }

    public final boolean isTrue(String key) {
        // Only the exact lowercase string "true" counts.
        return "true".equals(getOption(key));
    }

    // выдаёт эксепшн, если нет option'а
    public final String getSpecifiedOption(String key) {
        String option = getOption(key);
        if (option == null)
            throw new NSDCException("The value of option '" + key + "' should be specified");
        return option;
    }

    public final String getNonemptyOption(String key) {
        String option = getOption(key);
        // An empty value is treated like a missing one.
        return option != null && !option.equals("") ? option : null;
    }

    public final String getOptionAsPath(String key) {
        // Throws if the option is unset or the path cannot be found, resolved through
        // IOService.findFile against homePath.
        String path = IOService.findFile(homePath, this.getSpecifiedOption(key));
        if (path == null)
            throw new NSDCException("Cannot find a path specified in the '" + key + "' option");
        return path;
    }

    /**
     * Writes straight into options, skipping setOption's processors and freeze checks; for a
     * frozen core key getOption still returns the snapshot value.
     */
    private void correctOption(String key, String value) {
        logger.sendMessage("Incorrect value of '" + key + "' option is replaced with '" + value + "'");
        options.setProperty(key, value);
    }


    public final void setDefaultLogger(CommonLogger logger) {
        this.logger = logger;
    }
    public final CommonLogger getDefaultLogger() {
        return logger;
    }
    public final void info(String message) {
        try {
            // With no logger set, the message is dropped.
            logger.sendMessage(message);
        } catch (NullPointerException e) {
        }
    }


    public final PrintStream systemLog() {
        return systemLog;
    }
    public final String homePath() {
        return homePath;
    }

    public final String configPath() {
        return getOptionAsPath("config-path");
    }
    public final String dataPath() {
        return getOptionAsPath("data-path");
    }
    /**
     * log_dir, when given, replaces the "log-path" directory. A "log-path" starting with "/"
     * is taken under the home path. An absolute or "file:" log-name uses its own directory, and a
     * log-name with no parent is returned as is.
     */
    public String logPath(String log_dir) {
        String log_name = this.getOption("log-name", "nsdc");
        String dir_path;
        File dir_file;
        // A relative log-name is placed in log_dir or in the "log-path" directory.
        if (!log_name.startsWith("file:") && !new File(log_name).isAbsolute()) {
            if (log_dir != null)
                dir_path = log_dir;
            else {
                dir_path = this.getSpecifiedOption("log-path");
                if (dir_path.startsWith("file:"))
                    dir_path = IOService.removeFileProtocol(dir_path, false);
                else if (dir_path.startsWith("/"))
                    dir_path = homePath + dir_path;
            }
            dir_file = new File(dir_path);
        } else {
            // An absolute or "file:" name is split into its parent directory and file name; a bare
            // name has no parent and is returned without creating anything.
            log_name = IOService.removeFileProtocol(log_name, false);
            dir_file = new File(log_name);
            dir_path = dir_file.getParent();
            if (dir_path == null)
                return log_name;
            log_name = dir_file.getName();
            dir_file = dir_file.getParentFile();
        }
        // mkdirs runs first and the directory check follows, so an existing directory passes.
        dir_file.mkdirs();
        if (!dir_file.isDirectory())
            throw new NSDCException("Cannot create the log directory \"" + dir_path + "\"");
        return new File(dir_path, log_name).getPath();
    }
    public final String pluginPath() {
        return getOptionAsPath("plugin-path");
    }
    public final String pluginExtension() {
        return getSpecifiedOption("plugin-file-extension");
    }

    /**
     * The path is tried as given against the config directory, then with ext appended unless it
     * already ends in it; "main" with ".opt" also tries "main.opt".
     */
    public String findConfigFile(String path, String ext) {
        String cp = configPath();
        String the_path = IOService.findFile(cp, path);
        if (the_path == null && ext != null)
            the_path = IOService.findFile(cp, IOService.appendExtension(path, ext));
        if (the_path == null)
            throw new NSDCException("Cannot find the file \"" + path + "\"");
        return the_path;
    }

    public void loadOptions(String path) {
        // ext is null when the option is unset, and then only the exact path is tried.
        String ext = getOption("options-file-extension");
        try {
            path = findConfigFile(path, ext);
        } catch (NSDCException e) {
            // Any NSDCException from findConfigFile, including an unset "config-path", is reported
            // as a missing options file.
            throw new NSDCException("Cannot find the file of options \"" + path + "\"");
        }
        Properties config = IOService.loadPropertiesFrom(path);
        if (config == null)
            throw new NSDCException("Cannot load options from the file \"" + path + "\"");
        setOptions(config, "");  // overwriting
    }

    public boolean loadUserPreferences() {
        String location = getUserPreferencesPath();
        // Returns false when there is no location or the file cannot be read.
        if (location == null) return false;
        Properties user_options = IOService.loadPropertiesFrom(location);
        if (user_options == null) return false;
        loadUserPreferences(user_options);
        return true;
    }


    public void loadUserPreferences(Properties user_options) {
        String key;
        for (Enumeration keys = user_options.keys(); keys.hasMoreElements();)
            try {
                // Keys are set one by one; a RuntimeException, such as a rejected name after
                // freezing or a non-String key, skips only that entry.
                setOption(key = (String)keys.nextElement(), user_options.getProperty(key));
            } catch (RuntimeException ignore) {
            }
    }

    /**
     * Static and independent of any instance; unlike IOService.loadPropertiesFrom, read errors
     * propagate as IOException.
     */
    public static Properties loadConfiguration(String context_home, String config_file) throws IOException {
        String config = IOService.findFile(context_home, config_file);
        if (config == null)
            throw new NSDCException("Cannot find the converter's configuration file \"" + config_file + "\"");
        Properties p = new Properties();
        try (InputStream in = new BufferedInputStream(new FileInputStream(config))) {
            p.load(in);
        }
        return p;
    }

    /**
     * Default hooks: options always validate and nothing is logged; subclasses override them.
     */
    public boolean validateOptions() {
        return true;
    }

    public void logOptions(CommonLogger logger) {
    }

    protected final boolean logOption(CommonLogger logger, String key) {
        return logOption(logger, key, getOption(key));
    }

    protected final boolean logOptionIfNonempty(CommonLogger logger, String key) {
        return logOption(logger, key, getNonemptyOption(key));
    }

    /**
     * Logs "+key" only for a true flag; logOption below logs "+key:value". Both return whether a
     * line was written.
     */
    protected final boolean logOptionIfTrue(CommonLogger logger, String key) {
        if (isTrue(key)) {
            logger.sendMessage("+" + key);
            return true;
        } else
            return false;
    }

    protected final static boolean logOption(CommonLogger logger, String key, String value) {
        if (value != null) {
            logger.sendMessage("+" + key + ":" + value);
            return true;
        } else
            return false;
    }

    public abstract CommonLogger newLogger(String log_name, int log_level);
    public abstract PicturePool newPicturePool(String id, boolean lazy_image_sizing);
    public abstract String getUserPreferencesPath();
}

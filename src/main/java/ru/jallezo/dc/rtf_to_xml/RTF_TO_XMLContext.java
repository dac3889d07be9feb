/*
 * Sets up the options of the converter: the known option names, three processors for the options
 * that name files, and the defaults from the home configuration. The constructor registers the
 * processors, applies the defaults again through them, and only then freezes the core options. The
 * factory methods build a logger from a level, or a picture pool with a converter, from this
 * context. validateOptions and logOptions check and report the current values.
 */
package ru.jallezo.dc.rtf_to_xml;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.NSDCException;
import ru.jallezo.dc.core.PicturePool;
import ru.jallezo.dc.core.objects.NSDCLogger;
import ru.jallezo.dc.core.objects.PictureConverterImpl;
import ru.jallezo.dc.core.objects.PicturePoolImpl;
import ru.jallezo.dc.rtf_to_xml.util.FontSubstitutionProcessor;
import ru.jallezo.dc.rtf_to_xml.util.OptionsProcessor;
import ru.jallezo.dc.rtf_to_xml.util.StylesProcessor;

/**
 * The options of RTF TO XML. The home folder is given by the rtf_to_xml.home system property and
 * holds conf/nsdc.properties, whose "nsdc." entries are the default options.
 */
public class RTF_TO_XMLContext extends NSDCContext {

    /**
     * Names the system property from which the home folder is found.
     */
    public static final String HOME_PROPERTY = "rtf_to_xml.home";

    /**
     * Passed to the superclass as this converter's option names.
     */
    private static final String[] OPTIONS = {
        "batch-logging", "log-name", "encoding", "xml-indent", "xml-line-width",
        "rtf-file-extension", "fo-file-extension", "fo-template-extension", "fo-data-extension",
        "options-definition", "page-layout", "table-layout", "font-substitution", "track-changes",
        "use-content-tabs", "prepare-template", "extract-data", "extract-data-with-style",
        "extract-fields", "show-data-location", "data-attributes-with-namespace",
        "create-cycles-at", "input-plugin", "detect-file-type", "output-plugin", "output-format"
    };

    private FontSubstitutionProcessor fontSubstitution;
    private StylesProcessor styles;
    private OptionsProcessor connectors;

    private RTF_TO_XMLContext(String home, Properties properties, PrintStream log) {
        super(home, properties, log, OPTIONS);
        // Assigning inside the call makes the field and the registered processor the same object.
        setOptionProcessor("font-substitution", fontSubstitution = new FontSubstitutionProcessor(this));
        setOptionProcessor("extract-data-with-style", styles = new StylesProcessor(this));
        setOptionProcessor("options-definition", connectors = new OptionsProcessor(this));
        // The defaults are set again, now through the processors.
        setOptions(properties, "nsdc.");
        // Called last, after the defaults have passed through the processors.
        freezeCoreOptions();
    }

    public static RTF_TO_XMLContext prepareContext(PrintStream log) {
        String home = IOService.findHomePath(HOME_PROPERTY);
        try {
            return new RTF_TO_XMLContext(home, loadConfiguration(home, NSDC_PROPERTIES), log);
        } catch (IOException e) {
            // A read failure becomes an NSDCException, whose message the user sees.
            throw new NSDCException("Cannot read the converter's configuration file\n" + e.getMessage());
        }
    }

    public final FontSubstitutionProcessor fontSubstitution() {
        return fontSubstitution;
    }

    public final StylesProcessor styles() {
        return styles;
    }

    public final OptionsProcessor connectors() {
        return connectors;
    }

    /**
     * Levels 0 and 1 write no log file, 2 and 3 the main log, 4 and 5 the command log too; the odd
     * levels also show the messages in the system log.
     */
    public CommonLogger newLogger(String log_name, int log_level) {
        // Level 5 gives 2 with the system log, level 4 gives 2 without it; with no log name, level
        // 3 gives 0 yet still the system log.
        int level = log_name == null ? 0 : log_level / 2;
        return NSDCLogger.prepareLogger(log_name, level, log_level % 2 == 1 ? systemLog() : null);
    }

    public PicturePool newPicturePool(String id, boolean lazy_image_sizing) {
        // Each pool gets its own converter. Duplicate pictures are compared only when the system
        // property is set to "true".
        return PicturePoolImpl.preparePicturePool(
                new PictureConverterImpl(pluginPath(), pluginExtension()), id,
                lazy_image_sizing, Boolean.getBoolean("rtf.parse.compare-pictures"));
    }

    public String getUserPreferencesPath() {
        // The user's settings live in a hidden file in the home directory.
        return new File(System.getProperty("user.home"), ".rtf_to_xml.properties").getPath();
    }

    /**
     * In template mode the template and the data must not be written to the same file.
     */
    public boolean validateOptions() {
        // Both extensions set to ".xml" would make the data overwrite the template; the defaults
        // differ.
        if (isTrue("prepare-template") && getFileExtension("fo-template-extension", ".xsl")
                .equals(getFileExtension("fo-data-extension", ".xml"))) {
            info("The template and the data need different file extensions");
            return false;
        }
        return true;
    }

    public void logOptions(CommonLogger logger) {
        logOptionIfNonempty(logger, "options-definition");
        logOptionIfNonempty(logger, "page-layout");
        logOptionIfNonempty(logger, "table-layout");
        logOptionIfNonempty(logger, "font-substitution");
        logOption(logger, "track-changes");
        logOptionIfTrue(logger, "use-content-tabs");
        // The data extraction options are logged only while prepare-template is true.
        if (logOptionIfTrue(logger, "prepare-template")) {
            logOptionIfTrue(logger, "extract-data");
            logOptionIfNonempty(logger, "extract-data-with-style");
            logOptionIfTrue(logger, "extract-fields");
            logOptionIfTrue(logger, "show-data-location");
            logOptionIfTrue(logger, "data-attributes-with-namespace");
            logOptionIfNonempty(logger, "create-cycles-at");
        }
    }
}

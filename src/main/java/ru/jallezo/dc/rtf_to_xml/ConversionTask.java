/*
 * Collects the run settings (input paths, destination, log level, indenting, batch flags) and runs
 * an RTF to XML conversion on one file directly or on many through the inner BatchConverter
 * subclass. Setters either keep a value here or forward it to that batch object. convert() checks
 * the options, loads the output and input plug-ins, and only then picks single-file or batch mode.
 * Both modes follow the same sequence: optional input plug-in preprocessing, RTF_TO_XML.convert,
 * then the optional output plug-in on the derived FO file. The plug-in fields are set only inside
 * convert(), so the Batch callbacks and logging helpers see them only after that call.
 */
package ru.jallezo.dc.rtf_to_xml;

import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.ConversionHandler;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.NSDCException;
import ru.jallezo.dc.core.NSDCHandler;
import ru.jallezo.dc.core.objects.BatchConverter;
import ru.jallezo.dc.core.objects.CompositeInputPlugin;
import ru.jallezo.dc.core.objects.InputPlugin;
import ru.jallezo.dc.core.objects.OutputPlugin;

/**
 * The object that performs the RTF to XML conversion.
 */
public class ConversionTask {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Private data

    private  RTF_TO_XMLContext context;
    /**
     * Level handed to every logger this task creates, 1 by default; setLogLevel narrows its int
     * argument to this byte.
     */
    private  byte                logLevel = 1;

    /**
     * Input paths as Strings, kept in the order they were added; convert() picks single-file or
     * batch mode from the count and kind of these entries.
     */
    private  Vector              paths    = new Vector();

    /**
     * Stays null unless setDestinationPath is called; in single-file mode null means the output
     * path is the input path itself.
     */
    private  String              dest     = null;

    private  boolean             indent   = false;

    /**
     * Set by convert() to the loaded output plug-in, or to null when none is configured, it cannot
     * be found or loaded, or prepare-template mode is on.
     */
    private  OutputPlugin        plugin       = null;
    /**
     * Set by convert() to the named input plug-in, or to the composite file-type detector when no
     * named plug-in was loaded and detect-file-type is true.
     */
    private  InputPlugin         inputPlugin  = null;
    private  BatchConverter      batch        = null;


    ///////////////////////////////////////////////////////////////////////////
    //
    private final class Batch extends BatchConverter {
        /**
         * One handler is built when the Batch is constructed and reused for every file of the
         * batch, whereas single-file mode builds a fresh NSDCHandler per run.
         */
        private ConversionHandler handler = new NSDCHandler(context);


        public NSDCContext context() {
            return context;
        }


        public int logLevel() {
            return logLevel;
        }


        public void ruleLine(CommonLogger logger) {
            logger.sendMessage("--------------------------------------");
        }


        public void logOptions(CommonLogger logger) {
            // Adds the plug-in lines after the inherited option log, with batch set to true so
            // plug-ins that forbid batch use are reported as inactive.
            super.logOptions(logger);
            logInputPluginOption(logger, true);
            logPluginOption(logger, true);
        }


        public boolean skip(String path) {
            // Picks the derived file names that exists checks: in prepare-template mode either the
            // template file (default .xsl) or the data file (default .xml) is enough; otherwise
            // only the FO file (default .fo).
            if (context.isTrue("prepare-template")) {
                return exists(path, "fo-template-extension", ".xsl")
                        || exists(path, "fo-data-extension", ".xml");
            }
            else
                return exists(path, "fo-file-extension", ".fo");
        }


        public void convert(String path, String dest, CommonLogger logger) {
            boolean preprocessed = false;

            // In batch mode the input plug-in runs only when it allows batch use; a true result
            // means the RTF input should be read from the path rebuilt with the
            // rtf-file-extension.
            if (inputPlugin != null && inputPlugin.batchAllowed())
                preprocessed = inputPlugin.convert(path, logger);

            RTF_TO_XML.convert(
                    preprocessed? rtfFilename(path): path, dest,
                    context, logger, handler, indent);

            // The output plug-in is fed the FO file derived from the destination path, and also
            // runs only when it allows batch use.
            if (plugin != null && plugin.batchAllowed())
                plugin.convert(foFilename(dest),
                        context.getOption("output-format"), logger);
        }


        public void failMessage(Exception e, CommonLogger logger) {
            // Delegates to the shared failure reporter, so batch and single-file failures are
            // worded the same way.
            logFailMessage(e, logger);
        }
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors

    /**
     * Constructs a conversion task.
     */
    public ConversionTask(PrintStream console) {
        context = RTF_TO_XMLContext.prepareContext(console);
        // Must follow the context assignment, because the Batch field initializer builds its
        // NSDCHandler from context.
        batch = new Batch();
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    // Public method

    /**
     * Returns the conversion context.
     *
     * @return the   conversion  context.
     */
    public final RTF_TO_XMLContext context() {
        return context;
    }


    /**
     * Sets the way of logging the conversion process.
     *
     * @param logLevel    the logging level.
     */
    public final void setLogLevel(int logLevel) {
        this.logLevel = (byte)logLevel;
    }



    /**
     * Adds the input file or directory to the conversion path.
     *
     * @param path  path to the input file or directory.
     */
    public final void addPath(String path) {
        paths.add(path);
    }



    /**
     * Switches on output with indents.
     */
    public final void outputWithIndents() {
        indent = true;
    }


    /**
     * Sets the source directory.
     *
     * @param path  source directory path.
     */
    public final void setSourcePath(String path) {
        batch.setSourcePath(path);
    }


    /**
     * Sets the destination directory.
     *
     * @param path  destination directory path.
     */
    public final void setDestinationPath(String path) {
        dest = path;
        // Kept here as well because simpleConversion reads it, while the batch converter keeps its
        // own copy.
        batch.setDestinationPath(path);
    }


    /**
     * Sets whether the subdirectories should be converted.
     */
    public final void useRecursion() {
        batch.useRecursion();
    }


    /**
     * Switches on stopping on errors.
     */
    public final void stopOnErrors() {
        batch.stopOnErrors();
    }


    /**
     * Switches on the skipping of existing files.
     */
    public final void skipExistingFiles() {
        batch.skipExistingFiles();
    }


    /**
     * Perform the conversion task.
     */
    public boolean convert() {
        // Invalid options end the run before any plug-in is loaded.
        if (!context.validateOptions())
            return false;

        // Each loader reports its own lookup or load failure through context.info and returns
        // null, so the conversion goes on without that plug-in.
        plugin      = loadOutputPlugin();
        inputPlugin = loadInputPlugin();

        // File-type detection is used only when no named input plug-in was loaded, including when
        // the named one could not be found or loaded.
        if (inputPlugin == null && context.isTrue("detect-file-type"))
            inputPlugin = loadCompositeInputPlugin();

        // An empty path list also takes the single-file branch, where simpleConversion returns
        // true without converting anything.
        if (singleFile())
            return simpleConversion();
        else
            return batch.convert(paths);
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private OutputPlugin loadOutputPlugin() {
        // The output plug-in is never used in prepare-template mode, even when one is named.
        if (context.isTrue("prepare-template")) {
            return null;
        }

        String name = context.getNonemptyOption("output-plugin");
        if (name == null)
            return null;

        // The plug-in file is looked up by its option name plus the context's plug-in extension on
        // the context's plug-in path.
        String path = IOService.findFile(context.pluginPath(), name + context.pluginExtension());
        if (path == null) {
            context.info("Cannot find the output plug-in \"" + name + "\"");
            return null;
        }

        try {
            return OutputPlugin.load(path);
        }
        catch (Exception x) {
            context.info(
                    "Cannot load the output plug-in \"" + name + "\"\n" + x);
            return null;
        }
    }


    private InputPlugin loadInputPlugin() {
        String name = context.getNonemptyOption("input-plugin");
        if (name == null)
            return null;

        String path = IOService.findFile(context.pluginPath(), name + context.pluginExtension());
        if (path == null) {
            context.info("Cannot find the input plug-in \"" + name + "\"");
            return null;
        }

        try {
            return InputPlugin.load(path);
        }
        catch (Exception x) {
            context.info(
                    "Cannot load the input plug-in \"" + name + "\"\n" + x);
            return null;
        }
    }


    private InputPlugin loadCompositeInputPlugin() {
        return CompositeInputPlugin.load(context);
    }


    /**
     * The batch parameter shadows the batch field and only chooses the wording. Nothing is logged
     * when no output plug-in is named, or when one is named but failed to load outside
     * prepare-template mode.
     */
    private void logPluginOption(CommonLogger logger, boolean batch) {
        String name = context.getNonemptyOption("output-plugin");
        if (name == null)
            return;
        String message;
        if (context.isTrue("prepare-template"))
            message = " inactive in the prepare-template mode";
        else if (plugin == null)
            return;
        else if (batch && !plugin.batchAllowed())
            message = " inactive in batch mode";
        else
            message = " activated";
        logger.sendMessage("+output-plugin:" + name + message);
    }


    /**
     * When the composite detector was loaded, only +detect-file-type is logged, without the
     * activated or batch-mode suffix.
     */
    private void logInputPluginOption(CommonLogger logger, boolean batch) {
        String name = context.getNonemptyOption("input-plugin");
        boolean detect = context.isTrue("detect-file-type");
        if (name == null && !detect)
            return;
        if (inputPlugin == null)
            return;
        String message;
        if (batch && !inputPlugin.batchAllowed())
            message = " inactive in batch mode";
        else
            message = " activated";

        if (inputPlugin instanceof CompositeInputPlugin)
            logger.sendMessage("+detect-file-type");
        else
            logger.sendMessage("+input-plugin:" + name + message);
    }


    /**
     * Returns whether the task is performed with single file.
     *
     * @return  true, if the task is performed with single file.
     */
    private boolean singleFile() {
        // Single-file mode is chosen for no paths or for one path that is an existing regular
        // file; one directory or missing path, or several paths, goes to the batch converter.
        switch(paths.size()) {
            case 0:
                context.info("Empty task! No files to convert");
                return true;

            case 1:
                return new File((String)paths.get(0)).isFile();

            default:
                return false;
        }
    }



    /**
     * Information for user in the case of conversion unsuccessful completion.
     */
    private boolean conversionFail() {
        context.info(
            paths.size() != 1?
                "Batch conversion is forbidden in this version of RTF TO XML":
                "Cannot find the input file \"" + (String)paths.get(0) + "\"");
        return false;
    }



    /**
     * Sends the conversion failure message.
     *
     * @param e     the exception thrown by the failure.
     */
    private void logFailMessage(Exception e, CommonLogger logger) {
        // Exceptions other than NSDCException get the full debug output, when a logger exists;
        // every failure gets the one-line info message.
        if (!(e instanceof NSDCException)) {
            if (logger != null)
                logger.debug(e);
        }
        context.info("Conversion failed by the following reason:\n" + e.getMessage());
    }



    /**
     * Returns the path to FO file.
     *
     * @param path  the output file path.
     * @return      the path to FO file related to <code>path</code>.
     */
    private final String foFilename(String path) {
        // Rebuilds the given output path with the fo-file-extension option, defaulting to .fo; the
        // output plug-in reads that file.
        return IOService.createPath(
                path, context.getFileExtension("fo-file-extension", ".fo"));
    }


    private final String rtfFilename(String path) {
        // Rebuilds the input path with the rtf-file-extension option, defaulting to .rtf, for use
        // after an input plug-in has preprocessed the file.
        return IOService.createPath(
                path, context.getFileExtension("rtf-file-extension", ".rtf"));
    }


    /**
     * Converts the single RTF file.
     */
    private boolean simpleConversion() {
        // With no paths, singleFile has already reported the empty task, so this counts as
        // success.
        if (paths.size() == 0)
            return true;

        String rtfFile = (String)paths.get(0);
        String xmlFile;

        // With no destination the input path doubles as the output path; any renaming to the
        // output format is left to RTF_TO_XML.convert.
        if (dest == null)
            xmlFile = rtfFile;
        else if (!IOService.createDirectory(dest)) {
            context().info("Cannot create the destination directory \"" + dest + "\"");
            return false;
        }
        else {
            // Keeps only the input's file name under the destination, so dest "out" with input
            // "docs/a.rtf" gives the output path "out/a.rtf".
            xmlFile = new File(dest, new File(rtfFile).getName()).getPath();
        }

        // The logger is tied to the output path; the log file reported at the end is that path
        // with the .log extension.
        CommonLogger logger = context.newLogger(xmlFile, logLevel);

        try {
            context.info("Single file conversion mode");
            context.logOptions(logger);

            logInputPluginOption(logger, false);
            logPluginOption(logger, false);

            boolean preprocessed = false;
            // Unlike batch mode, both plug-ins run here whatever batchAllowed returns.
            if (inputPlugin != null)
                preprocessed = inputPlugin.convert(rtfFile, logger);

            RTF_TO_XML.convert(
               preprocessed? rtfFilename(rtfFile): rtfFile, xmlFile, context,
               logger, new NSDCHandler(context), indent);

            if (plugin != null)
                plugin.convert(foFilename(xmlFile),
                        context.getOption("output-format"), logger);
        }
        catch (Exception e) {
            logFailMessage(e, logger);
            return false;
        }
        finally {
            // Runs on success and failure alike, so the log is always closed; the log location is
            // shown only for levels above 1.
            logger.close();
            if (logLevel > 1)
                context.info("Log written to \""
                    + IOService.createPath(xmlFile, ".log") + "\"");
        }

        return true;
    }
}

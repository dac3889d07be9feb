/*
 * Expands a list of path masks into files and runs the subclass's per-file conversion on each one.
 * convert(Vector) first checks the source and destination directories when a destination is set
 * and makes them canonical. It then builds one directory enumeration per mask and may install a
 * batch logger on the context. Each distinct file then goes through the private convert(String),
 * which maps it under the destination, asks skip, opens a per-file logger when batch logging is
 * off, and calls the abstract convert. The setters must run before convert(Vector), which reads
 * and may rewrite src and dest.
 */
package ru.jallezo.dc.core.objects;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.NSDCException;

/**
*  Converts files by a batch list
*/

public abstract class BatchConverter
{

// attributes

    private String src = null, dest = null;
    /**
     * These flags start false and are only ever switched on, by the methods below.
     */
    private boolean recurse = false, stopOnErrors = false, skipExistingFiles = false;

// virtual operations

    public abstract NSDCContext context();
    public abstract int logLevel();
    public void ruleLine(CommonLogger log) {}

// operations

    final public void setSourcePath(String s) { src = s; }
    final public void setDestinationPath(String s) { dest = s; }
    final public void useRecursion() { recurse = true; }
    final public void stopOnErrors() { stopOnErrors = true; }
    final public void skipExistingFiles() { skipExistingFiles = true; }

    public boolean convert(Vector list)
    {
        // preliminary tests

        if (list.size() == 0) {
            context().info("Empty task! No files to convert");
            return true;
        }

        if (dest != null) {
            if (src == null) {           // obtain the source path
                src = (new File(((String) list.get(0)))).getParent();
                if (src == null) src = ".";
            }
            File d = new File(src);
            if (! d.isDirectory()) {
                context().info("The source path \"" + src + "\" must be a directory");
                return false;
            }
            try {
                // src must be canonical because enumerated file names are canonical and are
                // matched against it with startsWith when output names are built.
                src = d.getCanonicalPath();
            } catch (IOException e) {}
            if (! IOService.createDirectory(dest)) {
                context().info("Cannot create the destination directory \"" + dest + "\"");
                return false;
            }
            try {
                dest = new File(dest).getCanonicalPath();
            } catch (IOException e) {}
        }

        // All masks are resolved before any conversion, so a bad directory stops the run before
        // any file is touched.
        Enumeration[] el = new Enumeration[list.size()];
        File f;
        String mask, d;
        for(int i=0; i<list.size(); ++i) {           // scans directories
            f = new File((String) list.get(i));
            mask = f.getName();
            d = f.getParent();                       // directory
            if (d == null) d = ".";
            try {
                el[i] = (new Directories(d, recurse)).enumeration(mask);
            } catch (IllegalArgumentException e) {
                context().info("Incorrect directory path \"" + d + "\"");
                return false;
            }
        }
        CommonLogger defaultLog = null;
        String logFile = null;
        // In batch logging one logger serves the whole run; defaultLog keeps the previous one so
        // the finally block can restore it.
        if (context().isTrue("batch-logging")) {
            defaultLog = context().getDefaultLogger();
            try {
                if (logLevel() > 1) logFile = context().logPath(dest) + ".";
                CommonLogger myLog = context().newLogger(logFile, logLevel());
                context().setDefaultLogger(myLog);
            } catch (NSDCException e) {
                context().info("Cannot create a batch logger");
                // The default logger stays as it was and is not closed below.
                defaultLog = null;
            }
        }
        context().info("Batch conversion mode");
        logOptions(context().getDefaultLogger());
        int converted = 0, filesCount = 0;
        try {
            Object o;
            // Directories yields canonical paths, so a file matched by two masks is found here and
            // converted once.
            HashSet fileList = new HashSet();  // avoids processing a file twice
            for(int i=0; i<list.size(); ++i) {
                while (el[i].hasMoreElements()) {
                    o = el[i].nextElement();
                    if (fileList.contains(o)) continue;
                    fileList.add(o);
                    ++filesCount;
                    // The private convert returns false for skipped or failed files, so converted
                    // counts successes only, while filesCount counts every distinct file.
                    if (convert((String) o)) ++converted;
                }
            }
            return true;
        } catch (NSDCException e) {    // point of not being able to skip errors
            return false;
        } finally {
            if (converted != 0) ruleLine(context().getDefaultLogger());
            context().info(String.valueOf(filesCount) + " file(s) found");
            context().info(String.valueOf(converted) + " file(s) converted");
            // defaultLog is non-null only when a batch logger was installed successfully.
            if (defaultLog != null) {
                context().getDefaultLogger().close();
                context().setDefaultLogger(defaultLog);
                if (logFile != null) {
                    context().info("Log written to \"" + IOService.createPath(logFile, ".log") + "\"");
                }
            }
        }
    }

    public void logOptions(CommonLogger log) { context().logOptions(log); }

    private boolean convert(String filename)
    {
        boolean batchLog = context().isTrue("batch-logging");
        // A file under src is mapped to the same relative path under dest, e.g. src "/a", dest
        // "/b", file "/a/x/f.rtf" gives "/b/x/f.rtf"; otherwise the output name is the input name.
        String outputFileName = (dest != null && filename.startsWith(src + File.separator))
            ? (dest + filename.substring(src.length())) : filename;
        if (skipExistingFiles && skip(outputFileName)) return false;
        CommonLogger log = null;
        try {
            // Without batch logging each file gets its own logger, named after the output file.
            log = batchLog ? context().getDefaultLogger() :    // for special loggers newLogger
                context().newLogger(outputFileName, logLevel());     // can throw an exception
            ruleLine(context().getDefaultLogger());
            convert(filename, outputFileName, log);
            return true;
        } catch (Exception e) {
            failMessage(e, log);
            if (stopOnErrors) throw new NSDCException();
            return false;
        } finally {
            // Per-file loggers are closed here; the shared batch logger is closed by
            // convert(Vector).
            if (! batchLog && log != null) {
                log.close();
                if (logLevel() > 1) context().info(
                    "Log written to \"" + IOService.createPath(outputFileName, ".log") + "\"");
            }
        }
    }

    /**
     * Tests whether the path made by IOService.createPath from p and the extension configured
     * under key (defValue if unset) exists.
     */
    final public boolean exists(String p, String key, String defValue)
    {
        return (new File(IOService.createPath(p,
            context().getFileExtension(key, defValue)))).exists();
    }

// abstract operations

    public abstract boolean skip(String filename);
    public abstract void convert(String inputFileName, String outputFileName, CommonLogger log);
    public abstract void failMessage(Exception e, CommonLogger log);

}

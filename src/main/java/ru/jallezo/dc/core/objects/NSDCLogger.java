package ru.jallezo.dc.core.objects;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCException;

/**
 * NSDC general logger
 */
public class NSDCLogger extends FilterLogger implements CommonLogger {
    private MainLogger mainLogger = null;
    private CommandLogger commandLogger = null;
    private PrintStream systemLog = null;
    private byte logLevel;
    private boolean errorsWereLogged = false;

    /**
     *  Construct a logger which writes no log files.
     */
    public NSDCLogger() {
        // Level 0 opens no files and leaves mainLogger null, so every method that uses it checks
        // logLevel first.
        this(null, null, 0, 0);
    }

    public NSDCLogger(String mainLogName) {
        // Level 1 writes only the main log.
        this(mainLogName, null, 10, 1);
    }

    public NSDCLogger(String mainLogName, String commandLogName) {
        // Level 2 adds the command log.
        this(mainLogName, commandLogName, 200, 2);
    }

    /**
     * Log level 0 means that no messages are logged
     */
    private NSDCLogger(String mainLogName, String commandLogName, int initialCapacity, int logLevel) {
        super(null, initialCapacity);
        this.logLevel = (byte) logLevel;
        // Returning here leaves both loggers null.
        if (logLevel == 0)
            return;

        try {
            mainLogger = new MainLogger(mainLogName);
            if (logLevel > 1)
                commandLogger = new CommandLogger(commandLogName);
        } catch (IOException ex) {
            // A main log that opened is closed again. An IOException from either file becomes an
            // unchecked NSDCException.
            close();
            throw new NSDCException("Exception occurs while opening log files\n" + ex);
        }
    }

    /**
     * Prepare common logger.
     * logLevel=0: no logs, 1: only main log, 2: 1 + command log
     */
    public static CommonLogger prepareLogger(String fullFileName, int logLevel, PrintStream systemLog) {
        NSDCLogger log;
        // Levels below 1 act as 0. Any level above 1 builds a level 2 logger.
        if (logLevel < 1)
            log = new NSDCLogger();
        else  {
            // The command log path is built from the main log path with the ".log0" extension.
            String fullMainLogFileName = IOService.createPath(fullFileName, ".log");
            log = (logLevel == 1)
                ? new NSDCLogger(fullMainLogFileName)
                : new NSDCLogger(fullMainLogFileName, IOService.createPath(fullMainLogFileName, ".log0"));
        }
        log.setSystemLog(systemLog);
        return log;
    }

    /**
     * The message will be sent to system log output
     * as well as to the main log
     */
    public final void setSystemLog(PrintStream systemLog) {
        this.systemLog = systemLog;
        // MainLogger gets the stream too, so its warnings and errors are echoed there.
        if (mainLogger != null)
            mainLogger.systemLog = systemLog;
    }

    public final PrintStream getSystemLog() {
        return systemLog;
    }

    /**
     * Checking whether the next message should be written
     */
    protected boolean checkMessage(int messageKind, String message) {
        // The error flag is set even when the message itself is dropped, for example at level 0.
        if (messageKind >= 200) 
            errorsWereLogged = true;
        switch (logLevel) {
            case 1:
                // At level 1, kind 0 and debug (99) are dropped. At level 2, kind 0 goes to the
                // command log and everything else to the main log.
                if (messageKind == 0 || messageKind == 99) 
                    return false;
                changeLogger(mainLogger);
                return true;
            case 2:
                changeLogger((messageKind != 0) ? mainLogger : commandLogger);
                return true;
        }
        // Level 0 writes nothing.
        return false;
    }

    /**
     * Put arbitrary string into the log
     */
    public final void debug(String message) {
        // Debug output is written only at level 2.
        if (logLevel > 1) 
            mainLogger.sendMessage(99, message);
    }

    /**
     * Put arbitrary text into the log
     */
    public final void debug(Throwable ex) {
        if (logLevel > 1) {
            mainLogger.sendMessage(99, "Exception caught:");
            ex.printStackTrace(mainLogger.log());
        }
    }

    public final void sendMessage(String message) {
        if (systemLog != null) {
            systemLog.print("Info: ");
            systemLog.println(message);
        }
        sendSilentMessage(message);
    }

    public final void sendSilentMessage(String message) {
        if (logLevel > 0) 
            mainLogger.sendSilent("Info: ", message);
    }

    /**
     * Creates a thread for listening to the input stream until EOF
     * and send all message to systemLog and mainLogger
     */
    public final Thread newProcessLogger(String programName, InputStream stream) {
        // The array holds exactly the available outputs, system log first. With none, the stream
        // is handed to DummyProcessLogger instead.
        PrintStream[] logs = new PrintStream[((systemLog != null) ? 1 : 0) + ((logLevel > 0) ? 1 : 0)];
        if (logs.length == 0) 
            return new DummyProcessLogger(stream);
        int i = 0;
        if (systemLog != null) 
            logs[i++] = systemLog;
        if (logLevel > 0) 
            logs[i] = mainLogger.log();
        return new ProcessLogger(programName, stream, logs);
    }

    public final void clearError() {
        errorsWereLogged = false;
    }

    public final boolean errorsWereLogged() { 
        return errorsWereLogged; 
    }

    public final void close() {
        if (mainLogger != null) 
            mainLogger.log().close();
        if (commandLogger != null) {
            // The command log gets a trailer line before it is closed.
            commandLogger.log().println("*** End of list ***");
            commandLogger.log().close();
        }
    }
}

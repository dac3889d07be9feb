/*
 * Formats a logged message by its numeric category and writes it to the log file, echoing it first
 * to systemLog when that stream is set. The five negative codes from NSDCLoggerCategories get
 * fixed warning prefixes. Any other code above 199 is an error, 99 is debug text that goes to the
 * file only, and every other code becomes a numbered warning. Debug text reaches the file through
 * sendSilent, while every other message goes through send, which adds the echo.
 */
package ru.jallezo.dc.core.objects;

import java.io.IOException;
import java.io.PrintStream;

/**
 * NSDC general log
 */
class MainLogger extends FileLogger implements NSDCLoggerCategories {
    /**
     * NSDCLogger.setSystemLog assigns this field; while it is null, send writes to the file only.
     */
    PrintStream systemLog = null;

    /**
     * Construct a logger to a file
     */
    MainLogger(String fileName) throws IOException {
        super(fileName);
    }

    /**
     * Send a message of given category
     * @param messageKind category of the message
     * @param message the message itself
     */
    public void sendMessage(int messageKind, String message) {
        switch (messageKind) {
            case UNKNOWN_ENCODING:
                send("Warning: Cannot set an appropriate encoding for \\", message);
                return;
            case UNKNOWN_STYLE:
                send("Warning: Unknown style number for \\", message);
                return;
            case UNKNOWN_COLOR:
                send("Warning: Unknown color index for \\", message);
                return;
            case CANNOT_RENDER_FONT:
                // An empty message under CANNOT_RENDER_FONT selects the tab-rendering warning, and
                // that empty text is still appended after the prefix.
                send("".equals(message) ? 
                    "Warning: Tabs rendering forbidden" :
                    "Warning: Cannot render font: ",
                            message);
                return;
            case CANNOT_RENDER_SHAPE:
                send("Warning: Cannot render shape: ", message);
                return;
        }

        // Category codes have no fixed range: 200 gives "Error 200: ", 150 gives "Warning 150: ",
        // and a negative code not matched above, such as -7, gives "Warning -7: ".
        if (messageKind > 199) {
            send("Error " + String.valueOf(messageKind) + ": ", message);
        } else
            switch (messageKind) {
                case 99:
                    // Debug output skips the echo stream even when systemLog is set.
                    sendSilent("Debug: ", message);
                    break;
                default:
                    send("Warning " + String.valueOf(messageKind) + ": ", message);
                    break;
            }
    }

    private void send(String logWord, String message) {
        if (systemLog != null) {
            systemLog.print(logWord);
            systemLog.println(message);
        }
        // The echo is written before the file, and both get the same prefix and message.
        sendSilent(logWord, message);
    }

    void sendSilent(String logWord, String message) {
        log().print(logWord);
        log().println(message);
    }
}

package ru.jallezo.dc.core;

import java.io.InputStream;

/**
 * Creates a thread that drains the output of an external program into the logs.
 */
public interface ProcessLoggerFactory {
    public Thread newProcessLogger(String programName, InputStream stream);
}

/*
 * Gathers message, system and process logging for one conversion, with error tracking and closing.
 */
package ru.jallezo.dc.core;

/**
 * The logger of one conversion.
 */
public interface CommonLogger extends Logger, SystemLogger, ProcessLoggerFactory {
    public void debug(Throwable ex);
    public void clearError();
    public boolean errorsWereLogged();
    public void close();
}

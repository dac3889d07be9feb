package ru.jallezo.dc.core;

/**
 * Receives numbered messages: negative codes are categories, 0-199 warnings, 200 and up errors.
 */
public interface Logger {
    public void sendMessage(int type, String message);
}

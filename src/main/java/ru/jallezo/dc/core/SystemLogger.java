package ru.jallezo.dc.core;

/**
 * Receives information messages for the user.
 */
public interface SystemLogger {
    public void sendMessage(String message);
}

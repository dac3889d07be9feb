package ru.jallezo.dc.core;

/**
 * Processes the value of an option before the context stores it.
 */
public interface OptionProcessor {
    public void processOption(String name, String value);
}

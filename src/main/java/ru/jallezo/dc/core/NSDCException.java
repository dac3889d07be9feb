package ru.jallezo.dc.core;

/**
 * Unchecked failure of a conversion or of its preparation. The message is shown to the user.
 */
public class NSDCException extends RuntimeException {

    public NSDCException() {
        super();
    }

    public NSDCException(String message) {
        super(message);
    }
}

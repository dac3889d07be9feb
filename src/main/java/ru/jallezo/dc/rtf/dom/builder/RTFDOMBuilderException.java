package ru.jallezo.dc.rtf.dom.builder;

/**
 * Used to describe exceptions associated with building a document
 */
public class RTFDOMBuilderException extends RuntimeException {
    /**
     * Default constructor
     */
    public RTFDOMBuilderException() {
        super();
    }

    /**
     * Constructor identifying an error
     */
    public RTFDOMBuilderException(String message) {
        // Unchecked, so builder callers need no throws clauses for it.
        super(message);
    }
}

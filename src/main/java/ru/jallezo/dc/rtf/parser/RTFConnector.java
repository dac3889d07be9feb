package ru.jallezo.dc.rtf.parser;

/**
 * Interface for connectors that integrate particular RTF command processors
 * in the unique RTF parser environment.
 */
public interface RTFConnector {

    /**
     * Returns list of command names supported by this processor.
     * The list may be <code>null</code>. It indicates that the processor
     * must be connected despite of appearance the command in the RTF source.
     */
    public String[] commandNames ();

    /**
     * Connects the processor to the RTF parser.
     */
    public void connectWith (RTFParser parser);

}

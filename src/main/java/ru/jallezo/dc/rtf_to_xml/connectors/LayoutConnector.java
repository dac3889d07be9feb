package ru.jallezo.dc.rtf_to_xml.connectors;

import ru.jallezo.dc.rtf_to_xml.converter.LayoutConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;

/**
 * Gives the LayoutConverter registered under a connector name of the options definition.
 */
public interface LayoutConnector {
    public LayoutConverter getConverter(RTF_TO_XMLConverter converter, String topic);
}

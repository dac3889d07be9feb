package ru.jallezo.dc.rtf_to_xml.connectors;

import ru.jallezo.dc.rtf_to_xml.converter.BorderConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;

/**
 * Gives the BorderConverter registered under a connector name of the options definition.
 */
public interface BorderConnector {
    public BorderConverter getConverter(RTF_TO_XMLConverter converter, String topic);
}

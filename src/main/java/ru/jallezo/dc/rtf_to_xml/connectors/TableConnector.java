package ru.jallezo.dc.rtf_to_xml.connectors;

import ru.jallezo.dc.rtf_to_xml.converter.TableConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;

/**
 * Gives the TableConverter registered under a connector name of the options definition.
 */
public interface TableConnector {
    public TableConverter getConverter(RTF_TO_XMLConverter converter, String topic);
}

package ru.jallezo.dc.rtf_to_xml.connectors;

import ru.jallezo.dc.rtf_to_xml.converter.TableLayoutConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;

/**
 * Gives the TableLayoutConverter registered under a connector name of the options definition.
 */
public interface TableLayoutConnector {
    public TableLayoutConverter getConverter(RTF_TO_XMLConverter converter, String topic);
}

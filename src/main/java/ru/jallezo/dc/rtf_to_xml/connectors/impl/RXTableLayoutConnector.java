/*
 * Lazily constructs one RXTableLayoutConverter from the converter and topic of the first
 * getConverter call. The field then stays set, so later calls get the same converter and their
 * arguments have no effect.
 */
package ru.jallezo.dc.rtf_to_xml.connectors.impl;

import ru.jallezo.dc.rtf_to_xml.connectors.TableLayoutConnector;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RXTableLayoutConverter;
import ru.jallezo.dc.rtf_to_xml.converter.TableLayoutConverter;

public class RXTableLayoutConnector implements TableLayoutConnector {
    private TableLayoutConverter tableLayoutConverter = null;

    public TableLayoutConverter getConverter(RTF_TO_XMLConverter converterComponent, String topic) {
        if (tableLayoutConverter == null) {
            tableLayoutConverter = new RXTableLayoutConverter(converterComponent, topic);
        }
        return tableLayoutConverter;
    }
}

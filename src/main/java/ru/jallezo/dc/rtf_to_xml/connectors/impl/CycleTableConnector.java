/*
 * Supplies a CycleTableConverter that is created once on the first getConverter call and then
 * reused, so its cycle id counter keeps running across every table this connector serves. The
 * topic is unused.
 */
package ru.jallezo.dc.rtf_to_xml.connectors.impl;

import ru.jallezo.dc.rtf_to_xml.connectors.TableConnector;
import ru.jallezo.dc.rtf_to_xml.converter.CycleTableConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;
import ru.jallezo.dc.rtf_to_xml.converter.TableConverter;

public class CycleTableConnector implements TableConnector {
    private TableConverter tableConverter = null;

    public TableConverter getConverter(RTF_TO_XMLConverter converter, String topic) {
        if (tableConverter == null) {
            tableConverter = new CycleTableConverter(converter);
        }
        return tableConverter;
    }
}

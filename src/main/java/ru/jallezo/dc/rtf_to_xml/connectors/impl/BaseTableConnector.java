/*
 * Builds a BaseTableConverter on the first getConverter call and returns that same instance
 * afterwards. The topic argument is not used, and converter arguments passed on later calls are
 * ignored.
 */
package ru.jallezo.dc.rtf_to_xml.connectors.impl;

import ru.jallezo.dc.rtf_to_xml.connectors.TableConnector;
import ru.jallezo.dc.rtf_to_xml.converter.BaseTableConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;
import ru.jallezo.dc.rtf_to_xml.converter.TableConverter;

public class BaseTableConnector implements TableConnector {
    private TableConverter tableConverter = null;

    public TableConverter getConverter(RTF_TO_XMLConverter converter, String topic) {
        if (tableConverter == null) {
            tableConverter = new BaseTableConverter(converter);
        }
        return tableConverter;
    }
}

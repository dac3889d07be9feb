/*
 * Lazily creates one BaseBorderConverter per connector and returns it on each call. The first
 * call's converter fixes which instance is kept, and the topic argument is never passed on.
 */
package ru.jallezo.dc.rtf_to_xml.connectors.impl;

import ru.jallezo.dc.rtf_to_xml.connectors.BorderConnector;
import ru.jallezo.dc.rtf_to_xml.converter.BaseBorderConverter;
import ru.jallezo.dc.rtf_to_xml.converter.BorderConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;

public class BaseBorderConnector implements BorderConnector {
    private BorderConverter borderConverter = null;

    public BorderConverter getConverter(RTF_TO_XMLConverter converter,String topic) {
        if (borderConverter == null) {
            borderConverter = new BaseBorderConverter(converter);
        }
        return borderConverter;
    }
}

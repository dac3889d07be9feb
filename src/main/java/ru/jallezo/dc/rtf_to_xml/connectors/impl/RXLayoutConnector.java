/*
 * Creates an RXLayoutConverter lazily from the first call's converter and topic. Every later call
 * gets that same object back, whatever converter or topic it passes.
 */
package ru.jallezo.dc.rtf_to_xml.connectors.impl;

import ru.jallezo.dc.rtf_to_xml.connectors.LayoutConnector;
import ru.jallezo.dc.rtf_to_xml.converter.LayoutConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;
import ru.jallezo.dc.rtf_to_xml.converter.RXLayoutConverter;

public class RXLayoutConnector implements LayoutConnector {
    private LayoutConverter layoutConverter = null;

    public LayoutConverter getConverter(RTF_TO_XMLConverter converterComponent, String topic) {
        if (layoutConverter == null) {
            layoutConverter = new RXLayoutConverter(converterComponent, topic);
        }
        return layoutConverter;
    }
}

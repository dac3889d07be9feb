/*
 * Common base that stores the owning RTF_TO_XMLConverter and exposes it to the sub-converters
 * through a final accessor.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

public class Converter {
    private RTF_TO_XMLConverter converter;

    protected Converter(RTF_TO_XMLConverter converterComponent) {
        converter = converterComponent;
    }

    public final RTF_TO_XMLConverter converter() {
        return converter;
    }
}

/*
 * Parameter pool that also carries the RTFDocument being converted, so values can be stored per
 * source object.
 */
package ru.jallezo.dc.rtf2dom;

import ru.jallezo.dc.core.objects.ParameterPool;
import ru.jallezo.dc.rtf.dom.RTFDocument;

public class RTFConverterHandler extends ParameterPool
{
    private RTFDocument document;

    public RTFConverterHandler(RTFDocument document)
    {
        this.document = document;
    }

    public final RTFDocument document()
    {
        return document;
    }
}

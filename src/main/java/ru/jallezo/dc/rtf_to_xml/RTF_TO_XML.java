/*
 * Runs one conversion from RTF to one or two XML documents. The handler opens the input, and the
 * RTF tree is built with a picture pool named after the output. The input is then closed, inline
 * content is optimised, and the connectors that apply are gathered. The converter returns the
 * documents. The first document's FO tree is processed, and both, or only the first, are
 * serialised under the output name.
 */
package ru.jallezo.dc.rtf_to_xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.w3c.dom.Document;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.ConversionHandler;
import ru.jallezo.dc.core.objects.ConnectorPool;
import ru.jallezo.dc.core.objects.ParameterPool;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.builder.RTFDOMBuilder;
import ru.jallezo.dc.rtf_to_xml.converter.RTF_TO_XMLConverter;
import ru.jallezo.dc.rtf_to_xml.util.SubstitutionPool;

/**
 * Converts one RTF file into XSL-FO, or into an XSL template and its XML data.
 */
public class RTF_TO_XML {

    /**
     * Only static methods are used, so no instance is made.
     */
    private RTF_TO_XML() {
    }

    /**
     * The outputs are named after out, and the pictures are written beside them.
     */
    public static void convert(String in, String out, RTF_TO_XMLContext context,
                               CommonLogger logger, ConversionHandler handler, boolean indent) {
        InputStream input = handler.start(in, logger);
        RTFDocument document;
        try {
            // The pool is made with lazy sizing set, and its pictures are named after the output.
            document = RTFDOMBuilder.build(input, RTFDOMBuilder.prepareContext(),
                    context.newPicturePool(out, true), logger);
        } finally {
            // The input is closed even when building fails; a close error is ignored.
            try {
                input.close();
            } catch (IOException ignore) {
            }
        }
        InlineOptimizer.optimize(document);

        ParameterPool connectors = prepareConnectors(context);
        Document[] documents = RTF_TO_XMLConverter.convert(document, context, logger,
                new SubstitutionPool(connectors, logger, context.fontSubstitution().substitutions()),
                context.styles().styles(), connectors, handler.getDOMImplementation());
        // Only the first document is processed, which in template mode is the template.
        new FOTreeProcessor().processFOTree(documents[0].getDocumentElement());

        // 0 is passed when the option is absent.
        int lineWidth = context.getInt("xml-line-width", 0);
        // Both outputs share the base name, so they differ only by extension; validateOptions
        // rejects equal ones.
        if (context.isTrue("prepare-template")) {
            handler.serialize(documents[0], logger, out,
                    context.getFileExtension("fo-template-extension", ".xsl"), false, indent, lineWidth);
            handler.serialize(documents[1], logger, out,
                    context.getFileExtension("fo-data-extension", ".xml"), false, indent, lineWidth);
        } else
            handler.serialize(documents[0], logger, out,
                    context.getFileExtension("fo-file-extension", ".fo"), false, indent, lineWidth);
    }

    /**
     * The connectors of the options definition without a name come first; then those of each
     * option whose current value is the one they are defined for.
     */
    private static ParameterPool prepareConnectors(RTF_TO_XMLContext context) {
        ConnectorPool pool = context.connectors().connectorPool();
        ParameterPool connectors = new ParameterPool();
        // Key of the connectors defined with no option name, which always apply.
        String always = ConnectorPool.generateKey("", "");
        pool.createConnectors(always, connectors);
        for (Enumeration keys = pool.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            int colon = key.indexOf(':');
            // A key is split at its first colon: "page-layout:A4" applies only while page-layout
            // is "A4".
            if (!key.equals(always) && key.substring(colon + 1).equals(context.getOption(key.substring(0, colon))))
                pool.createConnectors(key, connectors);
        }
        return connectors;
    }
}

/*
 * Builds an RTF document model from an input stream. The static build methods open a file, load a
 * builder context from a properties resource, store a picture pool and logger as parser
 * properties, and then run the instance build. The instance build registers its flow processors
 * with the parser and reads tokens in a loop. A token of kind -1 starts a new section, kinds 1 to
 * 6 carry document-wide tables, and any other kind is a header or footer. After the loop, a
 * default color table and style sheet are supplied if none were read, and the parser is closed.
 */
package ru.jallezo.dc.rtf.dom.builder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.PicturePool;
import ru.jallezo.dc.core.StringEnumeration;
import ru.jallezo.dc.core.objects.NSDCLogger;
import ru.jallezo.dc.core.objects.PicturePoolImpl;
import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.ColorTable;
import ru.jallezo.dc.rtf.dom.CustomInformation;
import ru.jallezo.dc.rtf.dom.DocumentInformation;
import ru.jallezo.dc.rtf.dom.FontTable;
import ru.jallezo.dc.rtf.dom.FormattingStyle;
import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFFlow;
import ru.jallezo.dc.rtf.dom.RTFSection;
import ru.jallezo.dc.rtf.dom.RTFStringFactory;
import ru.jallezo.dc.rtf.dom.StyleSheet;
import ru.jallezo.dc.rtf.dom.objects.RTFColor;
import ru.jallezo.dc.rtf.parser.RTFContextFactory;
import ru.jallezo.dc.rtf.parser.RTFFlowHandler;
import ru.jallezo.dc.rtf.parser.RTFFlowProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFToken;

/**
 * An handler for parsing the RTF into a DOM
 */
public class RTFDOMBuilder {
    /**
     * Created once in the constructor for a single input stream, so each builder instance parses
     * exactly one document.
     */
    private RTFParser parser;

    /**
     * An interface to handle generation of nodes used to populate the DOM
     */
    private RTFStringFactory factory = null;

    /**
     * Resource name used by the no-argument prepareContext; it is resolved relative to the
     * RTFDOMBuilderContext class.
     */
    public static final String BUILDER_PROPERTIES = "RTFDOMBuilder.properties";

    /**
     * The constants for associating tokens with a predefined type
     */

    static final byte FONT_TABLE = 1;
    /**
     * Kind codes returned in token kinds; FONT_TABLE through CUSTOM_INFO name global destinations,
     * while HEADER_FOOTER is the base that header and footer kinds are offset from.
     */
    static final byte COLOR_TABLE = 2;
    static final byte STYLE_SHEET = 3;
    static final byte LIST_TABLE = 4;
    static final byte INFO = 5;
    static final byte CUSTOM_INFO = 6;
    static final byte HEADER_FOOTER = 7;

    /**
     * The constructor gets the configuration context and sets up the parser
     *
     * @param input   The input stream
     * @param context The builder context
     */
    public RTFDOMBuilder(InputStream input, RTFDOMBuilderContext context) {

        // The context's newParser applies its capacity, encoding registry, parser properties and
        // symbols, so builders made from one context start from the same configuration.
        parser = context.newParser(input);

        // Set up fixed tokens making various destinations self defining

        String[] labels = {
            "fonttable.kind", "colortable.kind", "listtable.kind",
            "stylesheet.kind", "info.kind", "custominfo.kind"
        };
        // Must stay index-aligned with labels: listtable.kind is third in both arrays and maps to
        // LIST_TABLE, even though its numeric value is 4.
        byte[] values = {
            FONT_TABLE, COLOR_TABLE, LIST_TABLE, STYLE_SHEET, INFO, CUSTOM_INFO
        };

        for (int i = 0; i < labels.length; i++) {
            parser.setProperty(labels[i], new Byte(values[i]));
        }
    }

    /**
     * Sets properties
     *
     */
    public void setProperties(Properties properties, String prefix) {
        // Every key matching the prefix goes through setProperty with a trimmed value, so reserved
        // .kind names are rejected here too.
        for (StringEnumeration labels = new StringEnumeration(properties.keys(), prefix); labels.hasMoreMatchingStrings(); ) {
            setProperty(labels.nextTrimmedString(), properties.getProperty(labels.fullString()).trim());
        }
    }

    public final void setProperty(String name, Object value) {
        // Names ending in .kind hold the kind codes installed by the constructor, and build()
        // casts each token's object by its kind, so these names may not be overwritten.
        if (name.endsWith(".kind")) {
            throw new RTFDOMBuilderException("Illegal property name: " + name);
        }
        parser.setProperty(name, value);
    }

    /**
     * Attaches a DOM factory
     *
     */
    public final void attachStringFactory(RTFStringFactory newFactory) {
        // Passed to the RTFFlowProcessor created in build(), so it must be attached before build()
        // is called; it stays null otherwise.
        factory = newFactory;
    }

    public static final RTFDOMBuilderContext prepareContext() {
        return prepareContext(null, BUILDER_PROPERTIES);
    }


    /**
     * Retrieves the builder init paramerters from a resource file
     */
    public static RTFDOMBuilderContext prepareContext(Class rootClass, String properties) {
        // Retrieve the configuration file from a resource file
        RTFDOMBuilderContext context = new RTFDOMBuilderContext(new RTFContextFactory());
        // With no root class, the resource path is resolved against the context class's package.
        if (rootClass == null) {
            rootClass = context.getClass();
        }
        InputStream stream = rootClass.getResourceAsStream(properties);
        if (stream == null) {
            throw new RTFDOMBuilderException("Cannot find the resource \"" + properties + "\"");
        }
        // Load the properties file
        Properties builderProperties = new Properties();
        // The try-with-resources closes the resource stream whether or not loading succeeds.
        try (stream) {
            builderProperties.load(stream);
        } catch (IOException exc) {
            throw new RTFDOMBuilderException("Cannot load the resource \"" + properties + "\"");
        }
        // Process the configuration information
        context.register(builderProperties);
        return context;
    }


    /**
     * Preforms a build using default elements
     */
    public static RTFDocument build(String fileName) {
        // One logger per file, writing to standard output; the finally block closes it even when
        // the build throws.
        CommonLogger logger = NSDCLogger.prepareLogger(fileName, 1, System.out);
        try {
            // The system property rtf.parse.compare-pictures, read with Boolean.getBoolean,
            // controls picture comparison in the pool.
            return build(
                fileName,
                prepareContext(),
                PicturePoolImpl.preparePicturePool(null, fileName,
                    true, Boolean.getBoolean("rtf.parse.compare-pictures")
                ),
                logger
            );
        } finally {
            logger.close();
        }
    }

    /**
     * Performs a repeatable build using defaults
     *
     */
    public static RTFDocument build(String fileName,
                                    RTFDOMBuilderContext context,
                                    PicturePool pool,
                                    CommonLogger logger) {
        InputStream s;
        try {
            // A missing file is reported as the unchecked RTFDOMBuilderException rather than an
            // IOException.
            s = new BufferedInputStream(new FileInputStream(fileName));
        } catch (FileNotFoundException exc) {
            throw new RTFDOMBuilderException("Input file \"" + fileName + "\" not found");
        }
        logger.sendMessage("Parsing \"" + fileName + "\" ...");
        RTFDocument doc;
        try {
            doc = build(s, context, pool, logger);
        } finally {
            // Close failures are ignored so they cannot replace the built document or an exception
            // already thrown by the build.
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
        // The success message depends on the error flag that the stream-based build clears before
        // parsing.
        if (!logger.errorsWereLogged()) {
            logger.sendMessage("Parsing complete successfully");
        }
        return doc;
    }

    public static RTFDocument build(InputStream input,
                                    RTFDOMBuilderContext context,
                                    PicturePool pool,
                                    CommonLogger logger) {
        RTFDOMBuilder builder = new RTFDOMBuilder(input, context);
        // Both values go through setProperty and do not end in .kind, so they are accepted and
        // stored on the parser.
        builder.setProperty("picture.pool", pool);
        builder.setProperty("logger", logger);
        // Clears errors from any earlier use of the same logger, so only this parse affects
        // errorsWereLogged.
        logger.clearError();
        RTFDocument doc = builder.build();
        if (logger.errorsWereLogged()) {
            logger.sendMessage("There were errors while parsing");
        }
        return doc;
    }

    /**
     * Processes an RTF document
     *
     * @return The root node of the DOM
     */
    public RTFDocument build() {

        // Create the flow processors; they register themselves with the parser

        new RTFFlowProcessor(parser, factory);
        // Header and footer destinations get kinds HEADER_FOOTER+0 through HEADER_FOOTER+7;
        // footnotes use kind 0 and label destinations use negative kinds.
        new FlowProcessor(parser, HEADER_FOOTER);

        parser.registry();
        parser.context().handleUnicode(true);

        /// Parse each section into the document

        RTFDocument doc = new RTFDocument(parser.context().sectionContext());
        RTFSection section = doc.section();
        RTFFlowHandler flow = new RTFFlowHandler(parser, section.content(), 1);

        /// Process the tokens as they are passed off

        RTFToken token;
        // Tokens that reach this loop are section breaks or finished destinations; the loop ends
        // when processFlow returns null.
        while ((token = parser.flowProcessor().processFlow(flow, null)) != null) {

            // Handle a new section

            int kind = token.kind();
            // The open paragraph is closed with the SECT marker before the new section context
            // opens, so that paragraph stays in the old section.
            if (kind == -1) {
                flow.completeParagraph(RTFFlowHandler.SECT);
                parser.context().openNewSection();
                section = doc.newSection(parser.context().sectionContext());
                flow = new RTFFlowHandler(parser, section.content(), 1);
                continue;
            }

            // Handle global definitions

            Object object = token.special();
            switch (kind) {
                case FONT_TABLE:
                    doc.setFontTable((FontTable) object);
                    break;
                case COLOR_TABLE:
                    doc.setColorTable((ColorTable) object);
                    break;
                case STYLE_SHEET:
                    doc.setStyleSheet((StyleSheet) object);
                    break;
                // The list table token is accepted but not stored in the document.
                case LIST_TABLE:
                    break;
                case INFO:
                    doc.setInfo((DocumentInformation) object);
                    break;
                case CUSTOM_INFO:
                    doc.setCustomInfo((CustomInformation) object);
                    break;

                // Handle a header or footer

                default:
                    // The offset from HEADER_FOOTER selects the slot; for example, headerl is
                    // registered as 7 + 2 = 9, giving slot 9 - 7 = 2.
                    section.setHeaderOrFooter(kind - HEADER_FOOTER, (RTFFlow) object);
                    break;
            }
        }

        // A terminating paragraph may be needed

        if (flow.hasIncompleteParagraph()) {
            // Input that ends without a paragraph terminator still has its last paragraph closed,
            // using PAR.
            flow.completeParagraph(RTFFlowHandler.PAR);
        }

        // Check for a color table

        if (doc.getColorTable() == null) {
            // A document without a color table gets one holding a single black entry, with auto
            // color enabled.
            doc.setColorTable(defaultColorTable());
        }

        // Check for a stylesheet

        if (doc.getStyleSheet() == null) {
            // Without a style sheet, a single Normal style is supplied so that style lookups have
            // an entry.
            doc.setStyleSheet(defaultStyleSheet(parser.context().factory()));
        }
        // Closed only after the defaults are set, once every token has been read.
        parser.close();
        return doc;
    }

    /**
     * Creates a default colour table if one was not defined
     */
    private ColorTable defaultColorTable() {
        ColorTable table = new ColorTable(1);
        table.setAutoColor(true);
        table.addColor(new RTFColor(0, 0, 0));
        return table;
    }

    /**
     * Creates a default stylesheet if one is not defined
     */
    private StyleSheet defaultStyleSheet(RTFContextFactory factory) {
        // The style is stored under key "0" and uses 0 as both its own number and its next-style
        // number, so it follows itself.
        FormattingStyle style = new FormattingStyle();
        style.setName("Normal");
        style.set(FormattingStyle.THIS_STYLE, 0);
        style.set(FormattingStyle.NEXT_STYLE, 0);
        ParagraphContext parContext = factory.createParagraphContext();
        parContext.setStyle(222);
        style.attachParagraphContext(parContext);
        CharacterContext charContext = factory.createCharacterContext();
        charContext.clearForMerge();
        charContext.setStyle(222);
        style.attachCharacterContext(charContext);
        StyleSheet sheet = new StyleSheet(1);
        sheet.addStyle("0", style);
        return sheet;
    }
}

/*
 * Base for converters that turn an RTFDocument's flows into one or more DOM documents. It holds
 * the context, logger, connector pool and an RTFConverterHandler wrapping the source document. It
 * collects output documents in the order they are created and tracks an owner object. Subclasses
 * implement convert; convertFlow can make a flow the owner while it is converted and restores the
 * previous owner afterwards through a stack.
 */
package ru.jallezo.dc.rtf2dom;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.NSDCContext;
import ru.jallezo.dc.core.objects.ParameterPool;
import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.rtf.dom.RTFDocument;
import ru.jallezo.dc.rtf.dom.RTFFlow;

public abstract class RTFConverter
{
    private RTFConverterHandler handler;
    private NSDCContext context;
    private CommonLogger logger;
    private ParameterPool connectors;
    private Object owner;
    /**
     * Holds the owners saved by convertFlow, so nested document-like flows unwind back to the
     * right owner.
     */
    private Stack stack = new Stack();
    private List documents = new ArrayList(2);

    protected RTFConverter(RTFDocument document, NSDCContext context, CommonLogger logger, ParameterPool connectors)
    {
        this.handler = new RTFConverterHandler(document);
        // The owner starts as the source document.
        this.owner = document;
        this.context = context;
        this.logger = logger;
        this.connectors = connectors;
    }

    public final RTFConverterHandler handler()
    {
        return handler;
    }

    public final NSDCContext context()
    {
        return context;
    }

    public final CommonLogger logger()
    {
        return logger;
    }

    public final ParameterPool connectors()
    {
        return connectors;
    }

    public final Object connector(String id)
    {
        return connectors().getParameter(id, "");
    }

    protected final void addDocument(Document document)
    {
        documents.add(document);
    }
    /**
     * Registers the new document, so it is counted by documentCount and returned by documents(),
     * and gives back its root element.
     */
    protected final Element createDocument(DOMImplementation dom_impl, String name,
                                           String namespace_att, String ns_uri)
    {
        Document document = DOMService.createDocument(dom_impl, name, namespace_att, ns_uri);
        addDocument(document);
        return document.getDocumentElement();
    }

    public final int documentCount()
    {
        return documents.size();
    }

    public final Document document(int position)
    {
        // Positions follow the order of addDocument calls.
        return (Document)documents.get(position);
    }

    public final Document[] documents()
    {
        // A new array is built on each call, so documents added later do not appear in it.
        int n = documentCount();
        Document[] d = new Document[n];
        for(int i = 0; i < n; i++)
            d[i] = document(i);
        return d;
    }

    public final Object owner()
    {
        return owner;
    }

    public final void convertFlow(RTFFlow flow, Element container, boolean treatAsDocument)
    {
        if(treatAsDocument)
        {
            // The previous owner is pushed so that convert and any nested convertFlow calls see
            // this flow as the owner.
            stack.push(owner);
            owner = flow;
            convert(flow, container);
            owner = stack.pop();
        }
        else
            convert(flow, container);
    }

    protected abstract void convert(RTFFlow flow, Element container);
}

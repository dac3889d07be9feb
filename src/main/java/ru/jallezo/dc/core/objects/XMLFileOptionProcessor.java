package ru.jallezo.dc.core.objects;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCException;
import ru.jallezo.dc.core.OptionProcessor;

/**
 * An option whose value names an XML file; subclasses read the file as SAX handlers.
 */
public abstract class XMLFileOptionProcessor extends DefaultHandler implements OptionProcessor {

    /**
     * The file is looked for as given, then under dir.
     */
    protected final void parseFile(String dir, String name) {
        String path = IOService.findFile(dir, name);
        if (path == null)
            throw new NSDCException("Cannot find the file \"" + name + "\"");
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new File(path), this);
        } catch (NSDCException e) {
            throw e;
        } catch (Exception e) {
            throw new NSDCException("Cannot read the file \"" + path + "\"\n" + e.getMessage());
        }
    }
}

/*
 * Collects shape properties into the ShapeEntry stored as "shape-entry" on the enclosing
 * destination. An "sp" group first registers "sn" and "sv" sub-destinations and processes its
 * content. It then copies the name from "sn" and the value from "sv" into the entry. Each "sn" or
 * "sv" group stores its first string token on the "sp" handler, under its own name; an "sv" group
 * can also store the special value of an RTF object. The "shplid" command sets the entry's ID from
 * its parameter.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.ShapeEntry;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFToken;

public class ShapePropertiesProcessor extends RTFDestinationProcessor
{
    private static final byte SP = 0;
    private static final byte SN = -1;
    private static final byte SV = -2;

    /**
     * Command names this processor handles, returned by commandNames().
     */
    private static String[] commandNames = new String[] {"shplid","sp"};

    public ShapePropertiesProcessor(RTFParser parser)
    {
        super(parser);
        registerDestination("sp", SP);
        overlapValue("shplid", 0, 0);
    }

    public static String[] commandNames()
    {
        return commandNames;
    }

    protected Object processDestination(RTFDestinationHandler dh)
    {
        if(dh.kind() == SP)
        {
            processProperty(dh);
            return null;
        }

        RTFToken token;
        while((token = dh.nextToken()) != null)
        {
            Object value;
            switch(token.kind())
            {
                case RTFToken.STRING:
                    value = token.text();
                    break;
                case RTFToken.RTF_OBJECT:
                    // A name is taken only from text, so objects inside "sn" are passed over,
                    // while "sv" accepts them.
                    if(dh.kind() == SN)
                            continue;
                    value = token.object().special();
                    break;
                default:
                    continue;
            }

            // Stores the value under "sn" or "sv" on the "sp" handler, where processProperty reads
            // it; the break keeps only the first value found.
            dh.parent().setProperty(dh.name(), value);
            break;
        }
        return null;
    }

    private void processProperty(RTFDestinationHandler dh)
    {
        ShapeEntry entry = null;
        try
        {
          entry = (ShapeEntry)dh.parent().getProperty("shape-entry");
        }
        catch(NullPointerException ex) {}

        // Without an entry, the group's content is not processed here.
        if(entry == null)
            return;

        // Registered before process() so that nested groups arrive back in processDestination with
        // kinds SN and SV.
        registerDestinations(new String[] {"sn","sv"}, new int[] {SN, SV});
        dh.process();

        try
        {
            entry.setProperty((String)dh.getProperty("sn"), dh.getProperty("sv"));
        }
        catch(NullPointerException ex) {}
    }

    protected boolean processCommand(String command, int code, RTFCommand cmd)
    {
        try
        {
            // A missing context, destination or entry raises NullPointerException, which drops the
            // ID; true is returned either way.
            ShapeEntry entry = (ShapeEntry)parser().context().destination().getProperty("shape-entry");
            entry.setID(cmd.parameter());
        }
        catch(NullPointerException ex) {}
        return true;
    }
}

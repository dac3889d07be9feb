/*
 * File logger that writes a header line, then each message as a line prefixed with a backslash,
 * ignoring its type.
 */
package ru.jallezo.dc.core.objects;

import java.io.IOException;

class CommandLogger extends FileLogger
{

    CommandLogger(String filename) throws IOException
    {
        super(filename);
        log().println("*** List of unrecognized commands ***");
    }

    public void sendMessage(int t, String mes) { log().print('\\'); log().println(mes); }

}

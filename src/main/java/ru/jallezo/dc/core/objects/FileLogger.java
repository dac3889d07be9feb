/*
 * Abstract logger that opens a PrintStream on the given path when constructed and exposes it to
 * subclasses, which decide how messages are written.
 */
package ru.jallezo.dc.core.objects;

import java.io.IOException;
import java.io.PrintStream;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.Logger;

/**
*  Outputs log messages to a file
*/

public abstract class FileLogger implements Logger
{

    private PrintStream log;

    public FileLogger(String path) throws IOException
    {
        log = new PrintStream(IOService.openForWriting(path));
    }

    public PrintStream log() { return log; }
    public abstract void sendMessage(int type, String message);

}

package ru.jallezo.dc.core.objects;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
*  Ignores all outputs from a process
*/

public class DummyProcessLogger extends Thread
{

    private Reader reader;     // gets outputs from the process

    public DummyProcessLogger(InputStream processOutput)
    {
        reader = new BufferedReader(new InputStreamReader(processOutput));
    }

    /**
     * Drains the stream until its end so the child process does not block on a full output pipe. A
     * read error just ends the thread.
     */
    public void run()
    {
        try {
            while (reader.read() != -1) {}
        } catch (Exception e) {}
    }

}

/*
 * Runs external programs and copies their output into logs. exec starts the process with errors
 * merged into its output and drains that output on a thread from the given factory. It waits for
 * the exit code before returning. Each ProcessLogger thread prefixes every line with the program
 * name and prints it to all its streams.
 */
package ru.jallezo.dc.core.objects;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import ru.jallezo.dc.core.ProcessLoggerFactory;

/**
 * Copies the output of a process, line by line, to the logs until the end of the stream.
 */
public class ProcessLogger extends Thread {
    private String programName;
    private BufferedReader reader;
    private PrintStream[] logs;

    public ProcessLogger(String programName, InputStream stream, PrintStream[] logs) {
        this.programName = programName;
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.logs = logs;
    }

    public void run() {
        try {
            // A read error ends the copying silently.
            for (String line; (line = reader.readLine()) != null;)
                for (int i = 0; i < logs.length; i++)
                    logs[i].println(programName + ": " + line);
        } catch (IOException e) {
        }
    }

    /**
     * Runs the command, logs its output through log, and returns whether it ended with code 0.
     */
    public static boolean exec(ProcessLoggerFactory log, String[] command) {
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            // The start failure goes through a logger run on this thread, so it reaches the same
            // logs.
            log.newProcessLogger(command[0], new ByteArrayInputStream(
                    ("Cannot run the program: " + e.getMessage()).getBytes())).run();
            return false;
        }
        Thread output = log.newProcessLogger(command[0], process.getInputStream());
        output.start();
        try {
            // Closing the input lets a program that reads it see its end instead of waiting.
            process.getOutputStream().close();
            int code = process.waitFor();
            // Joining makes sure all output is logged before exec returns.
            output.join();
            return code == 0;
        } catch (Exception e) {
            process.destroy();
            return false;
        }
    }
}

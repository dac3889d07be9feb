/*
 * Starts each driver class of ru.jallezo.dc.tests in a child JVM that shares this test's class
 * path and rtf_to_xml.home, with the temporary folder as both working folder and user.home. Each
 * driver must exit with 0 and leave a non-empty FO next to its input. write places the sample
 * under each driver's fixed name in that folder, which on systems whose separator is not a
 * backslash is one single file name.
 */
package ru.jallezo.dc.rtf_to_xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The drivers in ru.jallezo.dc.tests convert a file of a literal name in the working folder.
 */
public class DriversTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachDriverConvertsItsInput() throws Exception {
        String[][] drivers = {
            { "Test1_7", "C:\\Documents and Settings\\user.EXAMPLE\\My documents\\rtf2xml\\samples\\draft" },
            { "TestTrackChanges", "C:\\Java\\rtf2xml\\examples\\track changes\\track changes" },
            { "TestWatermarks", "C:\\Java\\rtf2xml\\examples\\watermark\\test" } };
        for (int i = 0; i < drivers.length; i++) {
            ConvertTest.write(tmp.getRoot(), drivers[i][1] + ".rtf", ConvertTest.RTF);
            // Output goes to out.txt rather than a pipe, so the child can never block on an unread
            // stream, and errors are merged into the same file.
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Drtf_to_xml.home=" + System.getProperty("rtf_to_xml.home"),
                    "-Duser.home=" + tmp.getRoot().getPath(), "ru.jallezo.dc.tests." + drivers[i][0])
                    .directory(tmp.getRoot()).redirectErrorStream(true)
                    .redirectOutput(new File(tmp.getRoot(), "out.txt")).start();
            assertEquals(0, p.waitFor());
            assertTrue(drivers[i][0], new File(tmp.getRoot(), drivers[i][1] + ".fo").length() > 0);
        }
    }
}

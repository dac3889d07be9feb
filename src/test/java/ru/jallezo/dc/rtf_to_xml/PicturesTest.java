/*
 * Checks how \pict data reach the FO. Each picture must be written as a file beside the FO and
 * referenced through src="url('...')", a WMF must be turned into a PNG, identical pictures may
 * share one file, and a header picture shape must become a background-image. pict hex-encodes
 * image bytes into an RTF picture group, convert wraps a body into a document and runs
 * Convert.main with -d and one option, and file cuts the path out of one piece of the split FO.
 */
package ru.jallezo.dc.rtf_to_xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PicturesTest {
    /** A plain Windows metafile: a red rectangle in a 100 x 100 window. */
    private static final String WMF = "0100090000032c00000001000700000000000400000003010800050000000b02"
            + "00000000050000000c026400640007000000fc020000ff0000000000040000002d010000070000001b0450"
            + "00500014001400030000000000";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("user.home", tmp.getRoot().getPath());
    }

    /**
     * Encodes a 2 x 2 RGB image, all black because a new BufferedImage starts as zeros, in the
     * given ImageIO format.
     */
    private static byte[] image(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * toString(16) drops leading zero digits, so an odd length gets a 0 put back in front. For
     * example, bytes 0x0A 0xFF give "aff", which becomes "0aff". \picwgoal1440 is 1440 twips,
     * which is 72pt, and scale is a percentage.
     */
    private static String pict(String type, int scale, byte[] data) {
        String hex = new BigInteger(1, data).toString(16);
        return "{\\pict\\" + type + "\\picwgoal1440\\pichgoal1440\\picscalex" + scale + "\\picscaley" + scale
                + " " + (hex.length() % 2 == 0 ? "" : "0") + hex + "}";
    }

    /** Converts {\rtf1 body} into dir and returns the FO text. */
    private String convert(File dir, String body, String option) throws Exception {
        // newFile throws if doc.rtf already exists, so each test may call convert only once.
        File rtf = tmp.newFile("doc.rtf");
        Files.write(rtf.toPath(), ("{\\rtf1\\ansi\\ftnbj " + body + "}").getBytes("ISO-8859-1"));
        Convert.main(new String[] { "-d", dir.getPath(), option, rtf.getPath() });
        return new String(Files.readAllBytes(new File(dir, "doc.fo").toPath()), "UTF-8");
    }

    /** The file named at the start of an FO part that follows src="url(' */
    private static File file(String part) {
        // Cuts the piece at the first apostrophe, which closes url('...'), so the result is the
        // picture path.
        return new File(part.substring(0, part.indexOf('\'')));
    }

    @Test
    public void picturesAreWrittenBesideTheFoAndTheWmfTurnedIntoPng() throws Exception {
        // The space in the folder name checks that url() paths keep it intact.
        File dir = tmp.newFolder("with space");
        byte[] bmp = image("bmp");
        String fo = convert(dir, "\\pard " + pict("pngblip", 50, image("png")) + pict("jpegblip", 100, image("jpg"))
                + pict("dibitmap0", 100, Arrays.copyOfRange(bmp, 14, bmp.length))
                + pict("wmetafile8", 50, new BigInteger(WMF, 16).toByteArray()) + "\\par", "-v1");
        // Splitting on src="url(' gives the text before the first picture plus one piece per
        // picture, so 4 pictures make 5 pieces.
        String[] files = fo.split("src=\"url\\('");
        assertEquals(5, files.length);
        // 72pt at 50% gives 36pt, and the jpeg at 100% keeps 72pt. Files are numbered _1 to _4 in
        // document order, and the WMF's output is the PNG named _4.
        assertTrue(files[1].startsWith(dir.getPath() + File.separator) && files[1].contains("_1.png')\" width=\"36.0pt\""));
        assertTrue(files[2].contains("_2.jpg')\" width=\"72.0pt\""));
        assertTrue(files[4].contains("_4.png')\" width=\"36.0pt\""));
        // The DIB data were the BMP without its 14-byte file header. The written file must equal
        // the whole BMP, so the header is expected to be rebuilt.
        String bmpFile = files[3].substring(0, files[3].indexOf('\''));
        assertArrayEquals(bmp, Files.readAllBytes(new File(bmpFile).toPath()));
        File wmfPng = new File(files[4].substring(0, files[4].indexOf('\'')));
        assertEquals(50, ImageIO.read(wmfPng).getWidth());
        // The folder must hold exactly doc.fo and the four picture files.
        assertEquals(5, dir.list().length);
    }

    /** Graphics plug-ins whose types form a cycle are each run once. */
    @Test(timeout = 20000)
    public void pluginsWhoseTypesFormACycleRunOnce() throws Exception {
        // A home whose plug-in folder holds a png to jpg and a jpg to png plug-in.
        String home = System.getProperty("rtf_to_xml.home");
        File h = tmp.newFolder("home");
        new File(h, "config").mkdir();
        // The substitute home copies the installed nsdc.properties and points nsdc.data-path back
        // to the installed data, so only the plug-in folder differs.
        Files.write(tmp.newFolder("home", "conf").toPath().resolve("nsdc.properties"), (new String(Files.readAllBytes(
                new File(home, "conf/nsdc.properties").toPath())) + "\nnsdc.data-path=" + home + "/data\n").getBytes());
        File plugins = tmp.newFolder("home", "plugins");
        Files.write(new File(plugins, "a.plugin").toPath(), "type=graphics\ninput-type=png\noutput-type=jpg\ncommand=cp\nparameters=%I %O\n".getBytes());
        Files.write(new File(plugins, "b.plugin").toPath(), "type=graphics\ninput-type=jpg\noutput-type=png\ncommand=cp\nparameters=%I %O\n".getBytes());
        // rtf_to_xml.home is JVM-wide and is restored in finally so later tests use the installed
        // home.
        System.setProperty("rtf_to_xml.home", h.getPath());
        try {
            String fo = convert(tmp.newFolder(), "\\pard " + pict("pngblip", 100, image("png")) + "\\par", "-v1");
            // Even with the png-jpg-png cycle, the picture must still be referenced as the first
            // file, with a .png extension.
            assertTrue(fo, fo.contains("_1.png')"));
        } finally {
            System.setProperty("rtf_to_xml.home", home);
        }
    }

    @Test
    public void identicalPicturesAreWrittenOnceWithComparePictures() throws Exception {
        File dir = tmp.newFolder();
        String png = pict("pngblip", 100, image("png"));
        // Cleared in finally so that later tests write every picture separately.
        System.setProperty("rtf.parse.compare-pictures", "true");
        try {
            String fo = convert(dir, "\\pard " + png + png + "\\par", "-v1");
            String[] files = fo.split("src=\"url\\('");
            assertEquals(3, files.length);
            // Both references must name one file, which leaves only doc.fo and that picture in the
            // folder.
            assertEquals(file(files[1]), file(files[2]));
        } finally {
            System.clearProperty("rtf.parse.compare-pictures");
        }
        assertEquals(2, dir.list().length);
    }

    @Test
    public void aHeaderPictureShapeBecomesTheWatermarkOfTheSimpleLayout() throws Exception {
        File dir = tmp.newFolder();
        // A text shape before the picture shape stays in the header.
        String fo = convert(dir, "{\\header\\pard {\\shp{\\*\\shpinst\\shpfhdr1{\\sp{\\sn shapeType}{\\sv 136}}}"
                + "{\\shprslt\\pard DRAFT\\par}}\\par\\pard {\\shp{\\*\\shpinst\\shpfhdr1{\\sp{\\sn shapeType}{\\sv 75}}}"
                + "{\\shprslt\\pard " + pict("pngblip", 100, image("png")) + "\\par}}\\par}\\pard Text\\par",
                "-page-layout:simple");
        // 18 is the length of background-image=", so the substring starts at the path.
        String image = fo.substring(fo.indexOf("background-image=\"") + 18);
        image = image.substring(0, image.indexOf('"'));
        assertTrue(new File(image).isAbsolute() && new File(image).isFile());
        // No external-graphic means the picture appears only as the page background, not in the
        // header flow.
        assertFalse(fo.contains("external-graphic"));
    }
}

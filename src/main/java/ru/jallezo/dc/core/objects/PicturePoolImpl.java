/*
 * Stores each picture that the parser reads as a numbered file beside the output and hands back
 * its URL. For a type with a known extension, requiredAction asks to read the picture.
 * startProcessing then picks the next file name, keeps it as the picture ID and opens the file.
 * After the data is written, finishProcessing closes the file and deletes it on failure. Otherwise
 * it makes a device bitmap a BMP file, may replace a duplicate with the earlier file's URL, and
 * runs the picture converter. The counter and the digest table are shared by all pictures of one
 * pool, so startProcessing must precede finishProcessing for the same handler.
 */
package ru.jallezo.dc.core.objects;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.PictureConverter;
import ru.jallezo.dc.core.PictureHandler;
import ru.jallezo.dc.core.PictureInfo;
import ru.jallezo.dc.core.PicturePool;
import ru.jallezo.dc.core.PictureType;
import ru.jallezo.dc.rtf.dom.PictureContext;

/**
 * Writes the pictures of a document as files beside its output: "doc.fo" gets "doc_1.png",
 * "doc_2.jpg" and so on. A device-independent bitmap is written as a BMP file. Picture sizes are
 * always taken from the RTF, so lazy image sizing reads no picture file. The URL is "file:" and the
 * path unencoded, as PictureConverterImpl and IOService.removeFileProtocol read it.
 */
public class PicturePoolImpl implements PicturePool, PictureInfo, PictureType {
    /**
     * Indexed by the PictureType value, so PNG (6) gives ".png"; its length also bounds the types
     * that are read.
     */
    private static final String[] EXTENSIONS = {
        ".bmp", ".bmp", ".wmf", ".emf", ".met", ".pict", ".png", ".jpg"
    };

    private PictureConverter converter;
    private String base;
    private boolean comparePictures;
    /**
     * Number of the last file written; a deleted duplicate gives its number back.
     */
    private int count = 0;
    /** Maps the digest of a written picture to its URL. */
    private Hashtable written = new Hashtable();

    private PicturePoolImpl(PictureConverter converter, String fileName, boolean comparePictures) {
        this.converter = converter;
        // Base path to which "_N" and the extension are appended.
        this.base = IOService.createPath(new File(fileName).getAbsolutePath(), "");
        this.comparePictures = comparePictures;
    }

    public static PicturePool preparePicturePool(PictureConverter converter, String fileName,
                                                 boolean lazy_image_sizing, boolean compare_pictures) {
        return new PicturePoolImpl(converter, fileName, compare_pictures);
    }

    public int requiredAction(PictureHandler handler) {
        int type = handler.getPictureType();
        // Types outside 0 to 7 have no extension here, so they are skipped.
        return type >= 0 && type < EXTENSIONS.length ? READ_PICTURE : SKIP_PICTURE;
    }

    public OutputStream startProcessing(PictureHandler handler) {
        // Pre-increment makes the first picture "_1"; the third, a JPEG, becomes base + "_3.jpg".
        String path = base + "_" + (++count) + EXTENSIONS[handler.getPictureType()];
        // The path is kept as the ID because finishProcessing finds the file only through it.
        handler.setPictureID(path);
        try {
            return new BufferedOutputStream(IOService.openForWriting(path));
        } catch (IOException e) {
            handler.warning("Cannot write the picture \"" + path + "\"");
            // Null means there is nowhere to write; the warning is all the caller gets.
            return null;
        }
    }

    public void finishProcessing(PictureHandler handler, OutputStream out, boolean success) {
        // Closing first flushes the buffered stream, so the header, digest and converter below see
        // all the data.
        IOService.closeOut(out);
        File file = new File((String) handler.getPictureID());
        if (!success) {
            // The failed picture's number is not given back, so a gap can appear in the numbering.
            file.delete();
            return;
        }
        try {
            // The header is added before hashing, so duplicates are compared as BMP files.
            if (handler.getPictureType() == DEVICE_BITMAP)
                addBitmapFileHeader(file);
            String digest = null;
            if (comparePictures) {
                digest = digest(file);
                URL url = (URL) written.get(digest);
                if (url != null) {
                    file.delete();
                    // Given back so numbers stay consecutive: if _2 duplicates _1, the next
                    // picture becomes _2.
                    --count;
                    handler.setURL(url);
                    return;
                }
            }
            // An absolute path "/tmp/doc_1.png" becomes "file:/tmp/doc_1.png", with no encoding.
            handler.setURL(new URL("file:" + file.getPath()));
            if (converter != null && converter.isActive()
                    && converter.convert(handler, file.getPath().startsWith("/") ? "/" : "", isWmf1(handler)))
                handler.pictureWasChanged();
            // The URL is read after conversion, so later duplicates point at the converted file.
            if (digest != null)
                written.put(digest, handler.getURL());
        } catch (Exception e) {
            // Any failure, including digesting, leaves the file in place and only warns.
            handler.warning("Cannot store the picture \"" + file.getPath() + "\": " + e);
        }
    }

    private static boolean isWmf1(PictureHandler handler) {
        // True only for a Windows metafile whose mapping mode is MM_TEXT.
        return handler.getPictureType() == WINDOWS_METAFILE
                && ((PictureContext) handler.getContext()).getMetafileType() == PictureContext.MM_TEXT;
    }

    private static String digest(File file) throws Exception {
        byte[] sum = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
        // Arrays have no value equality, so their text form serves as the table key.
        return Arrays.toString(sum);
    }

    /**
     * Puts the 14-byte BITMAPFILEHEADER before the DIB data, so that the file is a BMP file.
     */
    private static void addBitmapFileHeader(File file) throws IOException {
        byte[] dib = Files.readAllBytes(file.toPath());
        // Size of the DIB header, read little-endian from the first four bytes.
        int headerSize = readInt(dib, 0);
        int bitCount = (dib[14] & 0xff) | (dib[15] & 0xff) << 8;
        // Worked case: a 40-byte header, 8 bits and 0 colours gives 256 colours and offset 14 + 40
        // + 0 + 1024 = 1078.
        int colors = headerSize >= 40 ? readInt(dib, 32) : 0;
        if (colors == 0 && bitCount <= 8) colors = 1 << bitCount;
        // A 40-byte header with compression 3 is followed by three 4-byte colour masks.
        int masks = headerSize == 40 && readInt(dib, 16) == 3 ? 12 : 0;
        int offset = 14 + headerSize + masks + colors * 4;
        byte[] header = { 'B', 'M', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        // The file size counts the 14 header bytes as well as the DIB.
        writeInt(header, 2, 14 + dib.length);
        writeInt(header, 10, offset);
        // The "rw" mode writes from the start; the new content is 14 bytes longer, so no old bytes
        // remain.
        RandomAccessFile bmp = new RandomAccessFile(file, "rw");
        try {
            bmp.write(header);
            bmp.write(dib);
        } finally {
            bmp.close();
        }
    }

    private static int readInt(byte[] b, int at) {
        // Little-endian: bytes 01 00 00 00 read as 1.
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static void writeInt(byte[] b, int at, int value) {
        // Writes the lowest byte first, matching readInt.
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte) (value >> (8 * i));
    }
}

/*
 * Describes one external picture-conversion step read from a "graphics" properties file: the input
 * and output types, a density, and the unit in which the program expects sizes. convert deletes
 * any old output file, then builds the command from the paths and the converted sizes and runs it.
 * It checks that the output exists and is not empty, then deletes the input file and returns the
 * new path. A failed step throws RuntimeException.
 */
package ru.jallezo.dc.core.objects;

import java.io.File;
import java.util.Properties;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.PictureHandler;
import ru.jallezo.dc.core.util.Utilities;

/**
 * Picture conversion plug-in
 */
public class PicturePlugin extends Plugin {

    private static final byte PIXELS = 0, POINTS = 1, INCHES = 2;

    private final String inType;
    private final String outType;
    private final int density;
    private final byte units;

    private PicturePlugin(Properties props) {
        super(props);
        // The types are stored with a leading dot, so "png" becomes ".png".
        this.inType = "." + getNonempty(props, "input-type");
        this.outType = "." + getNonempty(props, "output-type");
        // The value 72 is the default handed to toInt for this plugin's own density.
        this.density = Utilities.toInt(props.getProperty("output-density"), 72);
        String unitsName = props.getProperty("size-units", "pixels").trim();
        // Unknown unit names fall back to pixels.
        this.units =
        ("points".equals(unitsName)) ? POINTS :
            ("inches".equals(unitsName)) ? INCHES : PIXELS;
    }

    public final String inType() { return inType; }
    public final String outType() { return outType; }

    /**
     * Read plugin properties from specified file
     */
    public static PicturePlugin load(String fileName) {
        Properties props = load(fileName, "graphics");
        return (props == null) ? null : new PicturePlugin(props);
    }

    protected String substitute(char macro, Object[] args) {
        switch (macro) {
            case 'I': return (String) args[0];
            case 'O': return (String) args[1];
            // 'x' and 'y' give the raw double, while 'X' and 'Y' round it: 100.6 gives "100.6" and
            // "101".
            case 'x': return args[2].toString();
            case 'y': return args[3].toString();
            case 'X': return String.valueOf(Math.round(((Number) args[2]).doubleValue()));
            case 'Y': return String.valueOf(Math.round(((Number) args[3]).doubleValue()));
            case 'D': return String.valueOf(density);
        }
        return null;
    }

    public String convert(PictureHandler info, String fileName, double width, double height, int outDensity) {
        String outFileName = IOService.createPath(fileName, this.outType);
        File dstFile = new File(outFileName);
        // Deleting first ensures the later existence and length check reflects this run only.
        dstFile.delete();
        String[] command = prepareCommandArray(new Object[] {
            preparePath(fileName), prepareOutPath(outFileName), 
            new Double(size(width, outDensity)), 
            new Double(size(height, outDensity))
        });
        info.info("Use picture conversion plug-in");
        info.info(toCommandLine(command));
        // The input file is deleted only after both checks pass, so a failed step leaves it in
        // place.
        if (!ProcessLogger.exec(info, command)) throw new RuntimeException();
        if (!dstFile.exists() || dstFile.length() == 0) {
            info.warning("Conversion failed");
            throw new RuntimeException();
        }
        try {
            new File(fileName).delete();
        } catch (RuntimeException ex) {
            // Silent ignore
        }
        return outFileName;
    }

    private double size(double size, int outDensity) {
        switch (units) {
            // With size 2880, outDensity 96 and density 72, pixels give 2880/1440*96 = 192, points
            // give 2880/20*96/72 = 192, and inches give 2880/1440*96/72, about 2.67.
            case PIXELS:  return size / 1440 * outDensity;
            case POINTS:  return size / 20 * outDensity / this.density;
            case INCHES:  return size / 1440 * outDensity / this.density;
        }
        return size;
    }
}

package ru.jallezo.dc.rtf.dom;

import java.net.URL;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * Concrete implementation of picture object.
 */

public final class Picture implements RTFInline {
    private PictureContext context = null;
    /**
     * Values at WIDTH through CROP_BOTTOM; scales start at 100. Example: width 1000, crops 100 and
     * 50, scale 100 give a calculated width of 100*850 = 85000, computed as long.
     */
    private Values param = new Values(new int[] { 0, 0, 100, 100, 0, 0, 0, 0 });
    private URL url = null;
    private ShapeEntry properties = null;

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Constants                           //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    /** Index of picture desired width. */
    public static final byte WIDTH   = 0;

    /** Index of picture desired height. */
    public static final byte HEIGHT = 1;

    /** Index of scale factor for picture x-dimension. */
    public static final byte SCALE_X = 2;

    /** Index of scale factor for picture y-dimension. */
    public static final byte SCALE_Y = 3;

    /** Index of left cropping factor. */
    public static final byte CROP_LEFT = 4;

    /** Index of right cropping factor. */
    public static final byte CROP_RIGHT = 5;

    /** Index of top cropping factor. */
    public static final byte CROP_TOP = 6;

    /** Index of bottom cropping factor. */
    public static final byte CROP_BOTTOM = 7;

    /**
     * Attaches context to the picture.
     */
    public final void attachContext  (PictureContext context) { this.context = context; }

    /**
     * Returns formatting context.
     */
    public final PictureContext context () { return context; }

    /**
     * Requests properties object creation and returns
     * it to the caller.
     */
    public final ShapeEntry defineProperties ()
    { return properties = new ShapeEntry(); }

    /**
     * Null until defineProperties is called; each defineProperties call replaces the previous
     * object.
     */
    public final ShapeEntry properties () { return properties; }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Methods                             //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    /**
     * Sets picture property
     * such as cropping, or screen dimension multiplier.
     */
    public final void set     (int index, int value) { param.set(index,value); }

    /**
     * Retrieves picture property.
     */
    public final int  get     (int index)            { return param.get(index); }

    /**
     * Sets picture source URL.
     */
    public final void setURL  (URL     value)        { url = value; }

    /**
     * Returns picture source URL.
     */
    public final URL  getURL  ()                     { return url; }

    /**
     * Calculates resulting picture width: cropped width multiplied by scale.
     */
    public final long calculateWidth ()
    { return (long) get(SCALE_X)*(get(WIDTH) - get(CROP_LEFT) - get(CROP_RIGHT)); }

    /**
     * Calculates resulting picture height: cropped height multiplied by scale.
     */
    public final long calculateHeight ()
    { return (long) get(SCALE_Y)*(get(HEIGHT) - get(CROP_TOP) - get(CROP_BOTTOM)); }

    //////////////////////////////////////////
    //                                      //
    //                                      //
    //  Interface to external world         //
    //                                      //
    //                                      //
    //////////////////////////////////////////

    public void exportTo(Element elem) {
        elem = DOMService.createChildElement(elem,"rtf:picture");
        String s = null;
        // Zero values are omitted; the scales default to 100, so they are exported unless set to
        // 0.
        for (int i=0; i<param.size(); ++i) {
            int value;
            if ((value = param.get(i)) != 0) {
                switch(i) {
                case WIDTH:         s = "width"; break;
                case HEIGHT:        s = "height"; break;
                case SCALE_X:       s = "scale-x"; break;
                case SCALE_Y:       s = "scale-y"; break;
                case CROP_LEFT:     s = "crop-left"; break;
                case CROP_RIGHT:    s = "crop-right"; break;
                case CROP_TOP:      s = "crop-top"; break;
                case CROP_BOTTOM:   s = "crop-bottom"; break;
                default:            break;
                }
                elem.setAttribute(s,String.valueOf(value));
            }
        }
        // Context, properties and URL follow the numeric attributes, each only when present.
        if (context != null) context.exportTo(elem);
        if (properties != null) properties.exportTo(elem);
        // The URL is written as element text in its String.valueOf form.
        if (url != null)
            DOMService.appendString(DOMService.createChildElement
                                    (elem,"rtf:picture-url"),
                                    String.valueOf(url));
    }

}

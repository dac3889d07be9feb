package ru.jallezo.dc.rtf.dom;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.PictureType;
import ru.jallezo.dc.core.util.DOMService;
import ru.jallezo.dc.core.util.Values;

/**
 * Picture context holder.
 *
 * @see RTFContext
 */

public final class PictureContext implements Cloneable, PictureType {
/**
 * Picture type (@see PictureType).
 */
	private byte type = 0;

/**
 * Metafile type.
 */
	private byte subtype = MM_TEXT;

/**
 * Additional parameters.
 */
	private Values param = new Values(7);


/**
 * Sets picture type (@see PictureType).
 *
 * @param picType one of values defined at PictureType
 */
	public final void setType(int picType) {
		// The value is narrowed to a byte, so only -128..127 read back unchanged; 256, for
		// example, would be stored and returned as 0. A new context reads back 0, which exportTo
		// writes as bmp.
		type = (byte) picType;
	}

/**
 * Returns picture type.
 *
 * @return one of values defined at PictureType
 */
	public final int getType() {
		return type;
	}

/**
 * Sets metafile type. Defined for picture type
 * PictureType.WINDOWS_METAFILE or
 * PictureType.METAFILE.
 *
 * @param metafileType depents of picture type:
 *                     values of MM_XXX for
 *                     PictureType.WINDOWS_METAFILE and
 *                     values of PU_XXX for
 *                     PictureType.METAFILE
 */
	public final void setMetafileType(int metafileType) {
		// Also narrowed to a byte. The MM_ and PU_ families share some numbers (4 and 8 are in
		// both), so a stored subtype has a fixed meaning only once the picture type is known.
		subtype = (byte) metafileType;
	}

/**
 * Returns metafile type. Meaning of the
 * returned value depends of picture type:
 * MM_XXX values for PictureType.WINDOWS_METAFILE
 * and PU_XXX values for PictureType.METAFILE
 * picture types.
 *
 * @return metafile type of one of values MM_XXX or PU_XXX.
 *
 * @see setMetafileType
 */
	public final int getMetafileType() {
		return subtype;
	}

/**
 * Sets one of "secondary" parameter values.
 *
 * @param index indentifier of parameter
 * @param value value for set
 */
	public final void set(int index, int value) {
		// exportTo names the indexes WIDTH_IN_UNITS through UNIQUE_TAG (0 to 6) as attributes.
		param.set (index, value);
	}

/**
 * Returns one of "secondary" parameter values.
 *
 * @param  index identifier of parameter
 * @return       parameter value
 */
	public final int get(int index) {
		return param.get (index);
	}


// SYSTEM INTEGRATION

/**
 * Compares for equality with the reference object.
 *
 * @param   ref  the reference object with which to compare
 * @return       <code>true</code> if this object value is equal
 *               to the argument; <code>false</code> otherwise
 */
	public boolean equals(Object ref) {
	 // A null argument makes the field access throw, and another class makes the cast throw;
	 // either RuntimeException is reported as unequal rather than passed on.
	 try {
		PictureContext pic = (PictureContext) ref;
		return type == pic.type
			&& subtype == pic.subtype
			&& param.equals (pic.param);
			}
	 catch (RuntimeException ex) { return false; }
	 }

/**
 * Returns a copy of this object.
 *
 * @return  copy of this object with its own copy of the
 *          additional parameters
 *
 * @see java.lang.Cloneable
 */
	public Object clone() {
	 // The class implements Cloneable, so super.clone() does not throw here and the null return is
	 // not reached.
	 try {
		PictureContext obj = (PictureContext) super.clone();
		// The parameter table is copied so that set() on the clone leaves the original unchanged;
		// the two byte fields are already copied by super.clone().
		obj.param = (Values) param.clone();
		return obj;
		}
	 catch (CloneNotSupportedException ex) { return null; }
   }

    /**
     * Exports object's representation into target DOM tree.
     *
     * <p>The resulted subtree have the following structure:
     * <pre><code>
     *    &lt;rtf:picture-context picture-type="<i>picture-type-string</i>"
     *      [metafile-type="<i>metafile-type-string</i>"]
     *      <i>other-parameter-attributes</i>/&gt;
     * </code></pre>
     *
     * The appending attributes are:
     * <ul>
     * <li>picture type is one of: bmp, dib, wmf, emf, met, pict,
     *     png, jpeg or unknown.
     * <li>metafile type string is written for wmf and met pictures:
     *     MM_TEXT, MM_LOMETRIC, MM_HIMETRIC, MM_LOENGLISH,
     *     MM_HIENGLISH, MM_TWIPS, MM_ISOTROPIC, MM_ANISOTROPIC
     *     for wmf and PU_XXX values for met.
     * <li>other parameter attributes (only non-zero ones): width-in-units,
     *     height-in-units, bits-per-pixel, bitmap-planes,
     *     bitmap-line-width, units-per-inch, unique-tag.
     * </ul>
     *
     * @param  node the target DOM tree
     */

	public void exportTo(Element node) {
		// Every attribute below goes on the new child element, not on the node passed in.
		node = DOMService.createChildElement (node, "rtf:picture-context");
		String s;

		// Any other value exports as "unknown" with no metafile-type.
		switch (type) {
			case BITMAP :
				s = "bmp";
				break;
			case DEVICE_BITMAP :
				s = "dib";
				break;
			case WINDOWS_METAFILE :
				s = "wmf";
				// metafile-type is written only for wmf and met pictures; for every other type the
				// stored subtype is not exported.
				node.setAttribute ("metafile-type", wmfType());
				break;
			case ENHANCED_METAFILE :
				s = "emf";
				break;
			case METAFILE :
				s = "met";
				node.setAttribute ("metafile-type", metType());
				break;
			case MAC_PICT :
				s = "pict";
				break;
			case PNG :
				s = "png";
				break;
			case JPEG :
				s = "jpeg";
				break;
			default :
				s = "unknown";
			}
		node.setAttribute("picture-type",s);

		// Parameters equal to 0 are skipped, so a parameter explicitly set to 0 exports the same
		// as one never set.
		for (int i = 0; i < param.size(); i++) {
			int p;
			if ((p = param.get(i)) != 0) {
				switch (i) {
					case WIDTH_IN_UNITS :
						s = "width-in-units";
						break;
					case HEIGHT_IN_UNITS :
						s = "height-in-units";
						break;
					case BITS_PER_PIXEL :
						s = "bits-per-pixel";
						break;
					case BITMAP_PLANES :
						s = "bitmap-planes";
						break;
					case BITMAP_LINE_WIDTH :
						s = "bitmap-line-width";
						break;
					case UNITS_PER_INCH :
						s = "units-per-inch";
						break;
					case UNIQUE_TAG :
						s = "unique-tag";
						break;
					}
				node.setAttribute(s,String.valueOf(p));
				}
			}

		}

	/**
	 * Maps subtype through the MM_ names; a value outside 1..8 gives "unknown".
	 */
	private String wmfType() {
		switch (subtype) {
			case MM_TEXT :
				return "MM_TEXT";
			case MM_LOMETRIC :
				return "MM_LOMETRIC";
			case MM_HIMETRIC :
				return "MM_HIMETRIC";
			case MM_LOENGLISH :
				return "MM_LOENGLISH";
			case MM_HIENGLISH :
				return "MM_HIENGLISH";
			case MM_TWIPS :
				return "MM_TWIPS";
			case MM_ISOTROPIC :
				return "MM_ISOTROPIC";
			case MM_ANISOTROPIC :
				return "MM_ANISOTROPIC";
			default :
				return "unknown";
			}
		}

	/**
	 * Maps subtype through the PU_ names. The default subtype MM_TEXT (1) matches none of them, so
	 * a met picture whose metafile type was never set exports "unknown".
	 */
	private String metType() {
		switch (subtype) {
			case PU_ARBITRARY :
				return "PU_ARBITRARY";
			case PU_PELS :
				return "PU_PELS";
			case PU_LOMETRIC :
				return "PU_LOMETRIC";
			case PU_HIMETRIC :
				return "PU_HIMETRIC";
			case PU_LOENGLISH :
				return "PU_LOENGLISH";
			case PU_HIENGLISH :
				return "PU_HIENGLISH";
			case PU_TWIPS :
				return "PU_TWIPS";
			default :
				return "unknown";
			}
		}

// PREDEFINED FIELDS SPECIFICATION

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_TEXT = 1;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_LOMETRIC = 2;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_HIMETRIC = 3;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_LOENGLISH = 4;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_HIENGLISH = 5;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_TWIPS = 6;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_ISOTROPIC = 7;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.WINDOWS_METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte MM_ANISOTROPIC = 8;


/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte PU_ARBITRARY = 4;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte PU_PELS = 8;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte PU_LOMETRIC = 12;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte PU_HIMETRIC = 16;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte PU_LOENGLISH = 20;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte PU_HIENGLISH = 24;

/**
 * Definitions returned by getMetafileType() for
 * picture type with the value of
 * PictureType.METAFILE.
 *
 * @see setMetafileType
 */
	public static final byte PU_TWIPS = 28;


/**
 * Index of the picture width parameter.
 */
	public static final byte WIDTH_IN_UNITS = 0;

/**
 * Index of the picture height parameter.
 */
	public static final byte HEIGHT_IN_UNITS = 1;

/**
 * Index of the bits per pixel parameter.
 */
	public static final byte BITS_PER_PIXEL = 2;

/**
 * Index of the bitmap planes parameter.
 */
	public static final byte BITMAP_PLANES = 3;

/**
 * Index of the bitmap line width parameter.
 */
	public static final byte BITMAP_LINE_WIDTH = 4;

/**
 * Index of the units per inch parameter.
 */
	public static final byte UNITS_PER_INCH = 5;

/**
 * Index of the unique tag parameter.
 */
	public static final byte UNIQUE_TAG = 6;
 }

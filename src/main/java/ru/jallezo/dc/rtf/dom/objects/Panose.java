package ru.jallezo.dc.rtf.dom.objects;

import ru.jallezo.dc.core.util.Toggles;

/**
 * The <var>Panose</var> class represents the Panose-1 typeface font instance
 * as a 10 byte value. The Panose-1 code allows adjusting the appearance characteristics
 * of the missing appropriate font if browser cannot find it.
 */

public final class Panose {

	/**
	 * The <var>Panose</var> class uses <var>Toggles</var> class to store the
	 * values of each byte position.
	 */

	private  Toggles panose;

	/**
	 * Constant (Serif value) for Panose-1 serif, missing or not applicable font.
	 */

	static public final byte ANY = 0;

	/**
	 * Constant for Panose-1 no serif fit font.
	 */

	static public final byte NO_FIT = 1;

	/**
	 * Serif value <tt>FAMILY_TEXT_DISPLAY</tt> for Panose-1 text display font.
	 */

	static public final byte FAMILY_TEXT_DISPLAY = 2;

	/**
	 * Serif value for Panose-1 script font.
	 */

	static public final byte FAMILY_SCRIPT = 3;

	/**
	 * Serif value for Panose-1 decorative font.
	 */

	static public final byte FAMILY_DECORATIVE = 4;

	/**
	 * Serif value for Panose-1 pictorial font.
	 */

	static public final byte FAMILY_PICTORIAL = 5;

	/**
	 * Constant SERIF_COVE for Panose-1 cove serif font.
	 */

	static public final byte SERIF_COVE = 2;

	/**
	 * Constant for Panose-1 obtuse cove serif font.
	 */

	static public final byte SERIF_OBTUSE_COVE = 3;

	/**
	 * Constant for Panose-1 square cove serif font.
	 */

	static public final byte SERIF_SQUARE_COVE = 4;

	/**
	 * Constant for Panose-1 obtuse square cove serif font.
	 */

	static public final byte SERIF_OBTUSE_SQUARE_COVE = 5;

	/**
	 * Constant for Panose-1 square serif font.
	 */

	static public final byte SERIF_SQUARE = 6;

	/**
	 * Constant for Panose-1 thin serif font.
	 */

	static public final byte SERIF_THIN = 7;

	/**
	 * Constant for Panose-1 bone serif font.
	 */

	static public final byte SERIF_BONE = 8;

	/**
	 * Constant for Panose-1 exaggerated serif font.
	 */

	static public final byte SERIF_EXAGGERATED = 9;

	/**
	 * Constant for Panose-1 triangle serif font.
	 */

	static public final byte SERIF_TRIANGLE = 10;

	/**
	 * Constant for Panose-1 normal sans serif font.
	 */

	static public final byte SERIF_NORMAL_SANS = 11;

	/**
	 * Constant for Panose-1 obtuse sans serif font.
	 */

	static public final byte SERIF_OBTUSE_SANS = 12;

	/**
	 * Constant for Panose-1 perpendicular sans serif font.
	 */

	static public final byte SERIF_PERP_SANS = 13;

	/**
	 * Constant for Panose-1 flared serif or sans serif font.
	 */

	static public final byte SERIF_FLARED = 14;

	/**
	 * Constant for Panose-1 rounded serif or sans serif font.
	 */

	static public final byte SERIF_ROUNDED = 15;

	/**
	 * Constant for Panose-1 very light weight font.
	 */

	static public final byte WEIGHT_VERY_LIGHT = 2;

	/**
	 * Constant for Panose-1 light weight font.
	 */

	static public final byte WEIGHT_LIGHT = 3;

	/**
	 * Constant for Panose-1 thin weight font.
	 */

	static public final byte WEIGHT_THIN = 4;

	/**
	 * Constant for Panose-1 book weight font.
	 */

	static public final byte WEIGHT_BOOK = 5;

	/**
	 * Constant for Panose-1 medium weight font.
	 */

	static public final byte WEIGHT_MEDIUM = 6;

	/**
	 * Constant for Panose-1 demi weight font.
	 */

	static public final byte WEIGHT_DEMI = 7;

	/**
	 * Constant for Panose-1 bold weight font.
	 */

	static public final byte WEIGHT_BOLD = 8;

	/**
	 * Constant for Panose-1 heavy weight font.
	 */

	static public final byte WEIGHT_HEAVY = 9;

	/**
	 * Constant for Panose-1 black weight font.
	 */

	static public final byte WEIGHT_BLACK = 10;

	/**
	 * Constant for Panose-1 nord weight font.
	 */

	static public final byte WEIGHT_NORD = 11;

	/**
	 * Constant for Panose-1 old style proportional font.
	 */

	static public final byte PROP_OLD_STYLE = 2;

	/**
	 * Constant for Panose-1 modern proportional font.
	 */

	static public final byte PROP_MODERN = 3;

	/**
	 * Constant for Panose-1 even width (monospaced serif) font.
	 */

	static public final byte PROP_EVEN_WIDTH = 4;

	/**
	 * Constant for Panose-1 expanded (monospaced sans serif) font.
	 */

	static public final byte PROP_EXPANDED = 5;

	/**
	 * Constant for Panose-1 condensed font.
	 */

	static public final byte PROP_CONDENSED = 6;

	/**
	 * Constant for Panose-1 very expanded font.
	 */

	static public final byte PROP_VERY_EXPANDED = 7;

	/**
	 * Constant for Panose-1 very condensed font.
	 */

	static public final byte PROP_VERY_CONDENSED = 8;

	/**
	 * Constant for Panose-1 monospaced font.
	 */

	static public final byte PROP_MONOSPACED = 9;

	/**
	 * Constant for Panose-1 no contrast font.
	 */

	static public final byte CONTRAST_NONE = 2;

	/**
	 * Constant for Panose-1 very low contrast font.
	 */

	static public final byte CONTRAST_VERY_LOW = 3;

	/**
	 * Constant for Panose-1 low contrast font.
	 */

	static public final byte CONTRAST_LOW = 4;

	/**
	 * Constant for Panose-1 medium low contrast font.
	 */

	static public final byte CONTRAST_MEDIUM_LOW = 5;

	/**
	 * Constant for Panose-1 medium contrast font.
	 */

	static public final byte CONTRAST_MEDIUM = 6;

	/**
	 * Constant for Panose-1 medium high contrast font.
	 */

	static public final byte CONTRAST_MEDIUM_HIGH = 7;

	/**
	 * Constant for Panose-1 high contrast font.
	 */

	static public final byte CONTRAST_HIGH = 8;

	/**
	 * Constant for Panose-1 very high contrast font.
	 */

	static public final byte CONTRAST_VERY_HIGH = 9;

	/**
	 * Constant for Panose-1 variation:no variation stroke font.
	 */

	static public final byte STROKE_NO_VARIATION = 2;

	/**
	 * Constant for Panose-1 variation:gradual/diagonal stroke font.
	 */

	static public final byte STROKE_GRADUAL_DIAG = 3;

	/**
	 * Constant for Panose-1 variation:gradual/transitional stroke font.
	 */

	static public final byte STROKE_GRADUAL_TRAN = 4;

	/**
	 * Constant for Panose-1 variation:gradual/vertical stroke font.
	 */

	static public final byte STROKE_GRADUAL_VERT = 5;

	/**
	 * Constant for Panose-1 variation:gradual/horizontal stroke font.
	 */

	static public final byte STROKE_GRADUAL_HORZ = 6;

	/**
	 * Constant for Panose-1 variation:rapid/vertical stroke font.
	 */

	static public final byte STROKE_RAPID_VERT = 7;

	/**
	 * Constant for Panose-1 variation:rapid/horizontal stroke font.
	 */

	static public final byte STROKE_RAPID_HORZ = 8;

	/**
	 * Constant for Panose-1 variation:instant/vertical stroke font.
	 */

	static public final byte STROKE_INSTANT_VERT = 9;

	/**
	 * Constant for Panose-1 variation:instant/horizontal stroke font.
	 */

	static public final byte STROKE_INSTANT_HORZ = 10;

	/**
	 * Constant for Panose-1 straight arms horizontal arm style font.
	 */

	static public final byte STRAIGHT_ARMS_HORZ = 2;

	/**
	 * Constant for Panose-1 straight arms wedge arm style font.
	 */

	static public final byte STRAIGHT_ARMS_WEDGE = 3;

	/**
	 * Constant for Panose-1 straight arms vertical arm style font.
	 */

	static public final byte STRAIGHT_ARMS_VERT = 4;

	/**
	 * Constant for Panose-1 straight arms single serif arm style font.
	 */

	static public final byte STRAIGHT_ARMS_SINGLE_SERIF = 5;

	/**
	 * Constant for Panose-1 straight arms double serif arm style font.
	 */

	static public final byte STRAIGHT_ARMS_DOUBLE_SERIF = 6;

	/**
	 * Constant for Panose-1 nonstraight arms bent horizontal arm style font.
	 */

	static public final byte BENT_ARMS_HORZ = 7;

	/**
	 * Constant for Panose-1 nonstraight arms bent wedge arm style font.
	 */

	static public final byte BENT_ARMS_WEDGE = 8;

	/**
	 * Constant for Panose-1 nonstraight arms bent vertical arm style font.
	 */

	static public final byte BENT_ARMS_VERT = 9;

	/**
	 * Constant for Panose-1 nonstraight arms bent single serif arm style font.
	 */

	static public final byte BENT_ARMS_SINGLE_SERIF = 10;

	/**
	 * Constant for Panose-1 nonstraight arms bent double serif arm style font.
	 */

	static public final byte BENT_ARMS_DOUBLE_SERIF = 11;

	/**
	 * Constant for Panose-1 normal contact letterform font.
	 */

	static public final byte LETT_NORMAL_CONTACT = 2;

	/**
	 * Constant for Panose-1 normal weighted letterform font.
	 */

	static public final byte LETT_NORMAL_WEIGHTED = 3;

	/**
	 * Constant for Panose-1 normal boxed letterform font.
	 */

	static public final byte LETT_NORMAL_BOXED = 4;

	/**
	 * Constant for Panose-1 normal flattened letterform font.
	 */

	static public final byte LETT_NORMAL_FLATTENED = 5;

	/**
	 * Constant for Panose-1 normal rounded letterform font.
	 */

	static public final byte LETT_NORMAL_ROUNDED = 6;

	/**
	 * Constant for Panose-1 normal off center letterform font.
	 */

	static public final byte LETT_NORMAL_OFF_CENTER = 7;

	/**
	 * Constant for Panose-1 normal square letterform font.
	 */

	static public final byte LETT_NORMAL_SQUARE = 8;

	/**
	 * Constant for Panose-1 oblique contact letterform font.
	 */

	static public final byte LETT_OBLIQUE_CONTACT = 9;

	/**
	 * Constant for Panose-1 oblique weighted letterform font.
	 */

	static public final byte LETT_OBLIQUE_WEIGHTED = 10;

	/**
	 * Constant for Panose-1 oblique boxed letterform font.
	 */

	static public final byte LETT_OBLIQUE_BOXED = 11;

	/**
	 * Constant for Panose-1 oblique flattened letterform font.
	 */

	static public final byte LETT_OBLIQUE_FLATTENED = 12;

	/**
	 * Constant for Panose-1 oblique rounded letterform font.
	 */

	static public final byte LETT_OBLIQUE_ROUNDED = 13;

	/**
	 * Constant for Panose-1 oblique off center letterform font.
	 */

	static public final byte LETT_OBLIQUE_OFF_CENTER = 14;

	/**
	 * Constant for Panose-1 oblique square letterform font.
	 */

	static public final byte LETT_OBLIQUE_SQUARE = 15;

	/**
	 * Constant for Panose-1 standard trimmed midline font.
	 */

	static public final byte MIDLINE_STANDARD_TRIMMED = 2;

	/**
	 * Constant for Panose-1 standard pointed midline font.
	 */

	static public final byte MIDLINE_STANDARD_POINTED = 3;

	/**
	 * Constant for Panose-1 standard serifed midline font.
	 */

	static public final byte MIDLINE_STANDARD_SERIFED = 4;

	/**
	 * Constant for Panose-1 high trimmed midline font.
	 */

	static public final byte MIDLINE_HIGH_TRIMMED = 5;

	/**
	 * Constant for Panose-1 high pointed midline font.
	 */

	static public final byte MIDLINE_HIGH_POINTED = 6;

	/**
	 * Constant for Panose-1 high serifed midline font.
	 */

	static public final byte MIDLINE_HIGH_SERIFED = 7;

	/**
	 * Constant for Panose-1 constant trimmed midline font.
	 */

	static public final byte MIDLINE_CONSTANT_TRIMMED = 8;

	/**
	 * Constant for Panose-1 constant pointed midline font.
	 */

	static public final byte MIDLINE_CONSTANT_POINTED = 9;

	/**
	 * Constant for Panose-1 constant serifed midline font.
	 */

	static public final byte MIDLINE_CONSTANT_SERIFED = 10;

	/**
	 * Constant for Panose-1 low trimmed midline font.
	 */

	static public final byte MIDLINE_LOW_TRIMMED = 11;

	/**
	 * Constant for Panose-1 low pointed midline font.
	 */

	static public final byte MIDLINE_LOW_POINTED = 12;

	/**
	 * Constant for Panose-1 low serifed midline font.
	 */

	static public final byte MIDLINE_LOW_SERIFED = 13;

	/**
	 * Constant for Panose-1 constant small x-height font.
	 */

	static public final byte XHEIGHT_CONSTANT_SMALL = 2;

	/**
	 * Constant for Panose-1 constant standard x-height font.
	 */

	static public final byte XHEIGHT_CONSTANT_STD = 3;

	/**
	 * Constant for Panose-1 constant large x-height font.
	 */

	static public final byte XHEIGHT_CONSTANT_LARGE = 4;

	/**
	 * Constant for Panose-1 ducking small x-height font.
	 */

	static public final byte XHEIGHT_DUCKING_SMALL = 5;

	/**
	 * Constant for Panose-1 ducking standard x-height font.
	 */

	static public final byte XHEIGHT_DUCKING_STD = 6;

	/**
	 * Constant for Panose-1 ducking large x-height font.
	 */

	static public final byte XHEIGHT_DUCKING_LARGE = 7;

   	/**
     * Constructs a <var>Panose</var> instance corresponding to a given 10 byte value.
     * @param panose Panose-1 font code
     * @throws IllegalArgumentException if the length of the given array
     * is not exactly 10
     */

  	public Panose(byte[] panose) {
		// A null array throws NullPointerException here, before the length check.
		if (panose.length != 10)
	    	throw new IllegalArgumentException("Panose construction array must consist of exactly 10 bytes");
      	// The clone keeps later changes to the caller's array from reaching this instance.
      	this.panose = new Toggles(panose.clone());
   	}

   	/**
     * Constructs a <var>Panose</var> instance corresponding to a given 10 byte hex value.
     * @param hex Panose-1 font code as a hex encoded string.
     * @throws IllegalArgumentException if the length of the given array
     * is not exactly 20 or provided string includes non-hex characters.
     */

   	public Panose(String hex) {
   		// Two hex characters per byte, ten bytes, so exactly 20 characters. A null string throws
   		// NullPointerException here.
   		if (hex.length() != 20)
   			throw new IllegalArgumentException("Hexadecimal number must consist of exactly 20 characters");

   		// Bytes are filled one at a time below. An exception from hexDigit aborts the constructor,
   		// so no half-filled instance is ever returned.
   		panose = new Toggles(10);

   		// The first character of each pair is the high nibble. For example, "2B" gives (2<<4)+11 =
   		// 43. Each byte is therefore in 0..255.
   		for (int i=0; i<10; i++) panose.set(i, (hexDigit(hex.charAt(2*i))<<4) + hexDigit(hex.charAt(2*i+1)));
   	}

   	/**
   	 * Accepts 0-9, a-f and A-F, in either case, and maps them to 0..15.
   	 */
   	private int hexDigit(char digit) {
   		// Character.digit also accepts non-ASCII digit characters such as fullwidth forms. The
   		// bound below keeps only the Latin-1 range.
   		int num = Character.digit(digit, 16);
   		if (digit<=255 && num>=0) return num;

   		// Spaces, signs and "0x" prefixes are all rejected, so the string must be bare hex.
   		throw new IllegalArgumentException("Nonhexadecimal character");
   	}

   	/**
     * Returns the Panose-1 font family code.
     * @return Panose-1 font family code.
     */

    public final int FamilyType() { return panose.get(0); }

   	/**
     * Returns the Panose-1 font Serif Style code.
     * @return	Panose-1 font Serif Style code.
     */

    public final int SerifStyle() { return panose.get(1); }

   	/**
     * Returns the Panose-1 font Weight code.
     * @return	Panose-1 font Weight code.
     */

    public final int Weight() { return panose.get(2); }

   	/**
     * Returns the Panose-1 font Proportion code.
     * @return	Panose-1 font Proportion code.
     */

    public final int Proportion() { return panose.get(3); }

   	/**
     * Returns the Panose-1 font Contrast code.
     * @return	Panose-1 font Contrast code.
     */

    public final int Contrast() { return panose.get(4); }

   	/**
     * Returns the Panose-1 font Stroke Variation code.
     * @return	Panose-1 font Stroke Variation code.
     */

    public final int StrokeVariation() { return panose.get(5); }

   	/**
     * Returns the Panose-1 font Arm Style code.
     * @return	Panose-1 font Arm Style code.
     */

    public final int ArmStyle() { return panose.get(6); }

   	/**
     * Returns the Panose-1 font Letterform code.
     * @return	Panose-1 font Letterform code.
     */

    public final int Letterform() { return panose.get(7); }

   	/**
     * Returns the Panose-1 font Midline code.
     * @return	Panose-1 font Midline code.
     */

    public final int Midline() { return panose.get(8); }

   	/**
     * Returns the Panose-1 font XHeight code.
     * @return	Panose-1 font XHeight code.
     */

    public final int XHeight() { return panose.get(9); }

    /**
     * The <var>toByteArray</var> method converts this <var>Panose</var> class instance to <var>byte[]</var>.
     * @return 10 byte Panose-1 presentation of this <var>Panose</var> class instance
     */

     public byte[] toByteArray() { return panose.toggles().clone(); }

    /**
     * Converts 10 byte array to the printable string.
     * @see java.lang#Object#toString
     */

    public String toString() {
		// 19 is only the starting capacity; the buffer grows if the values take more digits.
		StringBuffer buf = new StringBuffer(19);
		// The first value is appended on its own so the result has no leading space. The output is
		// ten decimal numbers separated by single spaces.
		buf.append(panose.get(0));

		for (int i=1; i<10; i++) buf.append(" "+panose.get(i));

		return buf.toString();
    }

   	/**
     * Compares this Panose object to another.
     * @param another <var>Panose</var> class instance to be compared to.
     * @return if the two objects are the instances of <var>Panose</var> class and all
     * fields are equal to each other, then <var>true</var> is returned. <var>false</var> otherwise.
     */

    public boolean equals(Object another) {
    	// A null argument or a non-Panose argument throws inside the try, and the result is false.
    	// The field is never null here, because both constructors set it or throw.
    	try {
        	return panose.equals(((Panose)another).panose);
    	} catch (RuntimeException re) { return false; }
    }

    /** Equal Panose values give equal hash codes. */
    public int hashCode() {
        return java.util.Arrays.hashCode(panose.toggles());
    }

}

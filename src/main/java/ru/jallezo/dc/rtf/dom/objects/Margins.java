package ru.jallezo.dc.rtf.dom.objects;

/**
 * <b><i>Margins</i></b> interface describes the possible positions of margins.
 * @see Padding
 */

public interface Margins {

	/**
	 * <tt>TOP</tt> describes the top margin.
	 */

	static public final byte TOP = 0;

	/**
	 * <tt>BOTTOM</tt> describes the bottom margin.
	 */

	static public final byte BOTTOM = 1;

	/**
	 * <tt>LEFT</tt> describes the left margin.
	 */

	static public final byte LEFT   = 2;

	/**
	 * <tt>RIGHT</tt> describes the right margin.
	 */

	static public final byte RIGHT  = 3;

}

/*
 * Holds one font substitution rule: a template split into lowercase words, the name, family and
 * generic family lists, and a settable substitution and font name. match scores how well a parsed
 * font name fits the template by summing per-word scores that favour words found at the same
 * position.
 */
package ru.jallezo.dc.rtf_to_xml.util;

import java.util.StringTokenizer;

/**
 *	Describes a single font substitution rule
 */

public class FontSubstitution implements Cloneable {

	private String[] words;
	private String name;
	private String family;
	private String generic;

	private String substitution = null;
	private String fontName = null;

	public FontSubstitution(String template, String nameList, String familyList, String genericFamily) {
		words = template == null ? new String[0] : parseName(template);
		name = nameList;
		// A missing family list falls back to the raw template text.
		family = familyList == null ? template : familyList;
		generic = genericFamily;
	}

	public final String nameList() {
		return name;
	}

	public final String familyList() {
		return family;
	}

	public final String genericFamily() {
		return generic;
	}

	public final void setSubstitution(String value) {
		substitution = value;
	}

	public final String getSubstitution() {
		return substitution;
	}

	public final void setFontName(String value) {
		fontName = value;
	}

	public final String getFontName() {
		return fontName;
	}

	final String group() {
		// The first template word names the rule's group; a null template gives the empty group.
		return words.length == 0 ? "" : words[0];
	}

	public Object clone() {
		try {
			// Shallow copy, so the clone shares the words array.
			return super.clone();
		} catch(CloneNotSupportedException ex) {
			return null;
		}
	}

	static String[] parseName(String name) {
		// Splits on space, tab, hyphen, comma and colon and lowercases, so Arial-Bold gives arial
		// and bold.
		StringTokenizer tokens = new StringTokenizer(name, " \t-,:");
		String []words = new String[tokens.countTokens()];
		for( int i = 0; i < words.length; i++ ) {
			words[i] = tokens.nextToken().toLowerCase();
		}
		return words;
	}

	int match(String []names) {
		int match = 0;
		for( int i = 0; i < words.length; i++ ) {
			match += matchWord(words[i], i, names);
		}
		return match;
	}

	private static int matchWord(String word, int pos, String []words) {
		boolean match = false;
		int dist = 0;
		for( int i = 0; i < words.length; i++ ) {
			if( word.equals( words[i] ) ) {
				if( match ) {
					dist = Math.min(dist, Math.abs(i - pos));
				} else {
					match = true;
					dist = Math.abs(i - pos);
				}
			}
		}
		// A word found at its own index scores 10, one place away 6, two away 2, further 0, and
		// absent -2; with repeats the nearest counts. Template times new roman against times new
		// roman ps scores 30.
		return match ? Math.max(10 - dist*4, 0) : -2;
	}
}

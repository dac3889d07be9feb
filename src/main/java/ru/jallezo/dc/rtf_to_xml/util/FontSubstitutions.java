/*
 * Registry of font substitution rules keyed by template and grouped by first template word. find
 * returns an exact template match, or else the best-scoring rule in the group of the name's first
 * word.
 */
package ru.jallezo.dc.rtf_to_xml.util;

import java.util.Hashtable;
import java.util.Vector;

public class FontSubstitutions {

	private Hashtable registry = new Hashtable();
	private Hashtable groups = new Hashtable();

	public void register(String template, String nameList, String familyList, String genericFamily) {
		FontSubstitution rule = new FontSubstitution( template, nameList, familyList, genericFamily); 
		// A repeated template replaces the stored rule but is not added to its group a second
		// time.
		if( registry.put(template, rule) != null ) {
			return; // already exists
		}
		Vector group = (Vector) groups.get( rule.group() );
		if( group == null ) {
			group = new Vector(2,2);
		}
		group.add(template);
		groups.put(rule.group(), group);
	}

	public FontSubstitution find(String fontName) {
		FontSubstitution rule = (FontSubstitution) registry.get(fontName);
		if( rule != null ) {
			return rule;
		}
		try {
			String []words = FontSubstitution.parseName(fontName);
			Vector group = (Vector) groups.get(words[0]);
			FontSubstitution best = null;
			int len = group.size(), wMax = 0;
			for( int i = 0; i < len; i++ ) {
				rule = (FontSubstitution) registry.get(group.get(i));
				int w = rule.match(words);
				// The first rule always becomes best; a later rule wins only with a strictly
				// higher score, so ties keep the earlier one.
				if( best == null || w > wMax ) {
					wMax = w;
					best = rule;
				}
			}
			return best;
		} catch(RuntimeException ex) {
			return null;
		}
	}
}

package ru.jallezo.dc.rtf.dom.objects;

import org.w3c.dom.Element;

import ru.jallezo.dc.core.util.DOMService;

/**
 * Этот класс содержит представление одной позиции в наборе позиций TabSet.
 * Спецификация:
 *
 * <pre>
 * {\tx&lang;twips&gt;}
 * </pre>
 *
 *
 */
public final class Tab implements Cloneable {
   /**
    * Defaults are a left tab with no leader at position 0 twips.
    */
   private byte     kind = LEFT;
   private byte   leader = NONE;
   private int position = 0;                                  

   /** Bar tab.
    * <pre>{\tb&lang;twips&gt;}</pre>
    */      
   public final static byte BAR = -1;

   /** Left tab.
    */
   public final static byte LEFT = 0;
   
   /** Right tab.
    * <pre>{\tqr} {\tqr&lang;twips&gt;}</pre>
    */
   public final static byte RIGHT  = 1;

   /** Center tab.
    * <pre>{\tqc} {\tqc&lang;twips&gt;}</pre> 
    */
   public final static byte CENTER = 2;
   
   /** Decimal tab.
    * <pre>{\tqdec} {\tqdec&lang;twips&gt;}</pre> 
    */
   public final static byte DECIMAL = 3;
   
   /**
    * List tab.
    */ 
   public final static byte LISTTAB = 4;

   /** None leader.
    * <pre>{\tlnnone} {\tlnnone&lang;twips&gt;}</pre>
    */ 
   public final static byte NONE = 0;
   
   /** Dotted leader.
    * <pre>{\tldt} {\tldt&lang;twips&gt;}</pre>
    */ 
   public final static byte DOTS = 1;

   /** Middle dotted leader (U+00B7). Unicode font should be used to get that leader.
    * <pre>{\tlmdt} {\tlmdt&lang;twips&gt;}</pre>
    */ 
   public final static byte MIDDLE_DOTS = 2;

   /** Hyphenated leader.
    * <pre>{\tlhyph} {\tlhyph&lang;twips&gt;}</pre>
    */ 
   public final static byte HYPHENS = 3;

   /** Underlined leader.
    * <pre>{\tlul} {\tlul&lang;twips&gt;}</pre>
    */ 
   public final static byte UNDERLINE = 4;   

   /** Thick line leader.
    * <pre>{\tlth} {\tlth&lang;twips&gt;}</pre>
    */ 
   public final static byte THICK_LINE = 5;

   /** Dashed (equal sign) leader.
    * <pre>{\tleq} {\tleq&lang;twips&gt;}</pre>
    */ 
   public final static byte EQUAL_SIGN = 6;   

    /** Sets tab kind.
	 * @param val tab kind 	 
	 * */
    public final void setKind(int val) {
       kind = (byte)val;
    }
    
    /** Gets tab kind.
	 * @return tab kind 	 
	 * */
    public final int getKind() {
       return kind;
    }

    /** Sets tab leader.
	 * @param val tab leader 	 
	 * */
    public final void setLeader(int val) {
       leader = (byte)val;
    }
    
    /** Gets tab leader.
	 * @return tab leader 	 
	 * */
    public final int getLeader() {
       return leader;
    }

    /** Sets tab position in twips.
	 * @param val tab position in twips 	 
	 * */    
    public final void setPosition(int val) {
       position = val;
    }

    /** Gets tab position in twips.
	 * @return tab position in twips 	 
	 * */    
    public final int getPosition() {
       return position;
    }

    public Object clone() {
       try {
          // All fields are primitives, so a shallow clone fully copies a Tab.
          return super.clone();
       }
       catch (CloneNotSupportedException ex) {
          return null;
       }
    }

    public boolean equals(Object other) {
       try {
          // A null or non-Tab argument throws and yields false.
          Tab t = (Tab)other;
          return kind == t.kind
             && leader == t.leader
             && position == t.position;
       }
       catch (RuntimeException ex) {
          return false;
       }
    }

    public void exportTo(Element parent) {
       Element elem = DOMService.createChildElement(parent, "rtf:tab");

       String kindAttrValue;
       // Kinds without a case are exported as "unknown".
       switch (kind) {
          case BAR: kindAttrValue = "bar"; break;
          case LEFT: kindAttrValue = "left"; break;
          case RIGHT: kindAttrValue = "right"; break;
          case CENTER: kindAttrValue = "center"; break;
          case DECIMAL: kindAttrValue = "decimal"; break;
          case LISTTAB: kindAttrValue = "list-tab"; break;
          default: kindAttrValue = "unknown"; break;
       }

       elem.setAttribute("tab-kind", kindAttrValue);
       elem.setAttribute("tab-position", String.valueOf(position));

       // A tab with no leader gets no tab-leader attribute at all.
       if (leader == NONE) { return; }
       String leaderAttrValue;
       switch (leader) {
          case DOTS: leaderAttrValue = "dots"; break;
          case MIDDLE_DOTS: leaderAttrValue = "middle-dots"; break;
          case HYPHENS: leaderAttrValue = "hyphens"; break;
          case UNDERLINE: leaderAttrValue = "underline"; break;
          case THICK_LINE: leaderAttrValue = "thick-line"; break;
          case EQUAL_SIGN: leaderAttrValue = "equal-sign"; break;
          default: leaderAttrValue = "unknown"; break;
       }
       elem.setAttribute("tab-leader", leaderAttrValue);
    }
}

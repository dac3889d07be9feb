/*
 * Maps RTF font descriptors to substitution records and uses them to build font-family strings,
 * rewrite text, and measure its rendered width with AWT. getSubstitution is the shared path: it
 * caches one record per font index in registry. It takes a match from the substitution table,
 * keyed by the first name the descriptor lists, or else builds a default with a generic family
 * chosen by the RTF family. Later calls store the computed substitution string and font name back
 * on that record. The static graphics context and installed-font table are built once by
 * graphicsInitialized; stringWidth needs both.
 */
package ru.jallezo.dc.rtf_to_xml.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.StringTokenizer;

import ru.jallezo.dc.core.CommonLogger;
import ru.jallezo.dc.core.mappings.SymbolToUnicode;
import ru.jallezo.dc.core.mappings.ZapfDingbatsToUnicode;
import ru.jallezo.dc.core.objects.NSDCLoggerCategories;
import ru.jallezo.dc.core.objects.ParameterPool;
import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.objects.CharacterShape;
import ru.jallezo.dc.rtf.dom.objects.RTFFont;

public class SubstitutionPool implements CharacterShape
{
 private CommonLogger      logger;
 private FontSubstitutions substitutions;
 /**
  * Keyed by the font index as a string, or "" for a null descriptor, so every null lookup shares
  * one record.
  */
 private Hashtable         registry = new Hashtable();
 private final boolean     simpleFontFamily;
 private final boolean     transformSymbols;

 /**
  * Static and set even when the test fails, so the graphics probe runs once for all instances.
  */
 private static boolean    graphicsTested = false;
 private static Graphics   graphics = null;
 private static Hashtable  fontNames = null;
 /**
  * Bit mask of shape flags; stringWidth throws when the requested shape has any of these bits set.
  */
 private int               forbiddenShapes = 0;

 public
 SubstitutionPool (ParameterPool connectors, CommonLogger logger, FontSubstitutions substitutions)
 {
  this.logger = logger;
  this.substitutions = substitutions;

  simpleFontFamily = connectors.isTrue("", "simple-font-family");
  transformSymbols = connectors.isTrue("", "transform-symbols");

  // The result is ignored here; selectFontName checks it again before measuring.
  graphicsInitialized();
 }

 public final String
 composeName (RTFFont descriptor)
 {
  return composeName(getSubstitution(descriptor));
 }

 private final String
 composeName (FontSubstitution sub)
 {
  String name = sub.nameList();
  return extractFirst(name != null ? name : sub.familyList());
 }

 public String
 composeSubstitution (RTFFont descriptor)
 {
  FontSubstitution sub = getSubstitution(descriptor);

  String s = sub.getSubstitution();
  // Computed only on the first call per font; later calls return the string stored on the record.
  if (s == null)
  {
   String t;

   s = simpleFontFamily ? "" : sub.familyList();
   t = descriptor != null && descriptor.getCharset() == 2 && simpleFontFamily ?
    null : sub.genericFamily();

   if (t != null)
    s = "".equals(s) ? t : 
                       s+", "+t;

   if ("".equals(s))
    s = extractFirst(sub.familyList());

   sub.setSubstitution(s);
  }
  return s;
 }

 public final String
 postprocess (String s, RTFFont descriptor, int shape)
 {
  return transform(s, extractFirst(getSubstitution(descriptor).familyList()),
   descriptor, shape, transformSymbols);
 }

 private String
 transform (String s, String name, RTFFont descriptor, int shape, boolean transformRequired)
 {
  if (transformRequired)
  {
   if ("Symbol".equalsIgnoreCase(name))
    return transformSymbols(SymbolToUnicode.mapping, s);
   else
   if ("ZapfDingbats".equalsIgnoreCase(name))
    return transformSymbols(ZapfDingbatsToUnicode.mapping, s);
  }
  // Symbol and ZapfDingbats text returns before this step, so mapped text is never upper-cased;
  // charset 2 text is also left as it is.
  return  descriptor != null && descriptor.getCharset() == 2 || (shape & M_ALL_CAPS) == 0 ? 
          s : s.toUpperCase();
 }

 public static String
 transformSymbols (char [] mapping, String s)
 {
  int len = s.length();
  StringBuffer buf = new StringBuffer(len);

  for (int i=0; i<len; i++)
  {
   char c;
   try
   {
    // A character beyond the table is kept unchanged, and a table entry of 0 drops the character
    // from the output.
    c = mapping[s.charAt(i)];
   }
   catch (IndexOutOfBoundsException ex)
   {
    c = s.charAt(i);
   }

   if (c != 0)
    buf.append(c);
  }
  return buf.toString();
 }

 private FontSubstitution
 getSubstitution (RTFFont descriptor)
 {
  String code = descriptor == null ? "" :
              String.valueOf(descriptor.index());
  FontSubstitution sub = (FontSubstitution)registry.get(code);

  if (sub == null)
  {
   String family = createFamily(descriptor);
   // The lookup key is only the first listed name, such as "Arial" from "Arial, Helvetica".
   sub = substitutions.find(extractFirst(family));

   if (sub != null)
    sub = (FontSubstitution)sub.clone();
   else
   {
    if (descriptor == null)
     sub = new FontSubstitution(null, "Times New Roman", family, "serif");
    else
    {
     String generic = null;

     // Families other than these four leave generic null, so composeSubstitution adds no generic
     // name for them.
     switch (descriptor.getFamily())
     {
      case RTFFont.ROMAN:
       generic = "serif";
       break;
      case RTFFont.SWISS:
       generic = "sans-serif";
       break;
      case RTFFont.MODERN:
       generic = "monospace";
       break;
      case RTFFont.SCRIPT:
       generic = "cursive";
       break;
     }

     sub = new FontSubstitution(null, null, family, generic);
    }
   }

   registry.put(code, sub);
  }
  return sub;
 }

 private static String
 createFamily (RTFFont descriptor)
 {
  StringBuffer buf = new StringBuffer();

  try
  {
   String [] names = { descriptor.getName(), descriptor.getAltName(), 
                       descriptor.getNontaggedName() };
   for (int i=0; i<3; i++)
    if (names[i] != null)
    {
     if (buf.length() != 0)
      buf.append(", ");
     buf.append(names[i]);
    }
  }
  catch (NullPointerException ex)
  {
  }

  if (buf.length() == 0)
   buf.append("Times Roman");

  return buf.toString();
 }

 private static String
 extractFirst (String nameList)
 {
  // Returns the text before the first comma, trimmed: "Arial , Helvetica" gives "Arial". A null
  // list throws NullPointerException.
  int pos = nameList.indexOf(',');
  return (pos == -1 ? nameList : nameList.substring(0, pos)).trim();
 }

 public static boolean
 graphicsInitialized()
 {
  if (!graphicsTested)
  {
   try
   {
    // A tiny image is enough to supply a Graphics for font metrics; any Error from AWT leaves
    // graphics null.
    graphics = (new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB)).createGraphics();

    prepareFontNames();
   }
   catch (Error err)
   {
    // Without the font names the graphics cannot measure text either.
    graphics = null;
   }

   graphicsTested = true;
  }

  return graphics != null;
 }

 private static void
 prepareFontNames()
 {
  String [] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

  // Keys are lower-cased so testNames can match family names regardless of case and get back the
  // installed spelling.
  fontNames = new Hashtable(names.length);
  for (int i=0; i<names.length; i++)
   fontNames.put(names[i].toLowerCase(), names[i]);
 }

 public final void
 setForbiddedShapes (int mask)
 {
  forbiddenShapes = mask;
 }

 public int
 stringWidth (String s, RTFFont descriptor, int size, int shape)
  throws RenderingException
 {
  FontSubstitution sub = getSubstitution(descriptor);
  String name = sub.getFontName();

  // An empty name records an earlier failed search, so that font fails on every call without
  // searching again.
  if (name == null)
   name = selectFontName(sub, descriptor);

  if ("".equals(name))
  {
   logger.sendMessage(NSDCLoggerCategories.CANNOT_RENDER_FONT, composeName(sub));
   throw new RenderingException("Cannot render font");
  }

  if ((shape & forbiddenShapes) != 0)
  {
   logger.sendMessage(NSDCLoggerCategories.CANNOT_RENDER_SHAPE, CharacterContext.exportShape(shape));
   throw new RenderingException("Cannot render font shape");
  }

  // Always applies the symbol mapping by the resolved installed name, whatever the
  // transform-symbols option says.
  s = transform(s, name, descriptor, shape, true);

  // Metrics come from a 200-point font and are scaled by size / 20: a width of 500 at size 24
  // gives 500 × 1.2 = 600.
  return (int)Math.round(
   graphics.getFontMetrics(getFont(name, shape)).stringWidth(s) * (size / 20.0));
 }

 private String
 selectFontName (FontSubstitution sub, RTFFont descriptor)
  throws RenderingException
 {
  String name;

  if (!graphicsInitialized())
  {
   logger.sendMessage(NSDCLoggerCategories.CANNOT_RENDER_FONT, "");

   throw new RenderingException("Graphics not initialized");
  }

  // Tries the record's names, then its family list, then the descriptor's own names; the first
  // installed name wins.
  name = testNames(sub.nameList());
  if (name == null)
   name = testNames(sub.familyList());
  if (name == null)
   name = testNames(createFamily(descriptor));
  if (name == null)
   name = "";

  sub.setFontName(name);

  return name;
 }

 private static String
 testNames (String nameList)
 {
  if (nameList == null)
  {
   return null;
  }
  else
  {
   String name;
   StringTokenizer names = new StringTokenizer(nameList, ",");

   while (names.hasMoreTokens())
   {
    // Each token is trimmed and lower-cased to match the keys built in prepareFontNames.
    name = (String)fontNames.get(names.nextToken().trim().toLowerCase());
    if (name != null)
     return name;
   }
  }
  return null;
 }

 private Font
 getFont (String name, int shape)
 {
  // the low two bits of the shape carry bold and italic
  switch (shape & (M_BOLD|M_ITALIC))
  {
   case M_BOLD:
    shape = Font.BOLD;
    break;
   case M_ITALIC:
    shape = Font.ITALIC;
    break;
   case M_BOLD|M_ITALIC:
    shape = Font.BOLD|Font.ITALIC;
    break;
   default:
    shape = Font.PLAIN;
  }

  // The fixed size 200 matches the size / 20 scaling in stringWidth; shape bits other than bold
  // and italic are ignored.
  return new Font(name, shape, 200);
 }
}

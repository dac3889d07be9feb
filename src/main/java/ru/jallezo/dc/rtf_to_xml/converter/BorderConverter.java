/*
 * Base for converters that turn an RTF Border into one string made of width, style and color
 * separated by spaces. prepareBorder picks the style and scales the width from the border's style
 * code, then formats the width via FOService.pt. The color is taken from the document's color
 * table. Subclasses decide how convert uses this.
 */
package ru.jallezo.dc.rtf_to_xml.converter;

import ru.jallezo.dc.rtf.dom.objects.Border;

public abstract class BorderConverter extends Converter {

    protected BorderConverter(RTF_TO_XMLConverter converter) {
        super(converter);
    }

    public abstract String convert(Border b);

    // maps the RTF border style code to a CSS border style and adjusted width
    protected String prepareBorder(Border b) {
        String style;

        int width = b.getWidth();
        // A zero width yields null, meaning no border, before the style is even examined.
        if (width == 0) return null;

        // Only codes 1 to 28 are mapped, and any other code returns null. Some codes also scale
        // the width with integer arithmetic: code 4 with width 10 gives 30, code 14 with width 30
        // gives 30 * 4 / 3 = 40, and code 16 with width 10 gives 50 / 3 = 16.
        switch (b.getStyle()) {
            case 1:
                style = "solid";
                break;
            case 2:
                style = "solid";
                width *= 2;
                break;
            case 3:
                style = "solid";
                break;
            case 4:
                style = "double";
                width *= 3;
                break;
            case 5:
                style = "dotted";
                break;
            case 6:
                style = "dashed";
                break;
            case 7:
                style = "solid";
                break;
            case 8:
                style = "inset";
                break;
            case 9:
                style = "dashed";
                break;
            case 10:
                style = "dashed";
                break;
            case 11:
                style = "dashed";
                break;
            case 12:
                style = "outset";
                break;
            case 13:
                style = "double";
                width *= 3;
                break;
            case 14:
                style = "double";
                width = width * 4 / 3;
                break;
            case 15:
                style = "double";
                width = width * 4 / 3;
                break;
            case 16:
                style = "double";
                width = width * 5 / 3;
                break;
            case 17:
                style = "double";
                width *= 2;
                break;
            case 18:
                style = "double";
                width *= 2;
                break;
            case 19:
                style = "double";
                width *= 3;
                break;
            case 20:
                style = "double";
                break;
            case 21:
                style = "double";
                break;
            case 22:
                style = "double";
                break;
            case 23:
                style = "solid";
                break;
            case 24:
                style = "double";
                width *= 3;
                break;
            case 25:
                style = "solid";
                break;
            case 26:
                style = "ridge";
                width *= 2;
                break;
            case 27:
                style = "groove";
                width *= 2;
                break;
            case 28:
                style = "solid";
                break;
            default:
                return null;
        }
        // The color is resolved last, so an unmapped style code or a zero width never triggers a
        // color lookup.
        return prepareBorder(style, width, prepareColor(b));
    }

    /**
     * Example: width 20, style solid and color black produce FOService.pt(20) followed by " solid
     * black".
     */
    protected String prepareBorder(String style, int width, String color) {
        return FOService.pt(width) + " " + style + " " + color;
    }

    /**
     * Index -1 gives black without any lookup. Any RuntimeException thrown while reaching the
     * document, its color table or the color also falls back to black.
     */
    protected String prepareColor(Border b) {
        int colorIndex = b.getColorIndex();
        if (colorIndex == -1) return "black";
        try {
            return converter().handler().document().getColorTable().color(colorIndex).toString();
        } catch (RuntimeException ex) {
            return "black";
        }
    }
}

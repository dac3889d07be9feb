/*
 * Creates the parser's context objects. RTFContext's constructor calls back into it for the
 * document, section, paragraph and character contexts, and openNewTableRow uses it for the row and
 * cell contexts. A subclass can override any method to supply its own context types.
 */
package ru.jallezo.dc.rtf.parser;

import ru.jallezo.dc.rtf.dom.CellContext;
import ru.jallezo.dc.rtf.dom.CharacterContext;
import ru.jallezo.dc.rtf.dom.DocumentContext;
import ru.jallezo.dc.rtf.dom.ParagraphContext;
import ru.jallezo.dc.rtf.dom.RowContext;
import ru.jallezo.dc.rtf.dom.SectionContext;

public class RTFContextFactory {

    public RTFContext createRTFContext () {
        return new RTFContext(this);
    }

    public DocumentContext createDocumentContext () {
        return new DocumentContext();
    }

    public SectionContext createSectionContext(DocumentContext doc) {
        return new SectionContext(doc);
    }

    public RowContext createRowContext () {
        return new RowContext();
    }

    public CellContext createCellContext () {
        return new CellContext();
    }

    public ParagraphContext createParagraphContext () {
        return new ParagraphContext();
    }

    public CharacterContext createCharacterContext () {
        return new CharacterContext();
    }

}

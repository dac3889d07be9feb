package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.objects.Columns;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFProcessor;

/**
  <code>ColumnsFormattingProcessor</code> translates
  multi-column formatting commands and adds the
  <code>Columns</code> object to section properties
  when <code>\cols</code> command is met.
  The processor handles control words <code>'cols'</code>,
  <code>'colno'</code>, <code>'colsx'</code>, <code>'colw'</code>,
  <code>'colsr'</code>, <code>'linebetcol'</code>.
*/
public class ColumnsFormattingProcessor extends RTFProcessor {

    /**
     * Zero-based column addressed by following colsr and colw commands; it is -1 until a colno is
     * seen and again after each cols.
     */
    private short colNo = -1;

    private static final int LINE = -1;

    private static final int COLS = 0;
    private static final int COLSX = 1;
    private static final int COLNO = 2;
    private static final int COLSR = 3;
    private static final int COLW = 4;

    public ColumnsFormattingProcessor(RTFParser parser) {
        super(parser);
        overlapFlag("linebetcol", LINE);
        // The third array gives a per-word default; e.g. cols defaults to 1 column and colsx to
        // 720.
        overlapValues(new String[] {"cols", "colsx", "colno", "colsr", "colw" },
                      new int[] {COLS, COLSX, COLNO, COLSR, COLW}, new int[] { 1, 720, -1, 0, 0});
    }

    private static String[] commandNames = { "cols", "colsx", "colno", "colsr", "colw", "linebetcol" };

    public static String[] commandNames() { return commandNames; }

    protected  boolean processCommand(String name, int code, RTFCommand command) {
      // Column commands are checked against the main flow before any of them is applied.
      parser().context().ensureMainFlow(name);
      int param = command.parameter();
      switch(code) {
       // \colno2 selects column index 1.
       case COLNO:  colNo = (short) (param - 1); break; // we are zero-based
       // A new column definition drops the previously selected column index.
       case COLS:   parser().context().sectionContext().defineColumns(param); colNo = -1; break;
       default:   // COLSX, COLSR, COLW, LINE - all the others
        try {
      	Columns cols = parser().context().sectionContext().columns();
          switch(code) {
            case LINE: cols.lineBetween(); break;
            // \colsx spaces the columns evenly with the given gap.
            case COLSX:cols.calculateParameters(param); break;
            case COLSR:cols.setColumnGapWidth(colNo, param); break;
            case COLW: cols.setColumnWidth(colNo, param); break;
           }
        } catch (RuntimeException ex) {
          // unsetted section context
        }
        break;
      }
      return true;
    }
}

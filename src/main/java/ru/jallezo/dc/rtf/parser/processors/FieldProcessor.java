/*
 * Tracks one RTF field at a time, from its \field word through its instruction group to its
 * result. A \field creates a FieldMarker and enables the fldinst destination along with the result
 * and modifier flags. The instruction group is read as a label and attached to the marker.
 * \fldrslt then emits the marker as a FIELD token and queues an END_FIELD token.
 */
package ru.jallezo.dc.rtf.parser.processors;

import ru.jallezo.dc.rtf.dom.FieldMarker;
import ru.jallezo.dc.rtf.dom.RTFObject;
import ru.jallezo.dc.rtf.parser.RTFCommand;
import ru.jallezo.dc.rtf.parser.RTFDestinationHandler;
import ru.jallezo.dc.rtf.parser.RTFDestinationProcessor;
import ru.jallezo.dc.rtf.parser.RTFInlineHandler;
import ru.jallezo.dc.rtf.parser.RTFParser;
import ru.jallezo.dc.rtf.parser.RTFToken;

/**
  <code>FieldProcessor</code> provides management of
  <code>FieldMarker</code> objects within RTF document flow.
  <code>FieldProcessor</code> handles <code>field</code>
  control word.
*/
public class FieldProcessor extends RTFDestinationProcessor {

    /**
     * Field being built; while it is null, fldinst groups and modifier flags are no-ops.
     */
    private FieldMarker field = null;

    private final static byte FIELD = -1;
    private final static byte ALT = -2;
    private final static byte RESULT = -3;

    private final static String FIELD_COMMAND = "field";

    public FieldProcessor(RTFParser parser) {
        super(parser);
        overlapFlag(FIELD_COMMAND, FIELD);
    }

    private static String[] commandNames = { FIELD_COMMAND };

    public static String[] commandNames() { return commandNames; }

    protected Object processDestination(RTFDestinationHandler destination) {
        if (field == null) return null;
        FieldMarker currField = field;
        overlapFlag("fldalt", ALT);
        // The marker is stored on the instruction destination so that \fldalt inside it finds the
        // field by lookup rather than through the field member.
        destination.setProperty(FIELD_COMMAND, field);
        unusedDestination(destination.name());
        parser().context().characterContext().reset();
        parser().context().characterContext().clearForMerge();
        RTFObject instructions = RTFInlineHandler.processLabel(parser(), destination.name());
        currField.attachInstructions(instructions.label());
        // Reading the instructions can meet a nested \field, which replaces field; restoring it
        // keeps the following \fldrslt bound to this field.
        field = currField;
        return null;
    }

    protected boolean processCommand(String name, int code, RTFCommand command) {
        switch(code) {
         case ALT: setEndnoteReference(); break;
         case FIELD: startField(); break;
         case RESULT:
                if (field != null) {
                    // The marker is handed back as this command's token, and an END_FIELD token is
                    // queued in the context; clearing field then makes later modifier flags and
                    // fldinst groups no-ops until the next \field.
                    setReturnToken(new RTFToken(new RTFObject(RTFObject.FIELD, field)));
                    parser().context().addToken(
                        new RTFToken(new RTFObject(RTFObject.END_FIELD)));
                    field = null;
                }
                break;
         default:
                if (field != null) {
                    // Codes 1 to 4 here come from flddirty, fldedit, fldlock and fldpriv, as
                    // registered in startField.
                    field.setResultMode(code);
                }
        }
        return false;
    }

    private void startField() {
        field = new FieldMarker();
        registerDestination("fldinst", 0);
        overlapFlags(new String[]{"fldrslt", "flddirty", "fldedit", "fldlock", "fldpriv"},
                     new int[]{RESULT, 1, 2, 3, 4 });
    }

    private void setEndnoteReference() {
       // If the current destination has no field property, the lookup yields null and the flag is
       // ignored.
       try {
           ((FieldMarker)parser().context().destination().getProperty(FIELD_COMMAND)).endnoteReference();
       } catch (NullPointerException ex) {
           // no property
       }
    }
}

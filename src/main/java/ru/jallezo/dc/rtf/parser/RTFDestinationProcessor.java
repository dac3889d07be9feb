package ru.jallezo.dc.rtf.parser;

import ru.jallezo.dc.core.util.Restoreable;

/**
 * This class is intended to process specific destinations of RTF documents.
 */
public abstract class RTFDestinationProcessor extends RTFProcessor {

    /**
     * The protected constructor of the class
     */
    protected RTFDestinationProcessor (RTFParser parser) {
        super(parser);
    }

    /**
     * Runs one registered destination command for its processor and turns the result into a token.
     */
    private static class DestinationExecutor extends Executor {
        private RTFDestinationProcessor processor;
        private int kind;

        DestinationExecutor (RTFDestinationProcessor processor, int kind, String command) {
            // The processor's current restore flag is handed to Executor at construction.
            super(processor.parser(), command, RTFCommand.DESTINATION, 0, processor.restore);
            this.processor = processor;
            this.kind = kind;
        }
        public void restore () {
            super.restore();
            // The processor reference is dropped once restored.
            processor = null;
        }
        public RTFToken executeCommand (String command, RTFCommand parameter) {
            // Set before handling, so later executors created by this processor receive true.
            processor.restore = true;
            // Constructing the handler makes it the current destination.
            RTFDestinationHandler destination = new RTFDestinationHandler(processor.parser(), kind, command);
            Object result;
            try {
                result = processor.processDestination(destination);
            } catch (RTFParsingException e) {
                // log the reason of refusing of the destination
                destination.parser().sendMessage(201,
                                                 "Destination '" + destination.name() +
                                                 "' was ignored by the following reason:\n" +
                                                 e.getMessage());
                result = null;
            }
            // Whatever processDestination left unread is skipped, and then the parser leaves the
            // destination. This also happens after a logged RTFParsingException.
            destination.skip();
            destination.parser().skipDestination();
            // A null result produces no token. Kinds of zero or below all give token kind -1.
            return result == null ? null : new RTFToken(kind > 0 ? kind : RTFToken.RTF_OBJECT, result);
        }
    }

    /**
     * Only positive kinds keep their own token kind; see DestinationExecutor.
     */
    protected void ensureSpecialKind (int kind) {
        if (kind <= 0)
            throw new IllegalArgumentException("Incorrect destination kind: " + kind + ". A positive value was expected");
    }


    /**
     * This method is called by the RTF parser on reading any field destination
     * ({@link RTFCommand#DESTINATION} kind of the command) registered for the
     * processor using {@link RTFDestinationProcessor#registerDestination}
     * method.
     * @param dstParser destination parser provided full access to all necessary
     * tools of the RTF parser
     * @return Not-null result of the method is saved in the RTF flow for
     * following using by the {@link RTFParser#nextToken} method.
     * @throw {@link RTFParsingException} is thrown if a fatal error found
     * during the destination processing. The exception is caught by the
     * {@link RTFDestinationProcessor.DestinationExecutor} object, which
     * logs it and handles the destination as if the method returned null.
     */
    protected abstract Object processDestination (RTFDestinationHandler dstParser);


    /**
     * Registers a command beginning a destination. This method should be
     * called in the constructor of a descendant of this object to let
     * {@link ru.jallezo.dc.rtf.parser.RTFParser} know about the command.
     * It creates {@link RTFCommandExecutor} object and connects it to the
     * command entry in the list of the parser commands.
     */
    protected final void registerDestination (String command, int kind) {
        // The executor is not kept here.
        new DestinationExecutor(this, kind, command);
    }

    /**
     * kinds must have at least as many entries as commandNames, or ArrayIndexOutOfBoundsException
     * is thrown. Extra kinds are ignored.
     */
    protected void registerDestinations (String[] commandNames, int[] kinds) {
        for (int i = 0; i < commandNames.length; i++)
            registerDestination(commandNames[i], kinds[i]);
    }

    /**
     * An unknown command becomes an automatically skipped destination, and a non-destination
     * command throws. A destination with a Restoreable key is restored, one with a null key is
     * left alone, and any other key is replaced by the skipped destination.
     */
    protected void unusedDestination (String command) {
        RTFRegistry registry = parser().registry();
        RTFCommand previous = registry.recognize(command);
        if (previous == null) {
            // it was not defined: skip the destination automatically
            registry.registerCommand(command, RTFRegistry.skippedDestination);
        } else if (previous.type() != RTFCommand.DESTINATION) {
            // a function word with the name same to a destination command
            throw new IllegalArgumentException("The command '" + command +
                                               "' is already defined as a non-destination type");
        } else {
            // destination processor is stored like a restoreable object
            Object key = previous.key();
            if (key == null) {
                return;
            } else if (key instanceof Restoreable) {
                ((Restoreable)key).restore();
            } else {
                // automatic skipping of the destination
                registry.registerCommand(command, RTFRegistry.skippedDestination);
            }                
        }
    }

}

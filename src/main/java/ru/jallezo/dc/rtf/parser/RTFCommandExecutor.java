package ru.jallezo.dc.rtf.parser;

/**
 * The command name is passed on each call, so one executor may serve several commands.
 */
public interface  RTFCommandExecutor {

    /**
     * Processes an RTF command. This method is called by the RTF parser
     * for the commands this executor is registered for.
     * This method may be used for external processing of the command or
     * for emitting some other RTF commands or subflows.
     * @param command the command name
     * @param parameter the parameter of the command name
     * @return it may return some RTFToken or null.
     */
    public RTFToken executeCommand (String command, RTFCommand parameter);

}

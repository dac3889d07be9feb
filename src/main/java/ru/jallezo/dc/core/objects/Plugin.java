package ru.jallezo.dc.core.objects;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import ru.jallezo.dc.core.IOService;
import ru.jallezo.dc.core.NSDCException;

/**
 * A plug-in is a properties file in the plug-in directory: "type" (input, output or graphics),
 * "command" (the program) and "parameters" (its arguments, separated by white space). In a
 * parameter, %X is replaced with the value of macro X given by the subclass, and %% with %.
 */
public abstract class Plugin {
    private String command;
    private String[] parameters;

    protected Plugin(Properties props) {
        command = getNonempty(props, "command");
        StringTokenizer tokens = new StringTokenizer(props.getProperty("parameters", ""));
        parameters = new String[tokens.countTokens()];
        for (int i = 0; i < parameters.length; i++)
            parameters[i] = tokens.nextToken();
    }

    /**
     * Returns the plug-in's properties, or null when the file cannot be read or is of another type.
     */
    public static Properties load(String fileName, String type) {
        Properties props = IOService.loadPropertiesFrom(fileName);
        return props != null && type.equals(props.getProperty("type", "").trim()) ? props : null;
    }

    protected static String getNonempty(Properties props, String name) {
        String value = props.getProperty(name, "").trim();
        if (value.length() == 0)
            throw new NSDCException("The plug-in property '" + name + "' is empty");
        return value;
    }

    protected abstract String substitute(char macro, Object[] args);

    /**
     * The program and its parameters with every macro replaced. A parameter whose macro gives null
     * is left out.
     */
    protected String[] prepareCommandArray(Object[] args) {
        List result = new ArrayList(parameters.length + 1);
        result.add(command);
        for (int i = 0; i < parameters.length; i++) {
            StringBuffer buf = new StringBuffer();
            String p = parameters[i];
            boolean defined = true;
            for (int j = 0, len = p.length(); j < len; j++) {
                char c = p.charAt(j);
                if (c != '%' || j + 1 == len) {
                    buf.append(c);
                    continue;
                }
                c = p.charAt(++j);
                String value = c == '%' ? "%" : substitute(c, args);
                if (value == null) defined = false;
                else buf.append(value);
            }
            if (defined) result.add(buf.toString());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    protected String preparePath(String path) {
        String found = IOService.findFile(path);
        return found != null ? found : prepareOutPath(path);
    }

    protected String prepareOutPath(String path) {
        return new File(path).getAbsolutePath();
    }

    protected static String toCommandLine(String[] command) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < command.length; i++) {
            if (i != 0) buf.append(' ');
            if (command[i].indexOf(' ') == -1) buf.append(command[i]);
            else buf.append('"').append(command[i]).append('"');
        }
        return buf.toString();
    }
}

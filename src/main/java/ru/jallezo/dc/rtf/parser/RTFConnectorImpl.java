package ru.jallezo.dc.rtf.parser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Wraps a processor class by reflection. The class needs a public static commandNames() and a
 * public constructor taking an RTFParser.
 */
public class RTFConnectorImpl implements RTFConnector {
    private Constructor constructor;
    private String[] commandNames;
    static Class rtfParserClass;

    public RTFConnectorImpl (Class cls) throws NoSuchMethodException,
                                               InvocationTargetException,
                                               IllegalAccessException {
        // Invoked with a null target, so commandNames must be static. A null result makes this a
        // forced connector in AutoConnect.
        commandNames = (String[])cls.getMethod("commandNames", (Class[])null)
                                    .invoke(null, (Object[])null);
        // The RTFParser class is resolved through Class.forName once and then cached in a static
        // field.
        constructor = cls.getConstructor(new Class[] { rtfParserClass == null
                                                           ? (rtfParserClass = loadClass(RTFParser.class.getName()))
                                                           : rtfParserClass });
    }

    public String[] commandNames () {
        return commandNames;
    }

    /**
     * Connecting means constructing one processor instance. Any failure is rethrown as
     * IllegalStateException naming the class.
     */
    public void connectWith (RTFParser parser) {
        try {
            constructor.newInstance(new Object[] { parser });
            return;
        } catch (Exception e) {
            throw new IllegalStateException(constructor.getDeclaringClass().toString() + '\n' + 
                                            "Cannot connect this processor to RTF-parser.\n" + e);
        }
    }

    static Class loadClass (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

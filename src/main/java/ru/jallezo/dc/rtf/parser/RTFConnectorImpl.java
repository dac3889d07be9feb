/*
 * Wraps a processor class as a connector by reflection. The constructor reads the class's static
 * commandNames() result once and finds its public constructor taking an RTFParser. connectWith
 * builds a new instance with the parser and rethrows any failure as an IllegalStateException that
 * names the class.
 */
package ru.jallezo.dc.rtf.parser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RTFConnectorImpl implements RTFConnector {
    private Constructor constructor;
    private String[] commandNames;

    public RTFConnectorImpl (Class cls) throws NoSuchMethodException,
                                               InvocationTargetException,
                                               IllegalAccessException {
        commandNames = (String[])cls.getMethod("commandNames", (Class[])null)
                                    .invoke(null, (Object[])null);
        constructor = cls.getConstructor(new Class[] { RTFParser.class });
    }

    public String[] commandNames () {
        return commandNames;
    }

    public void connectWith (RTFParser parser) {
        try {
            // The created instance is discarded here, so any link to the parser must be made
            // inside the processor's constructor.
            constructor.newInstance(new Object[] { parser });
            return;
        } catch (Exception e) {
            throw new IllegalStateException(constructor.getDeclaringClass().toString() + '\n' + 
                                            "Cannot connect this processor to RTF-parser.\n" + e);
        }
    }

}

// Stand-in for the outside globalization library: logs through commons-logging's JDK logger.
package com.ibm.ws.fabric.support.g11n.logging;

import com.ibm.ws.fabric.support.g11n.Translations;

import org.apache.commons.logging.impl.Jdk14Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class clazz, Translations translations) {
        return new JdkLog(clazz.getName());
    }

    private static final class JdkLog extends Jdk14Logger implements Log {
        private static final long serialVersionUID = 1L;

        JdkLog(String name) {
            super(name);
        }
    }
}

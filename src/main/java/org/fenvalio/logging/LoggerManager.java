/*
 * Hands out the library's logger, which writes through java.util.logging under the name of the
 * class that logs.
 */
package org.fenvalio.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggerManager {

    private static final LoggerManager LOGGER = new LoggerManager();

    private LoggerManager() {
    }

    public static LoggerManager getLogger() {
        return LOGGER;
    }

    public void warning(Class<?> source, String message, Throwable thrown) {
        Logger.getLogger(source.getName()).log(Level.WARNING, message, thrown);
    }
}

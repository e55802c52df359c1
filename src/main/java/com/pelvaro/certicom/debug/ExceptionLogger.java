/*
 * Prints caught exceptions with their stack traces to standard output between banner lines, but
 * only when the lazily created shared LogSettings enables that kind: consumed or terminal.
 */
package com.pelvaro.certicom.debug;

public class ExceptionLogger {

    private static LogSettings instance = null;    

    /**
     * Synchronized so that concurrent first calls create only one LogSettings; every later call
     * returns that same instance.
     */
    public static synchronized LogSettings getInstance() {
        if (instance == null) {
            instance = new LogSettings();
        }
        return instance;
    }

    public static void logConsumedException(Throwable t) {
        LogSettings settings = getInstance();
        if (settings.isConsumedExceptionLoggingEnabled()) {
            System.out.println("======\nConsuming Exception");
            t.printStackTrace();
            System.out.println("======");
        }
    }

    public static void logTerminalException(Throwable t) {
        LogSettings settings = getInstance();
        if (settings.isTerminalExceptionLoggingEnabled()) {
            System.out.println("******\nConsuming Terminal Exception");
            t.printStackTrace();
            System.out.println("======");
        }
    }

}

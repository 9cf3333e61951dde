package org.normebex.messenger;

/** Logs an error with the message that says where it happened. */
public class ErrorLog {

    public static void log(String message, Throwable e) {
        FileLog.e(message, e);
    }

    public static void logError(String message, Throwable e) {
        log(message, e);
    }
}

package org.normebex.messenger;

/** Logs a message built in a StringBuilder, with the value that follows it appended. */
public class FileLog2 {

    public static void log(StringBuilder message, Object value) {
        FileLog.d(message.append(value).toString());
    }

    public static void logValue(StringBuilder message, Object value) {
        log(message, value);
    }

    public static void appendAndLog(StringBuilder message, Object value) {
        log(message, value);
    }

    public static void logMessage(StringBuilder message, Object value) {
        log(message, value);
    }
}

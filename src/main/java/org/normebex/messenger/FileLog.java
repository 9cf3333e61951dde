/*
 * Each log call becomes one text line that goes to logcat at once and, when file logging is on, is
 * also handed to a background queue that appends it to a file named after the day. All the short
 * and long method names lead to two steps: format builds the text, and write decides where it
 * goes. File writes and log deletion both run as tasks on logQueue.
 */
package org.normebex.messenger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Every spelling the code calls takes the same parts: an optional account number,
 * the message pieces and an optional throwable last. Lines go to logcat and, when logs are enabled,
 * to a daily file in the logs directory.
 */
public class FileLog {

    private static final String TAG = "messenger";
    private static final DispatchQueue logQueue = new DispatchQueue("logQueue");
    /**
     * fileDate names each day's file and lineTime prefixes each line; both are used only inside
     * tasks posted to logQueue.
     */
    private static final SimpleDateFormat fileDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat lineTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    public static void d(Object... parts) { write(Log.DEBUG, parts); }
    public static void debug(Object... parts) { write(Log.DEBUG, parts); }
    public static void logDebug(Object... parts) { write(Log.DEBUG, parts); }
    public static void p(Object... parts) { write(Log.DEBUG, parts); }
    public static void o(Object... parts) { write(Log.DEBUG, parts); }
    public static void v(Object... parts) { write(Log.VERBOSE, parts); }
    public static void i(Object... parts) { write(Log.INFO, parts); }
    public static void info(Object... parts) { write(Log.INFO, parts); }
    public static void logInfo(Object... parts) { write(Log.INFO, parts); }
    public static void E(Object... parts) { write(Log.INFO, parts); }
    public static void log(Object... parts) { write(Log.INFO, parts); }
    public static void w(Object... parts) { write(Log.WARN, parts); }
    public static void warn(Object... parts) { write(Log.WARN, parts); }
    public static void warning(Object... parts) { write(Log.WARN, parts); }
    public static void logWarning(Object... parts) { write(Log.WARN, parts); }
    public static void t(Object... parts) { write(Log.WARN, parts); }
    public static void e(Object... parts) { write(Log.ERROR, parts); }
    public static void error(Object... parts) { write(Log.ERROR, parts); }
    public static void logError(Object... parts) { write(Log.ERROR, parts); }
    public static void logException(Object... parts) { write(Log.ERROR, parts); }
    public static void logThrowable(Object... parts) { write(Log.ERROR, parts); }
    public static void u(Object... parts) { write(Log.ERROR, parts); }
    public static void x(Object... parts) { write(Log.ERROR, parts); }
    public static void y(Object... parts) { write(Log.ERROR, parts); }

    public static File getLogsDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files folder is used instead.
        File root = ApplicationLoader.applicationContext.getExternalFilesDir(null);
        if (root == null) {
            root = ApplicationLoader.applicationContext.getFilesDir();
        }
        File dir = new File(root, "logs");
        dir.mkdirs();
        return dir;
    }

    /** Deletes the log files. */
    public static void cleanupLogs() {
        // Runs as a task on logQueue, the same queue as the file writes, rather than on the
        // caller's thread.
        logQueue.postRunnable(() -> {
            File[] files = getLogsDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        });
    }

    public static void clearLogs() {
        cleanupLogs();
    }

    /** One line from the parts: a leading account number is shown as [n], a trailing throwable as its stack trace. */
    static String format(Object... parts) {
        StringBuilder sb = new StringBuilder();
        int count = parts == null ? 0 : parts.length;
        int start = 0;
        // A leading Integer counts as an account number only when something follows it: (2,
        // "sent") gives "[2] sent", while a lone 2 is printed as the message.
        if (count > 1 && parts[0] instanceof Integer) {
            sb.append('[').append(parts[0]).append("] ");
            start = 1;
        }
        // A throwable is picked out only in the last place; one anywhere else is appended through
        // its toString like any other piece.
        Throwable throwable = count > 0 && parts[count - 1] instanceof Throwable ? (Throwable) parts[count - 1] : null;
        int end = throwable != null ? count - 1 : count;
        for (int a = start; a < end; a++) {
            if (a > start) {
                sb.append(' ');
            }
            sb.append(parts[a]);
        }
        if (throwable != null) {
            // The trace starts on its own line only when message text comes before it, so (e)
            // alone gives just the trace.
            if (end > start) {
                sb.append('\n');
            }
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            sb.append(trace);
        }
        return sb.toString();
    }

    private static void write(int priority, Object... parts) {
        String line = format(parts);
        // Logcat gets every line, whatever BuildVars.LOGS_ENABLED says.
        Log.println(priority, TAG, line);
        if (!BuildVars.LOGS_ENABLED || ApplicationLoader.applicationContext == null) {
            return;
        }
        // The time is read here rather than inside the task, so a line that waits in the queue
        // behind others keeps the moment it was logged.
        long time = System.currentTimeMillis();
        logQueue.postRunnable(() -> {
            Date date = new Date(time);
            // The writer opens in append mode, so each call adds a line to that day's file; any
            // failure while writing is dropped without a trace.
            try (FileWriter writer = new FileWriter(new File(getLogsDir(), fileDate.format(date) + ".txt"), true)) {
                // The level letter is indexed from Log.VERBOSE (2): WARN is 5, so index 3 gives
                // 'W'.
                writer.write(lineTime.format(date) + " " + "VDIWEA".charAt(Math.max(0, priority - Log.VERBOSE)) + "/" + line + "\n");
            } catch (Exception ignore) {
            }
        });
    }
}

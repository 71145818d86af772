/*
 * Writes timestamped lines, each with an optional stack trace, to one file fixed by init; before
 * init gets a directory, and after init(null), every call does nothing.
 */
package app.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to application.log in the directory given to init; nothing is written before.
 */
public final class FileLogger {

    private static File logFile;

    private FileLogger() {
    }

    public static synchronized void init(File directory) {
        logFile = (directory == null) ? null : new File(directory, "application.log");
    }

    public static void debug(String tag, String text) {
        write("D", tag, text, null);
    }

    public static void warn(String tag, String text) {
        write("W", tag, text, null);
    }

    public static void error(String tag, String text) {
        write("E", tag, text, null);
    }

    public static void error(String tag, String text, Throwable e) {
        write("E", tag, text, e);
    }

    /**
     * Synchronized with init on the class, so lines from different threads never interleave and
     * the target file cannot change mid-write.
     */
    private static synchronized void write(String level, String tag, String text, Throwable e) {
        if (logFile == null) {
            return;
        }
        // The file is opened in append mode and closed for each line, so each entry is flushed
        // before write returns.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + "/" + tag + ": " + text);
            if (e != null) {
                e.printStackTrace(out);
            }
        } catch (IOException ignored) {
            // logging must never break the caller
        }
    }
}

/*
 * Formats each message and tags it by a string, a class or an object's class. Under one lock, it
 * writes the line to logcat and, when a file is set, appends it there with a timestamp and a level
 * letter. setFilePath and setDebug may be called at any time and take effect on the next line.
 */
package com.zalsaza.live.utils;

import android.util.Log;

import com.zalsaza.live.YCConstant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's logger: every line goes to logcat and, once setFilePath has named a folder, is
 * appended to YCConstant.DEFAULT_LOG_NAME in it. verbose and debug are written only in debug mode.
 */
public class YCLog {
    private static final String TAG = "ZalsaZaLive";
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write.
     */
    private static final SimpleDateFormat sTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static File sLogFile = null;
    private static boolean sDebug = false;

    public static synchronized void setFilePath(String dir) {
        // Cleared first, so a null or uncreatable folder turns file logging off rather than
        // keeping the old file.
        sLogFile = null;
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w(TAG, "log folder can not be created: " + dir);
            return;
        }
        sLogFile = new File(folder, YCConstant.DEFAULT_LOG_NAME);
    }

    public static synchronized void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void verbose(Object tag, String format, Object... args) {
        if (sDebug) {
            write(Log.VERBOSE, tag, format(format, args), null);
        }
    }

    public static void debug(Object tag, String format, Object... args) {
        if (sDebug) {
            write(Log.DEBUG, tag, format(format, args), null);
        }
    }

    public static void info(Object tag, String format, Object... args) {
        write(Log.INFO, tag, format(format, args), null);
    }

    public static void warn(Object tag, String format, Object... args) {
        write(Log.WARN, tag, format(format, args), null);
    }

    public static void error(Object tag, String format, Object... args) {
        write(Log.ERROR, tag, format(format, args), null);
    }

    public static void error(Object tag, Throwable t) {
        write(Log.ERROR, tag, String.valueOf(t), t);
    }

    public static void error(Object tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is used as is, so a literal '%' in a plain message is never
        // parsed.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    /**
     * An anonymous class is tagged by its nearest named enclosing class.
     */
    private static String tagOf(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag == null) {
            return TAG;
        }
        Class<?> cls = tag instanceof Class ? (Class<?>) tag : tag.getClass();
        // Anonymous classes have an empty simple name; a Runnable created inside HwCodecConfig is
        // tagged "HwCodecConfig".
        while (cls.isAnonymousClass()) {
            cls = cls.getEnclosingClass();
        }
        return cls.getSimpleName();
    }

    private static synchronized void write(int level, Object tag, String msg, Throwable t) {
        String name = tagOf(tag);
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        // Logcat always gets the fixed tag, with the caller's name in brackets.
        Log.println(level, TAG, "[" + name + "] " + msg);
        if (sLogFile == null) {
            return;
        }
        try {
            // Opened in append mode and closed for each line, so nothing is buffered between
            // calls.
            FileWriter writer = new FileWriter(sLogFile, true);
            try {
                // Log.VERBOSE to Log.ERROR are 2 to 6, so subtracting VERBOSE indexes the letters:
                // WARN gives 5 - 2 = 3, 'W'.
                writer.write(sTimeFormat.format(new Date()) + " " + "VDIWE".charAt(level - Log.VERBOSE) + "/" + name + ": " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // Reported straight to logcat, not through write, which would try the file again.
            Log.w(TAG, "log file write failed: " + e.getMessage());
        }
    }
}

/*
 * Appends timestamped lines to one file named by a LoganConfig and echoes them to logcat when
 * debug is set. Until init has run, or when the config lacks a directory or file name, write does
 * nothing beyond that echo. Both init and write are synchronized on the class, so a write never
 * overlaps init or another write.
 */
package com.xiaomi.bn.logan;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A plain file logger: {@link #write} appends one timestamped line to the configured log file.
 * {@link #init} creates the log directory and deletes files in it older than keepDays days.
 */
public final class Logan {
    private static final String TAG = "Logan";
    private static LoganConfig config;
    private static boolean debug;

    private Logan() {
    }

    public static synchronized void init(LoganConfig loganConfig) {
        config = loganConfig;
        if (config == null || config.logDir() == null) {
            return;
        }
        File dir = new File(config.logDir());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        if (config.keepDays() > 0) {
            // Cutoff in ms; the 24L keeps the product long, so keepDays 30 gives 2592000000 ms,
            // which would overflow an int.
            long oldest = System.currentTimeMillis() - config.keepDays() * 24L * 3600L * 1000L;
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.lastModified() < oldest) {
                        file.delete();
                    }
                }
            }
        }
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static synchronized void write(String log, int type) {
        // The type code sits in brackets after the timestamp, as in "2024-01-01 10:00:00.000 [2]
        // text".
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " [" + type + "] " + log + "\n";
        if (debug) {
            Log.d(TAG, line);
        }
        if (config == null || config.logDir() == null || config.logFileName() == null) {
            return;
        }
        File file = new File(config.logDir(), config.logFileName());
        // Parent directories are created on every write, because init may have returned without
        // creating them.
        file.getParentFile().mkdirs();
        // The file is opened in append mode and closed after each line, which flushes every line
        // before the call returns.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w(TAG, "write failed", e);
        }
    }
}

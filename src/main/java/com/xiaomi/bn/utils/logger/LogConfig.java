/*
 * Builds the logging settings from the application context: a log directory under the files dir, a
 * cache path under the cache dir, two fixed file names, a rotation size, a retention in days and
 * the debug flag. Callers read them through plain accessors. The fields are private and set only
 * inside Builder.build, so a LogConfig created any other way keeps nulls and zeros.
 */
package com.xiaomi.bn.utils.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.xiaomi.bn.utils.coreutils.AppContext;

import java.io.File;

/**
 * Log configuration: log directory (files/log), file names applog.txt and temp.txt, a 4 MiB
 * rotation size, 7 days of retention, a cache path, and debug = the app is debuggable.
 */
public class LogConfig {
    private String cachePath;
    private int keepDays;
    private long maxFileSize;
    private boolean debug;
    private String logDir;
    private String logFileName;
    private String tempFileName;

    public String cachePath() {
        return cachePath;
    }

    public int keepDays() {
        return keepDays;
    }

    public long maxFileSize() {
        return maxFileSize;
    }

    public boolean isDebug() {
        return debug;
    }

    public String logDir() {
        return logDir;
    }

    public String logFileName() {
        return logFileName;
    }

    public String tempFileName() {
        return tempFileName;
    }

    public static class Builder {
        public LogConfig build() {
            LogConfig config = new LogConfig();
            // The context is dereferenced directly, so if AppContext has no context yet, build()
            // throws NullPointerException.
            Context context = AppContext.getContext();
            config.logDir = new File(context.getFilesDir(), "log").getPath();
            config.cachePath = new File(context.getCacheDir(), "log").getPath();
            config.logFileName = "applog.txt";
            config.tempFileName = "temp.txt";
            // 4 * 1024 * 1024 = 4,194,304 bytes; the 4L makes the product a long.
            config.maxFileSize = 4L * 1024 * 1024;
            config.keepDays = 7;
            // FLAG_DEBUGGABLE follows the manifest's debuggable attribute, so debug builds get
            // true and release builds false.
            config.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            return config;
        }
    }
}

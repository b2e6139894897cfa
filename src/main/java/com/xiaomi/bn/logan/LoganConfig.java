/*
 * Holds the settings for Logan, which are set through the nested Builder and read through the
 * accessors. build returns the very instance the builder mutates, so a setter called after build
 * still changes that config.
 */
package com.xiaomi.bn.logan;

/**
 * Configuration of the file logger {@link Logan}: where the log file lives, its
 * rotation size and name, how many days old logs are kept, and the debug echo.
 */
public class LoganConfig {
    private String cachePath;
    /**
     * Days that old log files are kept; Logan.init deletes old files only when this is above zero.
     */
    private int keepDays;
    private long maxFileSize;
    private boolean debug;
    private String logDir;
    private String logFileName;
    private String tempFileName;

    public String logDir() {
        return logDir;
    }

    public String logFileName() {
        return logFileName;
    }

    public String tempFileName() {
        return tempFileName;
    }

    public long maxFileSize() {
        return maxFileSize;
    }

    public int keepDays() {
        return keepDays;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        /**
         * Each builder owns one config, which every setter writes and build returns.
         */
        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder setKeepDays(int keepDays) {
            config.keepDays = keepDays;
            return this;
        }

        public Builder setMaxFileSize(long maxFileSize) {
            config.maxFileSize = maxFileSize;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setLogDir(String logDir) {
            config.logDir = logDir;
            return this;
        }

        public Builder setLogFileName(String logFileName) {
            config.logFileName = logFileName;
            return this;
        }

        public Builder setTempFileName(String tempFileName) {
            config.tempFileName = tempFileName;
            return this;
        }

        /**
         * Returns the same object on every call, with no copy and no checks; fields never set keep
         * their defaults of null, 0 or false.
         */
        public LoganConfig build() {
            return config;
        }
    }
}

package com.galbelix.commonbase.util;

import android.os.SystemClock;

/**
 * Marks when the first screen of content started loading (elapsed time), for start-up timing.
 */
public class LaunchTimer {
    private static long startTime;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static long getStartTime() {
        return startTime;
    }
}

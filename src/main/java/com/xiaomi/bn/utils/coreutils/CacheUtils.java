package com.xiaomi.bn.utils.coreutils;

import android.content.SharedPreferences;

/**
 * A persistent string cache (its own SharedPreferences file, "bn_cache").
 */
public final class CacheUtils {
    private CacheUtils() {
    }

    private static SharedPreferences prefs() {
        return SpUtils.getPreferences(AppContext.getContext(), "bn_cache");
    }

    /** The cached value, or null. */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}

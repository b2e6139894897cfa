/*
 * Reads and writes strings in the SharedPreferences file named after the app's package plus
 * "_preferences". The file is looked up on every call through AppContext and SpUtils.
 */
package com.xiaomi.bn.utils.coreutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings in the app's default SharedPreferences file ("&lt;package&gt;_preferences").
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.getContext();
        return SpUtils.getPreferences(context, context.getPackageName() + "_preferences");
    }

    /** The stored value, or null. */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getString right after already sees the new value.
        prefs().edit().putString(key, value).apply();
    }
}

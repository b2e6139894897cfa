/*
 * Opens a named SharedPreferences file in private mode and reads typed values from it. Each getter
 * reopens the file through getPreferences and returns defValue when the key is absent.
 */
package com.xiaomi.bn.utils.coreutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values from a named SharedPreferences file.
 */
public final class SpUtils {
    private SpUtils() {
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return getPreferences(context, name).getString(key, defValue);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        // A key stored under another type, such as a string read here as a long, makes
        // SharedPreferences throw ClassCastException instead of returning defValue.
        return getPreferences(context, name).getLong(key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return getPreferences(context, name).getInt(key, defValue);
    }

    public static float getFloat(Context context, String name, String key, float defValue) {
        return getPreferences(context, name).getFloat(key, defValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return getPreferences(context, name).getBoolean(key, defValue);
    }
}

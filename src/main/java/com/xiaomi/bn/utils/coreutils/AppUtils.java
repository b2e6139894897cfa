/*
 * Reads package data from the PackageManager of the context held by AppContext: version codes of
 * any package, this app's version name, and its manifest meta-data. A failed lookup returns a
 * marker instead of throwing: -1 for a version code, an empty string for the name, and null for
 * meta-data.
 */
package com.xiaomi.bn.utils.coreutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Installed-package queries and this app's version and manifest meta-data.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** The package's version code, or -1 when it is not installed. */
    public static int getVersionCode(String packageName) {
        try {
            // Flags of 0 request only the basic package info, which is enough for the version
            // code.
            PackageInfo info = AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        // A null or empty name returns false before any lookup; otherwise the package counts as
        // installed when the lookup gives a version code other than -1.
        return packageName != null && !packageName.isEmpty() && getVersionCode(packageName) != -1;
    }

    public static boolean isPackageInstalled(String packageName) {
        return isAppInstalled(packageName);
    }

    public static int getAppVersionCode() {
        return getVersionCode(AppContext.getContext().getPackageName());
    }

    public static int versionCode() {
        return getAppVersionCode();
    }

    /** This app's version name, or "" when unknown. */
    static String getAppVersionName() {
        Context context = AppContext.getContext();
        try {
            // A package may declare no version name, so null is returned as the empty string.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The application's manifest meta-data value as text, or null when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns the value in whatever type it was stored, and String.valueOf
            // turns, for example, an integer 5 into "5".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

package com.xiaomi.bn.utils.coreutils;

/**
 * Version keys for caches that must not outlive an app update.
 */
public final class VersionManager {
    private VersionManager() {
    }

    /** "&lt;versionName&gt;_&lt;versionCode&gt;", e.g. "1.0.90_10090". */
    public static String getVersionForCacheKey() {
        return AppUtils.getAppVersionName() + "_" + AppUtils.getAppVersionCode();
    }
}

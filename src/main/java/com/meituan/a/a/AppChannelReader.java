/*
 * Finds the channel name stored with the installed package: it takes the package file path from
 * the context's ApplicationInfo, hands that file to ChannelReader and returns the channel, or a
 * caller's default when nothing is found.
 */
package com.meituan.a.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;

public final class AppChannelReader {
    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    /**
     * Returns def when no channel data is found; otherwise it returns the stored channel, which
     * can itself be null if the data has no "channel" key.
     */
    public static String getChannel(Context context, String def) {
        ChannelInfo channelInfo = getChannelInfo(context);
        if(channelInfo == null) {
            return def;
        } else {
            return channelInfo.getChannel();
        }
    }

    public static ChannelInfo getChannelInfo(Context context) {
        String apkPath = getApkPath(context);
        if(TextUtils.isEmpty(apkPath)) {
            return null;
        } else {
            return ChannelReader.get(new File(apkPath));
        }
    }

    /**
     * Any failure, such as a null context, is caught and becomes null, which getChannelInfo treats
     * the same as an empty path.
     */
    private static String getApkPath(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                return null;
            }
            return applicationInfo.sourceDir;
        } catch (Throwable throwable) {
            return null;
        }
    }
}

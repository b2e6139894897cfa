package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Unit conversion (rounded to whole pixels), screen size and orientation. Sizes and density come
 * from the application's resources, or the system's before the application is known.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    private static Resources resources() {
        Context context = AppContext.getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    static float density() {
        return metrics().density;
    }

    public static int dp2px(float dp) {
        return (int) (dp * density() + 0.5f);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int dp2Px(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    public static boolean isLandscape() {
        return resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return resources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Full-screen playback is the landscape orientation. */
    public static boolean isFullScreen() {
        return isLandscape();
    }

    /** Whether the video cover must stay up while the player loads; no device here needs it. */
    public static boolean needCoverOnLoading() {
        return false;
    }

    /** Whether the video cover must show while seeking; no device here needs it. */
    public static boolean needCoverOnSeek() {
        return false;
    }

    /** orientation is an ActivityInfo.SCREEN_ORIENTATION_* value (0 landscape, 1 portrait). */
    public static void setScreenOrientation(Activity activity, int orientation) {
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static void setOrientation(Activity activity, int orientation) {
        setScreenOrientation(activity, orientation);
    }

    public static void setPortrait(Activity activity, boolean portrait) {
        setScreenOrientation(activity, portrait
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}

/*
 * Stand-in for AndroidAutoSize (me.jessyan:autosize), which is not served.
 * autoConvertDensity sets the resources' density so that the screen's width (isBaseOnWidth) or
 * height spans sizeInDp dp, keeping the user's font scale. No global design size is configured
 * anywhere in this app (no AutoSizeConfig, no design_width_in_dp meta-data), so
 * autoConvertDensityOfGlobal puts back the system density.
 */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        apply(resources.getDisplayMetrics(), system.density, system.densityDpi, system.scaledDensity);
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int screenPx = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        float density = screenPx / sizeInDp;
        float fontScale = system.scaledDensity / system.density;
        apply(metrics, density, (int) (density * 160), density * fontScale);
    }

    private static void apply(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}

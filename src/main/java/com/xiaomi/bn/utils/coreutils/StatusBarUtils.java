package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, icon mode and height.
 * <ul>
 * <li>setStatusBarColor(activity, color[, alpha]) lays the content out behind the status bar and
 * paints the bar with color, darkened by a black overlay of alpha (0..255).</li>
 * <li>The (activity, color, behind) forms paint the bar and lay the content behind it when behind
 * is true.</li>
 * <li>Light mode (setLightMode, setLightStatusBar, setStatusBarLightMode, setDarkText,
 * setStatusBarDarkMode, setDarkMode, setBlackTextStatus) means dark icons on a light bar.</li>
 * <li>The padding and margin helpers push a view down by the status bar height.</li>
 * </ul>
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : ScreenUtils.dp2px(24f);
    }

    public static int statusBarHeight() {
        return getStatusBarHeight();
    }

    private static void apply(Activity activity, Integer navigationColor, int statusColor, boolean behind) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (behind) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(statusColor);
        if (navigationColor != null) {
            window.setNavigationBarColor(navigationColor);
        }
    }

    private static int darken(int color, int alpha) {
        if (alpha <= 0) {
            return color;
        }
        float keep = 1 - Math.min(alpha, 255) / 255f;
        return Color.argb(Math.max(Color.alpha(color), Math.min(alpha, 255)),
                (int) (Color.red(color) * keep + 0.5f),
                (int) (Color.green(color) * keep + 0.5f),
                (int) (Color.blue(color) * keep + 0.5f));
    }

    public static void setStatusBarColor(Activity activity) {
        apply(activity, null, Color.TRANSPARENT, true);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        apply(activity, null, color, true);
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        apply(activity, null, darken(color, alpha), true);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean behind) {
        apply(activity, null, color, behind);
    }

    public static void setStatusBarColor(Activity activity, int navigationColor, int statusColor, boolean behind) {
        apply(activity, navigationColor, statusColor, behind);
    }

    public static void setColor(Activity activity, int color, boolean behind) {
        apply(activity, null, color, behind);
    }

    /** Content behind the status bar, which gets a black overlay of alpha (0..255). */
    public static void setTranslucent(Activity activity, int alpha) {
        apply(activity, null, darken(Color.TRANSPARENT, alpha), true);
    }

    public static void toggleTransparentStatusBar(Activity activity, boolean transparent) {
        apply(activity, null, transparent ? Color.TRANSPARENT : Color.BLACK, transparent);
    }

    /** light = dark status bar icons (API 23+). */
    public static void setLightMode(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        setLightMode(activity, light);
    }

    public static void setStatusBarLightMode(Activity activity, boolean light) {
        setLightMode(activity, light);
    }

    public static void setDarkText(Activity activity, boolean darkText) {
        setLightMode(activity, darkText);
    }

    public static void setStatusBarDarkMode(Activity activity, boolean darkText) {
        setLightMode(activity, darkText);
    }

    public static void setDarkMode(Activity activity, boolean darkText) {
        setLightMode(activity, darkText);
    }

    public static void setBlackTextStatus(Activity activity) {
        setLightMode(activity, true);
    }

    /** Adds the status bar height to the view's top padding, and to its height when fixed. */
    public static void addStatusBarPadding(View view) {
        if (view == null) {
            return;
        }
        int height = getStatusBarHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setStatusBarPadding(View view) {
        addStatusBarPadding(view);
    }

    public static void adjustForStatusBar(View view) {
        addStatusBarPadding(view);
    }

    public static void addMarginTopEqualStatusBarHeight(View view) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin += getStatusBarHeight();
        view.setLayoutParams(lp);
    }
}

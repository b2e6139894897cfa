package com.galbelix.commonbase.swipeback;

import android.app.Activity;
import android.os.Build;
import java.util.HashSet;
import java.util.Set;

/**
 * App-wide swipe-back settings: the view classes whose touches never start a swipe (players,
 * web pages), and switching a page's window to translucent so the page below shows while it slides.
 */
public class SwipeBackHelper2 {
    private static final Set<String> ignoredViewClasses = new HashSet<>();

    public static void addIgnoredViewClass(String className) {
        ignoredViewClasses.add(className);
    }

    public static void ignoreViewClass(String className) {
        addIgnoredViewClass(className);
    }

    public static boolean isIgnored(Class<?> viewClass) {
        for (Class<?> c = viewClass; c != null; c = c.getSuperclass()) {
            if (ignoredViewClasses.contains(c.getName())) {
                return true;
            }
        }
        return false;
    }

    public static void convertActivityToTranslucent(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(false);
        }
    }
}

package com.xiaomi.bn.utils.coreutils;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The application context and running activities, as tracked by {@link AppContext}.
 */
public final class ApplicationStatus {
    private ApplicationStatus() {
    }

    public static Application getApplicationContext() {
        return AppContext.getApp();
    }

    public static List<WeakReference<Activity>> getRunningActivities() {
        return AppContext.getActivityList();
    }
}

package com.galbelix.commonbase.util;

import android.app.Activity;
import android.os.Build;
import com.xiaomi.bn.utils.coreutils.AppContext;
import java.lang.reflect.Method;

/**
 * Process-wide helpers: leaving the app, and quieting the platform's hidden-API warnings.
 */
public class ProcessUtils {

    /**
     * Finishes every open activity and ends the process.
     */
    public static void exitApp() {
        for (java.lang.ref.WeakReference<Activity> ref : AppContext.getActivityList()) {
            Activity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Exempts the app from the hidden-API checks (Android 9 on), which stops their log warnings.
     */
    public static void disableHiddenApiWarning() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> runtime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(runtime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(runtime, "setHiddenApiExemptions", new Class[]{String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
        } catch (Throwable ignored) {
            // Not every runtime has these; the warnings then stay.
        }
    }
}

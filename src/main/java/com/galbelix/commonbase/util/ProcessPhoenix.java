package com.galbelix.commonbase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.xiaomi.bn.utils.coreutils.AppContext;

/**
 * Restarts the app: starts the given intent (or the launcher's) in a fresh task, finishes every open
 * activity and ends the process.
 */
public class ProcessPhoenix {

    public static void triggerRebirth(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        triggerRebirth(context, intent);
    }

    public static void triggerRebirth(Context context, Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        for (java.lang.ref.WeakReference<Activity> ref : AppContext.getActivityList()) {
            Activity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

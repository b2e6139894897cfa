/*
 * Checks whether the app may post notifications, opens the matching system settings screen, and
 * builds, posts and cancels notifications. The static methods take any Context, but the settings
 * screen opens only from an Activity. They try a manufacturer- and API-specific intent first and
 * fall back to the app details screen if starting it throws. Instances wrap a Context:
 * createNotificationBuilder sets up the "default" channel on Android O and above, and
 * showNotification and cancelNotification share one lazily fetched NotificationManager. Most
 * methods first let an installed Robust patch supply their result and bracket their body with
 * AppMethodBeat enter and exit markers.
 */
package com.galbelix.commonbase.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class NotificationHelper extends ContextWrapper {

    public static ChangeQuickRedirect quickRedirect;

    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * 判断是否开启通知栏权限
     */
    public static boolean isNotificationEnabled(Context context) {
        AppMethodBeat.i(18467);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, quickRedirect, true, 5989, new Class[]{Context.class}, Boolean.TYPE);
        if (result.isSupported) {
            boolean patched = ((Boolean) result.result).booleanValue();
            AppMethodBeat.o(18467);
            return patched;
        }
        // This is the app-wide switch only; a user-disabled channel still leaves this true.
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        AppMethodBeat.o(18467);
        return enabled;
    }

    /**
     * 打开通知栏设置
     */
    /** The same check, under the name the video detail screen uses. */
    public static boolean areNotificationsEnabled(Context context) {
        return isNotificationEnabled(context);
    }

    /**
     * The result comes back to the calling Activity's onActivityResult under request code 11.
     */
    public static void openNotificationSettings(Context context) {
        AppMethodBeat.i(18468);
        if (PatchProxy.proxy(new Object[]{context}, null, quickRedirect, true, 5990, new Class[]{Context.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18468);
            return;
        }
        // startActivityForResult needs an Activity, so any other context gets no screen and no
        // fallback.
        if (!(context instanceof Activity)) {
            AppMethodBeat.o(18468);
            return;
        }
        try {
            String brand = Build.MANUFACTURER;
            Intent intent = new Intent();
            // Xiaomi devices get the system notification filter screen
            if (brand.toLowerCase().equals("xiaomi") && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                // This targets a component in the system settings app by class name; if that
                // activity does not exist, starting it throws and the catch below takes over.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationFilterActivity"));
                intent.putExtra("appName", context.getResources().getString(context.getApplicationInfo().labelRes));
                intent.putExtra("packageName", context.getPackageName());
                intent.putExtra(":android:show_fragment", "NotificationAccessSettings");
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // Android O and above read the package from the documented extra, 5.0 up to O read
                // the package and uid extras, and older versions get a package data URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                } else {
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                }
            }
            ((Activity) context).startActivityForResult(intent, 11);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the app details screen
            openAppDetailsSettings(context);
        }
        AppMethodBeat.o(18468);
    }

    /**
     * Last resort for openNotificationSettings: it uses startActivity, so it needs no Activity and
     * returns no result, and a failure here is only logged.
     */
    private static void openAppDetailsSettings(Context context) {
        AppMethodBeat.i(18469);
        if (PatchProxy.proxy(new Object[]{context}, null, quickRedirect, true, 5991, new Class[]{Context.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18469);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(18469);
    }

    /**
     * Returns a builder with the launcher icon, title and text but does not post it; pass it to
     * showNotification. On O and above the channel must exist before posting, so it is created
     * first each time.
     */
    public Notification.Builder createNotificationBuilder(String title, String content) {
        AppMethodBeat.i(18470);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{title, content}, this, quickRedirect, false, 5992, new Class[]{String.class, String.class}, Notification.Builder.class);
        if (result.isSupported) {
            Notification.Builder patched = (Notification.Builder) result.result;
            AppMethodBeat.o(18470);
            return patched;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel();
            // This channel id must match the one created in createDefaultChannel.
            builder = new Notification.Builder(getApplicationContext(), "default")
                    .setSmallIcon(getLauncherIcon())
                    .setContentTitle(title)
                    .setContentText(content);
        } else {
            builder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(getLauncherIcon())
                    .setContentTitle(title)
                    .setContentText(content);
        }
        AppMethodBeat.o(18470);
        return builder;
    }

    /**
     * Runs only on O and above, where NotificationChannel exists; creating a channel whose id
     * already exists only updates its name, so repeated calls keep the user's channel settings.
     */
    private void createDefaultChannel() {
        AppMethodBeat.i(18471);
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 5993, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18471);
            return;
        }
        String channelId = "default";
        // Users see the app name as the channel name in system settings.
        String channelName = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setVibrationPattern(new long[100]);
        getNotificationManager().createNotificationChannel(channel);
        AppMethodBeat.o(18471);
    }

    /**
     * Posting again with the same id replaces the shown notification; cancelNotification removes
     * it by that id.
     */
    public void showNotification(int id, Notification.Builder notificationBuilder) {
        AppMethodBeat.i(18472);
        if (PatchProxy.proxy(new Object[]{new Integer(id), notificationBuilder}, this, quickRedirect, false, 5994, new Class[]{Integer.TYPE, Notification.Builder.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18472);
            return;
        }
        getNotificationManager().notify(id, notificationBuilder.build());
        AppMethodBeat.o(18472);
    }

    /**
     * Does nothing visible if no notification with this id is showing.
     */
    public void cancelNotification(int id) {
        AppMethodBeat.i(18473);
        if (PatchProxy.proxy(new Object[]{new Integer(id)}, this, quickRedirect, false, 5995, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18473);
            return;
        }
        getNotificationManager().cancel(id);
        AppMethodBeat.o(18473);
    }

    /**
     * Null until getNotificationManager first runs, then reused.
     */
    private NotificationManager notificationManager;

    /**
     * Small icon for every builder this class creates.
     */
    private int getLauncherIcon() {
        return R.drawable.ic_launcher;
    }

    private NotificationManager getNotificationManager() {
        AppMethodBeat.i(18474);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, quickRedirect, false, 5996, new Class[0], NotificationManager.class);
        if (result.isSupported) {
            NotificationManager patched = (NotificationManager) result.result;
            AppMethodBeat.o(18474);
            return patched;
        }
        // Looked up once from the wrapped context; the check is not synchronised.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationManager manager = notificationManager;
        AppMethodBeat.o(18474);
        return manager;
    }
}

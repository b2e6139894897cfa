/*
 * Starts activities and opens URIs while keeping launch exceptions away from callers in non-debug
 * builds. openUri and openUriWithFlags build an ACTION_VIEW intent for non-web schemes and hand it
 * to startActivitySafely. That method adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity, and it rethrows failures, wrapped, only when AppEnvUtil.isDebugMode() is true.
 */
package com.galbelix.commonbase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Objects;

public class IntentUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void startActivitySafely(Context context, Intent intent) {
        AppMethodBeat.i(18448);
        if (PatchProxy.proxy(new Object[]{context, intent}, null, changeQuickRedirect, true, 5970, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18448);
            return;
        }
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires a new task, so the flag is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // In debug mode the failure surfaces as a RuntimeException. Otherwise it is dropped
            // silently and the method returns normally.
            if (AppEnvUtil.isDebugMode()) {
                AppMethodBeat.o(18448);
                throw new RuntimeException(e);
            }
        }
        AppMethodBeat.o(18448);
    }

    public static void startActivityForResultSafely(Context context, Intent intent, int requestCode) {
        AppMethodBeat.i(18449);
        if (PatchProxy.proxy(new Object[]{context, intent, Integer.valueOf(requestCode)}, null, changeQuickRedirect, true, 5971, new Class[]{Context.class, Intent.class, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18449);
            return;
        }
        // Only an Activity can receive a result, so any other context returns without launching
        // anything or reporting it.
        if (!(context instanceof Activity)) {
            AppMethodBeat.o(18449);
            return;
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            if (AppEnvUtil.isDebugMode()) {
                AppMethodBeat.o(18449);
                throw new RuntimeException(e);
            }
        }
        AppMethodBeat.o(18449);
    }

    public static boolean openUri(Context context, Uri uri) {
        AppMethodBeat.i(18450);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, uri}, null, changeQuickRedirect, true, 5972, new Class[]{Context.class, Uri.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            boolean result = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(18450);
            return result;
        }
        boolean opened = openUriWithFlags(context, uri, false);
        AppMethodBeat.o(18450);
        return opened;
    }

    public static boolean openUriWithFlags(Context context, Uri uri, boolean onNewTask) {
        AppMethodBeat.i(18451);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, uri, Byte.valueOf(onNewTask ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, 5973, new Class[]{Context.class, Uri.class, Boolean.TYPE}, Boolean.TYPE);
        if (proxy.isSupported) {
            boolean result = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(18451);
            return result;
        }
        // A null context or uri returns false before anything is launched.
        if (context == null || uri == null) {
            AppMethodBeat.o(18451);
            return false;
        }
        String scheme = uri.getScheme();
        // http and https URIs return true at once, without building or starting an intent.
        if (Objects.equals(scheme, "https") || Objects.equals(scheme, "http")) {
            AppMethodBeat.o(18451);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // setFlags replaces any earlier flags on the intent. startActivitySafely can still add
            // the same flag for a context that is not an Activity.
            if (onNewTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivitySafely(context, intent);
            AppMethodBeat.o(18451);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(18451);
            return false;
        }
    }
}

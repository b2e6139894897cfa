/*
 * Extends the platform Dialog so that show and dismiss first ask isActivityGone whether the host
 * is still usable. isActivityGone relies on findActivity, which walks the ContextWrapper chain
 * from getContext() down to an Activity. It treats a missing, finishing or destroyed activity as
 * gone and logs an error each time. Nothing is cached, so every show or dismiss repeats the
 * lookup.
 */
package com.galbelix.commonres.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * A Dialog whose show, and whose dismiss while not showing, are skipped when no live hosting activity is found. Exceptions
 * from the platform call are printed instead of thrown.
 */
public class SafeDialog extends Dialog {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Fully qualified class name, used as the log tag.
     */
    private static final String TAG;

    static {
        AppMethodBeat.i(18756);
        TAG = SafeDialog.class.getName();
        AppMethodBeat.o(18756);
    }

    public SafeDialog(Context context, int dialogStyle) {
        super(context, dialogStyle);
    }

    @Override
    public void show() {
        AppMethodBeat.i(18752);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6354, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18752);
            return;
        }
        if (isActivityGone()) {
            AppMethodBeat.o(18752);
            return;
        }
        try {
            // Reached only after the host check passes; an exception from the platform show is
            // printed, and the call returns normally either way.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(18752);
    }

    @Override
    public void dismiss() {
        AppMethodBeat.i(18753);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6355, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18753);
            return;
        }
        // Dismiss is skipped only when the dialog is not showing and the activity is gone.
        if (!isShowing() && isActivityGone()) {
            AppMethodBeat.o(18753);
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(18753);
    }

    private boolean isActivityGone() {
        AppMethodBeat.i(18754);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6356, new Class[0], Boolean.TYPE);
        if (patchProxyResult.isSupported) {
            AppMethodBeat.o(18754);
            return (boolean) patchProxyResult.result;
        }
        Activity activity = findActivity();
        // Finishing counts as gone too, so nothing is shown for an activity that has called finish
        // but is not yet destroyed.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Log.e(TAG, "Dialog show or dismiss, activity is null or not alive");
            AppMethodBeat.o(18754);
            return true;
        }
        AppMethodBeat.o(18754);
        return false;
    }

    private Activity findActivity() {
        AppMethodBeat.i(18755);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6357, new Class[0], Activity.class);
        if (patchProxyResult.isSupported) {
            AppMethodBeat.o(18755);
            return (Activity) patchProxyResult.result;
        }
        // Unwrap context wrappers until the hosting activity is found
        Context context = getContext();
        Activity activity = null;
        // Ends once an activity is found or the chain runs out: ContextThemeWrapper over an
        // Activity takes two passes, while an Application unwraps to a base context that is
        // neither, giving null.
        while (activity == null && context != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                context = null;
            }
        }
        AppMethodBeat.o(18755);
        return activity;
    }
}

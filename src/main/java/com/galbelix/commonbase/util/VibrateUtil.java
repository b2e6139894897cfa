/*
 * Vibrates the device briefly through the system vibrator service, which it gets from the global
 * AppContext. The fixed short buzz goes through the general duration method. Each method first
 * gives PatchProxy a chance to replace the call through changeQuickRedirect.
 */
package com.galbelix.commonbase.util;

import android.content.Context;
import android.os.Vibrator;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;

public class VibrateUtil {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void vibrateShort() {
        AppMethodBeat.i(18540);
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 6070, new Class[0], void.class).isSupported) {
            AppMethodBeat.o(18540);
            return;
        }
        // The short buzz is a fixed 20 milliseconds and goes through the same duration path,
        // including that method's own PatchProxy check.
        vibrate(20);
        AppMethodBeat.o(18540);
    }

    public static void vibrate(long milliseconds) {
        AppMethodBeat.i(18541);
        if (PatchProxy.proxy(new Object[]{new Long(milliseconds)}, null, changeQuickRedirect, true, 6071,
                new Class[]{long.class}, void.class).isSupported) {
            AppMethodBeat.o(18541);
            return;
        }
        Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The call is skipped silently when the service is missing or the device has no vibrator
        // hardware, so callers need no check of their own. The vibrate call itself needs the
        // VIBRATE permission.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
        AppMethodBeat.o(18541);
    }
}

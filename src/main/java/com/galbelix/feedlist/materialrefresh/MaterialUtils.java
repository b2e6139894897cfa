/*
 * Two static helpers for the refresh widgets: a dp-to-pixel conversion, and a clamp that returns
 * the value in the range spanned by its two arguments that lies nearest zero.
 */
package com.galbelix.feedlist.materialrefresh;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class MaterialUtils {
    public static ChangeQuickRedirect changeRedirect;

    public static int dpToPx(Context context, float dp) {
        AppMethodBeat.i(20025);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, new Float(dp)}, null, changeRedirect, true, 7952, new Class[]{Context.class, Float.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = (Integer) proxyResult.result;
            AppMethodBeat.o(20025);
            return intValue;
        }
        // Scales by display density and adds 0.5 before the int cast, which rounds to nearest for
        // non-negative input: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28 px.
        int dpAfter = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        AppMethodBeat.o(20025);
        return dpAfter;
    }

    public static float clamp(float value, float max) {
        AppMethodBeat.i(20026);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Float(value), new Float(max)}, null, changeRedirect, true, 7954, new Class[]{Float.TYPE, Float.TYPE}, Float.TYPE);
        if (proxyResult.isSupported) {
            float floatValue = (Float) proxyResult.result;
            AppMethodBeat.o(20026);
            return floatValue;
        }
        // Examples: clamp(150, 100) gives 100, clamp(30, 100) gives 30, clamp(-20, 100) gives 0,
        // and clamp(-20, -5) gives -5.
        float min = Math.min(value, max);
        float maxValue = Math.max(value, max);
        float communValue = 0;
        if (!(communValue > min)) {
            communValue = min;
        }
        if (communValue >= maxValue) {
            communValue = maxValue;
        }
        AppMethodBeat.o(20026);
        return communValue;
    }
}

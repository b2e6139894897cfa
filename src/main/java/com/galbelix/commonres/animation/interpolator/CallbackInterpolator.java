/*
 * Adapts an EasingCurve to Android's Interpolator, so each frame's input fraction is eased by
 * Interpolations.ease with that curve and returned.
 */
package com.galbelix.commonres.animation.interpolator;

import android.view.animation.Interpolator;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class CallbackInterpolator implements Interpolator {

    public static ChangeQuickRedirect quickRedirect;

    /**
     * Fixed at construction; getInterpolation keeps no other state, so one instance can serve
     * several animations.
     */
    private final EasingCurve curve;

    public CallbackInterpolator(EasingCurve curve) {
        this.curve = curve;
    }

    @Override
    public float getInterpolation(float input) {
        AppMethodBeat.i(18556);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Float(input)}, this, quickRedirect, false, 6083, new Class[]{Float.TYPE}, Float.TYPE);
        if (result.isSupported) {
            float patched = ((Float) result.result).floatValue();
            AppMethodBeat.o(18556);
            return patched;
        }
        // The value from Interpolations.ease is returned without clamping.
        float value = Interpolations.ease(curve, input);
        AppMethodBeat.o(18556);
        return value;
    }
}

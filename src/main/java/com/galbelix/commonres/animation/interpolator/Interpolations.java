/*
 * Maps a linear progress value onto one of the EasingCurve shapes through a single switch in ease.
 * It holds no state.
 */
package com.galbelix.commonres.animation.interpolator;

/**
 * Evaluates an easing curve at a progress value t, normally between 0 and 1.
 */
public final class Interpolations {

    private Interpolations() {
    }

    public static float ease(EasingCurve curve, float t) {
        switch (curve) {
            case CUBIC_IN_OUT:
                if (t < 0.5f) {
                    return 4f * t * t * t;
                }
                // The second half mirrors the first: at t = 0.75, f = 0.5, and the result is 1 -
                // 0.125 / 2 = 0.9375.
                float f = -2f * t + 2f;
                return 1f - f * f * f / 2f;
            case CIRC_OUT:
                float u = t - 1f;
                return (float) Math.sqrt(Math.max(0f, 1f - u * u));
            default:
                return t;
        }
    }
}

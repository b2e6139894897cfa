package com.galbelix.commonres.animation.interpolator;

/**
 * Easing curves that Interpolations.ease evaluates.
 */
public enum EasingCurve {
    CUBIC_IN_OUT,
    CIRC_OUT
}

/*
 * Holds swipe-back gesture settings with fixed defaults: direction 1, fling speed 2500, a black
 * scrim going from alpha 0.4 to 0.8, no shadow, swipes accepted anywhere, and swiping enabled.
 * Builder creates one instance in its constructor, and getConfig returns that same instance on
 * every call.
 */
package com.galbelix.commonbase.swipeback;

import android.graphics.Color;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SliderConfig {

    @Direction
    private int direction = 1;
    private float flingSpeed = 2500;
    private float scrimStartAlpha = 0.4f;
    private int scrimColor = Color.BLACK;
    private float scrimEndAlpha = 0.8f;
    private float shadowSize = 0;
    /*是否只有边缘侧滑有效*/
    private boolean edgeOnly = false;
    /*是否可以进行侧滑*/
    private boolean swipeEnabled = true;

    /**
     * Source retention means the compiler drops this annotation, so it only marks direction for
     * source-level checks and has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    public float getFlingSpeed() {
        return flingSpeed;
    }

    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public int getDirection() {
        return direction;
    }

    public int getScrimColor() {
        return scrimColor;
    }

    public float getScrimEndAlpha() {
        return scrimEndAlpha;
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public static class Builder {
        private SliderConfig config;

        public Builder() {
            AppMethodBeat.i(18280);
            config = new SliderConfig();
            AppMethodBeat.o(18280);
        }

        /**
         * Returns the instance made in the constructor, not a new copy, so repeated calls share
         * one config.
         */
        public SliderConfig getConfig() {
            return config;
        }

    }
}

package com.ls.widgets.map.util;

import android.graphics.PointF;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class GeometryUtils {

    /**
     * @return the euclidean distance between points <code>(x1, y1)</code> and
     * <code>(x2, y2)</code>
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        AppMethodBeat.i(11472);
        // Example: (0, 0) and (3, 4) give sqrt(9 + 16) = 5.0.
        double distance = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        AppMethodBeat.o(11472);
        return distance;
    }

    /**
     * @return the midpoint between the two given points
     */
    public static PointF midpoint(float x1, float y1, float x2, float y2) {
        AppMethodBeat.i(11473);
        // Example: (0, 0) and (3, 5) give (1.5, 2.5); float division keeps the half.
        PointF pointF = new PointF((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);
        AppMethodBeat.o(11473);
        return pointF;
    }
}

package com.ls.widgets.map.util;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class RectScaler {
    /**
     * One Matrix is shared by every call; it is reset before each use so an earlier scale does not
     * carry over.
     */
    private static final Matrix scaleMatrix;

    static {
        AppMethodBeat.i(11479);
        scaleMatrix = new Matrix();
        AppMethodBeat.o(11479);
    }

    /**
     * Scale a given rect by a factor
     *
     * @param rect   the rect to scale
     * @param scale  The scale factor
     * @param pivotX The x coordinate of the scale center
     * @param pivotY The y coordinate of the scale center
     * @return a new rect with the scaled coordinates
     */
    public static Rect scaleRect(Rect rect, float scale, int pivotX, int pivotY) {
        AppMethodBeat.i(11478);
        scaleMatrix.reset();
        scaleMatrix.setScale(scale, scale, pivotX, pivotY);
        // Example: rect (0, 0, 10, 10), scale 2, pivot (5, 5) gives (-5, -5, 15, 15).
        float[] pts = {rect.left, rect.top, rect.right, rect.bottom};
        scaleMatrix.mapPoints(pts);
        // The cast truncates toward zero, so 2.7 becomes 2.
        Rect rect1 = new Rect((int) pts[0], (int) pts[1], (int) pts[2], (int) pts[3]);
        AppMethodBeat.o(11478);
        return rect1;
    }

}

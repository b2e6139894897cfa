/*
 * Draws a filled header shape across the full width: a band headHeight tall whose lower edge bows
 * downward in a quadratic curve set by waveHeight, painted in the colour passed to setColor. Both
 * heights are plain fields read on each onDraw, and setting them does not itself request a redraw.
 * The default heights are static, so all instances share them.
 */
package com.galbelix.feedlist.materialrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class MaterialWaveView extends View {

    public static ChangeQuickRedirect changeRedirect;
    private Path wavePath;
    private Paint wavePaint;
    private int headHeight;
    private int waveHeight;
    private int color;
    private static int defaultWaveHeight;
    private static int defaultHeadHeight;

    public MaterialWaveView(Context context) {
        this(context, null);
    }

    public MaterialWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(20005);
        initialize();
        AppMethodBeat.o(20005);
    }

    private void initialize() {
        AppMethodBeat.i(20006);
        if (PatchProxy.proxy(new Object[0], this, changeRedirect, false, 7931, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(20006);
            return;
        }
        // Makes sure onDraw is called for this view so the wave is painted.
        setWillNotDraw(false);
        wavePath = new Path();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        AppMethodBeat.o(20006);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        AppMethodBeat.i(20007);
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeRedirect, false, 7932, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20007);
            return;
        }
        this.color = color;
        // The colour is stored both in the field, for getColor, and on the paint, for drawing.
        wavePaint.setColor(color);
        AppMethodBeat.o(20007);
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }

    public int getWaveHeight() {
        return waveHeight;
    }

    public void setWaveHeight(int waveheight) {
        this.waveHeight = waveheight;
    }

    public int getDefaulWaveHeight() {
        return defaultWaveHeight;
    }

    public void setDefaulWaveHeight(int defaulWaveHeight) {
        // Writes the static field through an instance, so the value is shared by every
        // MaterialWaveView, just as with setDefaultWaveHeight.
        this.defaultWaveHeight = defaulWaveHeight;
    }

    public int getDefaulHeadHeight() {
        return defaultHeadHeight;
    }

    public void setDefaulHeadHeight(int defaulHeadHeight) {
        this.defaultHeadHeight = defaulHeadHeight;
    }

    public static void setDefaultWaveHeight(int waveHeight) {
        MaterialWaveView.defaultWaveHeight = waveHeight;
    }

    public static void setDefaultHeadHeight(int headHeight) {
        MaterialWaveView.defaultHeadHeight = headHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        AppMethodBeat.i(20008);
        if (PatchProxy.proxy(new Object[]{canvas}, this, changeRedirect, false, 7933, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(20008);
            return;
        }
        super.onDraw(canvas);
        // After reset the path starts at the top-left corner (0, 0). It runs down the left edge,
        // curves to (width, headHeight) through control point (width / 2, headHeight +
        // waveHeight), then goes back up the right edge, and drawPath fills the shape. With
        // headHeight 100 and waveHeight 80, the middle of the curve reaches 0.25·100 + 0.5·180 +
        // 0.25·100 = 140, which is headHeight plus half of waveHeight.
        wavePath.reset();
        wavePath.lineTo(0, headHeight);
        wavePath.quadTo(getMeasuredWidth() / 2.0F, (float) headHeight + waveHeight, getMeasuredWidth(), headHeight);
        wavePath.lineTo(getMeasuredWidth(), 0);
        canvas.drawPath(wavePath, wavePaint);
        AppMethodBeat.o(20008);
    }
}

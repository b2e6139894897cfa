/*
 * Draws four corners in a solid cover color over whatever lies beneath this view, so that the area
 * it covers looks rounded. onDraw builds two full-size bitmaps each frame: one with a filled
 * quarter circle at each corner, and one with a cover-colored square at each corner. It composites
 * the squares over the circles with SRC_OUT in an offscreen layer. The radii and color come from
 * XML attributes, and setCoverColor can replace the color.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class CircularCoverView extends View {
    /**
     * Handed to every PatchProxy.proxy call. When that call reports the result as supported, the
     * method returns its result and skips its own body.
     */
    public static ChangeQuickRedirect quickRedirect;
    /**
     * The four corner radii are pixel sizes. Each one sets both the quarter-circle diameter (twice
     * the radius) and the cover square's side (the radius).
     */
    private int leftTopRadius;
    private int leftBottomRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int coverColor;

    public CircularCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The defaults are set first so that each getDimensionPixelSize or getColor call falls
        // back to them when its attribute is absent.
        AppMethodBeat.i(18612);
        this.leftTopRadius = 30;
        this.leftBottomRadius = 30;
        this.rightTopRadius = 30;
        this.rightBottomRadius = 30;
        this.coverColor = -1381654;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularCoverView);
        this.leftTopRadius = ta.getDimensionPixelSize(R.styleable.CircularCoverView_left_top_radius, this.leftTopRadius);
        this.leftBottomRadius = ta.getDimensionPixelSize(R.styleable.CircularCoverView_left_bottom_radius, this.leftBottomRadius);
        this.rightTopRadius = ta.getDimensionPixelSize(R.styleable.CircularCoverView_right_top_radius, this.rightTopRadius);
        this.rightBottomRadius = ta.getDimensionPixelSize(R.styleable.CircularCoverView_right_bottom_radius, this.rightBottomRadius);
        this.coverColor = ta.getColor(R.styleable.CircularCoverView_cover_color, this.coverColor);
        // Recycling the TypedArray is required once all values have been read.
        ta.recycle();
        AppMethodBeat.o(18612);
    }

    public CircularCoverView(Context context) {
        // Chains with null attrs, so every field keeps its default.
        this(context, null);
    }

    public CircularCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCoverColor(int color) {
        // onDraw reads this when it builds the cover mask, so the new color shows on the next
        // draw.
        this.coverColor = color;
    }

    // Quarter circles filling each corner's rounded area.
    private Bitmap createCornerMask(int width, int height) {
        AppMethodBeat.i(18613);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(width), Integer.valueOf(height)}, this, quickRedirect, false, 6630, new Class[]{Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (proxy.isSupported) {
            Bitmap bitmap = (Bitmap) proxy.result;
            AppMethodBeat.o(18613);
            return bitmap;
        }
        // The circle color here is not visible in the output. SRC_OUT only uses where this bitmap
        // has alpha, to cut away parts of the squares.
        Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cornerCanvas = new Canvas(bitmap2);
        Paint mPaint1 = new Paint(1);
        mPaint1.setColor(-13244);
        // With radius 30, the bounds are 0,0 to 60,60 and the sweep runs from 180 to 270 degrees,
        // which fills the top-left quarter of that circle.
        cornerCanvas.drawArc(new RectF(0.0f, 0.0f, ((float) this.leftTopRadius) * 2.0f, ((float) this.leftTopRadius) * 2.0f), 180.0f, 90.0f, true, mPaint1);
        // The other three arcs are placed against getHeight and getWidth, not the width and height
        // parameters, with sweeps starting at 90, 270 and 0 degrees.
        cornerCanvas.drawArc(new RectF(0.0f, ((float) getHeight()) - (((float) this.leftBottomRadius) * 2.0f), ((float) this.leftBottomRadius) * 2.0f, ((float) getHeight())), 90.0f, 90.0f, true, mPaint1);
        cornerCanvas.drawArc(new RectF(((float) getWidth()) - (((float) this.rightTopRadius) * 2.0f), 0.0f, (float) getWidth(), ((float) this.rightTopRadius) * 2.0f), 270.0f, 90.0f, true, mPaint1);
        cornerCanvas.drawArc(new RectF(((float) getWidth()) - (((float) this.rightBottomRadius) * 2.0f), ((float) getHeight()) - (((float) this.rightBottomRadius) * 2.0f), (float) getWidth(), (float) getHeight()), 0.0f, 90.0f, true, mPaint1);
        AppMethodBeat.o(18613);
        return bitmap2;
    }

    // Squares of the cover color over each corner.
    private Bitmap createCoverMask(int width, int height) {
        AppMethodBeat.i(18614);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(width), Integer.valueOf(height)}, this, quickRedirect, false, 6631, new Class[]{Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (proxy.isSupported) {
            Bitmap bitmap = (Bitmap) proxy.result;
            AppMethodBeat.o(18614);
            return bitmap;
        }
        Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cornerCanvas = new Canvas(bitmap2);
        Paint mPaint1 = new Paint(1);
        mPaint1.setColor(this.coverColor);
        // With radius 30, this square spans 0,0 to 30,30. Only the tip beyond the circle's edge at
        // 0,0 stays visible after compositing.
        cornerCanvas.drawRect(new RectF(0.0f, 0.0f, (float) this.leftTopRadius, (float) this.leftTopRadius), mPaint1);
        cornerCanvas.drawRect(new RectF(0.0f, ((float) getHeight()) - ((float) this.leftBottomRadius), (float) this.leftBottomRadius, (float) getHeight()), mPaint1);
        cornerCanvas.drawRect(new RectF(((float) getWidth()) - ((float) this.rightTopRadius), 0.0f, (float) getWidth(), (float) this.rightTopRadius), mPaint1);
        cornerCanvas.drawRect(new RectF(((float) getWidth()) - ((float) this.rightBottomRadius), ((float) getHeight()) - ((float) this.rightBottomRadius), (float) getWidth(), (float) getHeight()), mPaint1);
        AppMethodBeat.o(18614);
        return bitmap2;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        AppMethodBeat.i(18615);
        if (PatchProxy.proxy(new Object[]{canvas}, this, quickRedirect, false, 6632, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18615);
            return;
        }
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setFilterBitmap(false);
        mPaint.setStyle(Paint.Style.FILL);
        // An offscreen layer keeps SRC_OUT working against the corner mask alone, not against
        // content already drawn beneath this view. restoreToCount then merges the result down.
        int sc = canvas.saveLayer(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), null, 31);
        canvas.drawBitmap(createCornerMask(getWidth(), getHeight()), 0.0f, 0.0f, mPaint);
        // SRC_OUT keeps the cover only outside the quarter circles, leaving the corners rounded.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // Where the squares overlap the circles, SRC_OUT leaves nothing. Where they fall outside,
        // the cover color remains.
        canvas.drawBitmap(createCoverMask(getWidth(), getHeight()), 0.0f, 0.0f, mPaint);
        // Clears the xfermode so the paint carries no blend mode after this draw.
        mPaint.setXfermode(null);
        canvas.restoreToCount(sc);
        AppMethodBeat.o(18615);
    }
}

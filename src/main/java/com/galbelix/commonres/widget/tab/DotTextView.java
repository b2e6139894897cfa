/*
 * Draws a small filled circle next to the first line of text, on its left or right edge, when the
 * dot is enabled. The constructor reads the dot's visibility, color, radius and side from XML
 * attributes, and the setters change them at runtime. onDraw paints the dot after the parent has
 * drawn the text, so the dot sits on top of it.
 */
package com.galbelix.commonres.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.galbelix.commonres.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 点点TextView，支持左右偏移点点
 *
 * @see ChangeColorText
 */
public class DotTextView extends ChangeColorText {
    /**
     * When PatchProxy.proxy reports isSupported for this redirect, each proxied method returns
     * without running its own body.
     */
    public static ChangeQuickRedirect patchRedirect;

    private boolean showDot = false;
    private int dotColor;
    private int dotRadius;
    /**
     * Only 0 (left of the first line) and 1 (right of it) are drawn; any other value shows no dot
     * even when showDot is true.
     */
    private int dotGravity = 1;
    private Paint dotPaint;

    public DotTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppMethodBeat.i(19406);
        // Each lookup falls back to the field's current value, so without attributes the dot is
        // hidden, its color is 0 and its radius is 0.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DotTextView);
        showDot = array.getBoolean(R.styleable.DotTextView_dt_showDot, showDot);
        dotColor = array.getColor(R.styleable.DotTextView_dt_color, dotColor);
        dotRadius = array.getDimensionPixelOffset(R.styleable.DotTextView_dt_radius, dotRadius);
        dotGravity = array.getInteger(R.styleable.DotTextView_dt_dotGravity, 1);
        // Recycling must come after the last read from the array, because the array is not valid
        // once released.
        array.recycle();
        // The paint is built once from the initial color, and setDotColor keeps it in sync
        // afterwards.
        dotPaint = new Paint();
        dotPaint.setColor(dotColor);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        AppMethodBeat.o(19406);
    }

    public DotTextView(final Context context) {
        this(context, null);
    }

    public DotTextView(final Context context, final AttributeSet attrs) {
        // Passing textViewStyle as the default style attribute lets the theme's text styling
        // apply.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public void setShowDot(boolean showDot) {
        AppMethodBeat.i(19407);
        if (PatchProxy.proxy(new Object[]{new Byte(showDot ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 7248, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19407);
        } else {
            this.showDot = showDot;
            if (showDot) {
                // The end padding equal to the radius reserves room for the dot. Both branches
                // overwrite all four paddings, so any start, top or bottom padding is reset to 0.
                setPaddingRelative(0, 0, dotRadius, 0);
            } else {
                setPaddingRelative(0, 0, 0, 0);
            }
            invalidate();
            AppMethodBeat.o(19407);
        }
    }

    public void setDotColor(int dotColor) {
        AppMethodBeat.i(19408);
        if (PatchProxy.proxy(new Object[]{new Integer(dotColor)}, this, patchRedirect, false, 7249, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19408);
        } else {
            this.dotColor = dotColor;
            this.dotPaint.setColor(this.dotColor);
            invalidate();
            AppMethodBeat.o(19408);
        }
    }

    /**
     * Only the field changes here: padding is updated on the next setShowDot(true), and the drawn
     * size changes on the next redraw.
     */
    public void setDotRadius(int radius) {
        dotRadius = radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        AppMethodBeat.i(19409);
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 7250, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19409);
            return;
        }
        // The text is drawn first so that the dot is painted over it.
        super.onDraw(canvas);
        float rightX;
        float desY;
        if (showDot) {
            if (dotGravity == 0) {
                // For example, line left 20, left padding 0 and radius 8 give x = 20 + 0 − 4 = 16.
                rightX = getLayout().getLineLeft(0) + getPaddingLeft() - dotRadius / 2.0f;
                // Ascent is negative, so baseline plus ascent is the top of the glyphs, and adding
                // the radius puts the circle's top there; for example, baseline 40, ascent −30 and
                // radius 8 give y = 18.
                desY = getBaseline() + getPaint().getFontMetrics().ascent + dotRadius;
                canvas.drawCircle(rightX, desY, dotRadius, dotPaint);
            } else if (dotGravity == 1) {
                // For example, line right 100, left padding 0 and radius 8 give x = 104.
                rightX = getLayout().getLineRight(0) + getPaddingLeft() + dotRadius / 2.0f;
                desY = getBaseline() + getPaint().getFontMetrics().ascent + dotRadius;
                canvas.drawCircle(rightX, desY, dotRadius, dotPaint);
            }
        }
        AppMethodBeat.o(19409);
    }
}

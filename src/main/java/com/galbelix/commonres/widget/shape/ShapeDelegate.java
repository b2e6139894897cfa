/*
 * Builds a GradientDrawable background for the view it is given, using either a uniform corner
 * radius or four corner radii, plus a stroke and a fill colour. The owning view creates it, calls
 * readAttributes to load values from the Shape styleable, then calls updateBackground. The setters
 * change some fields and rebuild at once. All values live in plain fields, so each rebuild uses
 * the latest value of every field. The drawable last installed is remembered, so the delegate can
 * tell its own background apart from one set elsewhere.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.galbelix.commonres.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ShapeDelegate {
    public static ChangeQuickRedirect quickRedirect;
    /**
     * Uniform radius in pixels; any non-zero value overrides the four per-corner radii below.
     */
    private int cornerRadius;
    private int strokeWidth;
    private int solidColor;
    private int strokeColor;
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private View view;
    /**
     * Last drawable this delegate set on the view, compared by identity in updateBackground.
     */
    private GradientDrawable installedBackground;

    ShapeDelegate(View view) {
        this.view = view;
    }

    /**
     * Reads dimensions as whole pixels and colours as ARGB ints, each defaulting to 0 when absent.
     */
    void readAttributes(Context context, AttributeSet attrs) {
        AppMethodBeat.i(19379);
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, quickRedirect, false,
                7221, new Class[]{
                        Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19379);
            return;
        }
        // Views built from code pass null, leaving every field at 0.
        if (attrs == null) {
            AppMethodBeat.o(19379);
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Shape);
        cornerRadius = a.getDimensionPixelSize(R.styleable.Shape_shape_corner_radius, 0);
        strokeWidth = a.getDimensionPixelSize(R.styleable.Shape_shape_stroke_width, 0);
        solidColor = a.getColor(R.styleable.Shape_shape_solid_color, 0);
        strokeColor = a.getColor(R.styleable.Shape_shape_stroke_color, 0);
        // Per-corner radii are only read when no uniform radius is set
        if (cornerRadius == 0) {
            topLeftRadius = a.getDimensionPixelSize(R.styleable.Shape_shape_top_left_radius, 0);
            topRightRadius = a.getDimensionPixelSize(R.styleable.Shape_shape_top_right_radius, 0);
            bottomLeftRadius = a.getDimensionPixelSize(R.styleable.Shape_shape_bottom_left_radius, 0);
            bottomRightRadius = a.getDimensionPixelSize(R.styleable.Shape_shape_bottom_right_radius, 0);
        }
        // Returns the TypedArray for reuse; it must not be read after this.
        a.recycle();
        AppMethodBeat.o(19379);
    }

    /**
     * Replaces radius, stroke width and stroke colour together while keeping the fill colour, then
     * redraws.
     */
    void setCornerStrokeColor(int cornerRadius, int strokeWidth, @ColorInt int strokeColor) {
        AppMethodBeat.i(19380);
        if (PatchProxy.proxy(new Object[]{new Integer(cornerRadius), new Integer(strokeWidth), new Integer(strokeColor)}, this, quickRedirect, false,
                7222, new Class[]{
                        Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19380);
            return;
        }
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        updateBackground();
        AppMethodBeat.o(19380);
    }

    /**
     * Replaces radius and fill colour while keeping the stroke; passing radius 0 falls back to the
     * per-corner radii read from XML.
     */
    void setCornerSolidColor(int cornerRadius, @ColorInt int solidColor) {
        AppMethodBeat.i(19381);
        if (PatchProxy.proxy(new Object[]{new Integer(cornerRadius), new Integer(solidColor)}, this, quickRedirect, false,
                7223, new Class[]{
                        Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19381);
            return;
        }
        this.cornerRadius = cornerRadius;
        this.solidColor = solidColor;
        updateBackground();
        AppMethodBeat.o(19381);
    }

    /**
     * Called once after readAttributes and again by each setter; every call that draws creates a
     * fresh drawable rather than changing the old one.
     */
    void updateBackground() {
        AppMethodBeat.i(19382);
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false,
                7225, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19382);
            return;
        }
        // No stroke and a fully transparent fill (0) means nothing to draw, so whatever background
        // the view already has is kept, unless it is the one installed here.
        if (strokeWidth == 0 && solidColor == 0
                && (installedBackground == null || view.getBackground() != installedBackground)) {
            AppMethodBeat.o(19382);
            return;
        }
        GradientDrawable bgDrawable = new GradientDrawable();
        // Radius 0 uses the per-corner radii, given as x,y pairs clockwise from top-left: top-left
        // 8, top-right 8 and both bottom corners 0 give {8,8,8,8,0,0,0,0}, rounding only the top
        // edge.
        if (cornerRadius == 0) {
            bgDrawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius});
        } else {
            bgDrawable.setCornerRadius(cornerRadius);
        }
        // A zero or negative width draws no border.
        if (strokeWidth > 0) {
            bgDrawable.setStroke(strokeWidth, strokeColor);
        }
        // Fill colour 0 leaves the drawable unfilled, so only the stroke shows.
        if (solidColor != 0) {
            bgDrawable.setColor(solidColor);
        }
        view.setBackground(bgDrawable);
        // Recorded so that clearing both stroke and fill later replaces this drawable with a blank
        // one, while a background set by other code stays.
        installedBackground = bgDrawable;
        AppMethodBeat.o(19382);
    }
}

/*
 * Draws a coloured outline (rounded rectangle, circle or plain rectangle) directly onto the bitmap
 * Glide passes in, and returns that same bitmap. transform builds an anti-aliased stroke Paint
 * from the fields and hands it to drawShape, which picks the path by shape. toString folds radius,
 * shape, color and strokeWidth into one string. equals, hashCode and updateDiskCacheKey all derive
 * from that string, so two instances with the same four values count as the same transformation
 * for caching. Before a method body runs, PatchProxy.proxy is consulted, and when it reports
 * isSupported its result is used instead.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.imageloader.shape.ImageShape;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.security.MessageDigest;

public class GlideStrokeTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * ARGB colour passed to Paint.setColor for the outline.
     */
    private int color;
    /**
     * Corner radius for both axes of the rounded rectangle, widened from the int constructor
     * argument; only ROUND_CORNER reads it.
     */
    private float radius;
    /**
     * Selects the outline path in drawShape; a null value makes both drawShape and toString throw
     * NullPointerException.
     */
    private ImageShape shape;
    /**
     * Stroke width, which also shrinks the circle radius so the ring stays inside the bitmap.
     */
    private int strokeWidth;

    public GlideStrokeTransformation(ImageShape shape, int radius, int strokeWidth, int color) {
        AppMethodBeat.i(17582);
        this.shape = shape;
        this.radius = (float) radius;
        this.strokeWidth = strokeWidth;
        this.color = color;
        AppMethodBeat.o(17582);
    }

    @Override
    public Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        AppMethodBeat.i(17583);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{pool, toTransform, new Integer(outWidth), new Integer(outHeight)}, this, changeQuickRedirect, false, 5057, new Class[]{com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool.class, Bitmap.class, Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (proxy.isSupported) {
            Bitmap bitmap = (Bitmap) proxy.result;
            AppMethodBeat.o(17583);
            return bitmap;
        }
        // STROKE style outlines without filling, so the picture stays visible inside; the line is
        // centred on each path, with half its width on either side.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) this.strokeWidth);
        paint.setColor(this.color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // Sizes come from toTransform itself, so the outline follows the bitmap as it arrives.
        float width = (float) toTransform.getWidth();
        float height = (float) toTransform.getHeight();
        toTransform.setHasAlpha(true);
        // The Canvas draws into toTransform in place, which needs a mutable bitmap (Canvas(Bitmap)
        // throws IllegalStateException otherwise); no copy is taken from the pool.
        drawShape(new Canvas(toTransform), paint, width, height);
        AppMethodBeat.o(17583);
        return toTransform;
    }

    private void drawShape(Canvas canvas, Paint paint, float width, float height) {
        AppMethodBeat.i(17584);
        if (PatchProxy.proxy(new Object[]{canvas, paint, new Float(width), new Float(height)}, this, changeQuickRedirect, false, 5058, new Class[]{Canvas.class, Paint.class, Float.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17584);
            return;
        }
        float smallest;
        // A shape value not matched by the three cases draws nothing.
        switch (this.shape) {
            case ROUND_CORNER:
                // The rectangle runs along the bitmap edges, so the outer half of the stroke falls
                // off the bitmap and is cut: strokeWidth 4 leaves 2 pixels visible on each edge.
                // RECTANGLE behaves the same way.
                canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), this.radius, this.radius, paint);
                break;
            case CIRCLE:
                // The circle sits at the bitmap centre. Example: 200x100, strokeWidth 4 gives
                // smallest 50, centre (100,50) and radius 48. The stroke then covers 46..50 from
                // the centre and stays inside.
                smallest = Math.min(width, height) / 2.0f;
                canvas.drawCircle(width / 2.0f, height / 2.0f, smallest - (((float) this.strokeWidth) / 2.0f), paint);
                break;
            case RECTANGLE:
                canvas.drawRect(0.0f, 0.0f, width, height, paint);
                break;
        }
        AppMethodBeat.o(17584);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        AppMethodBeat.i(17585);
        if (PatchProxy.proxy(new Object[]{messageDigest}, this, changeQuickRedirect, false, 5059, new Class[]{MessageDigest.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17585);
            return;
        }
        // The class name and the toString output, which holds radius, shape, color and
        // strokeWidth, feed the digest.
        messageDigest.update(getClass().getName().getBytes(CHARSET));
        messageDigest.update(toString().getBytes(CHARSET));
        AppMethodBeat.o(17585);
    }

    @Override
    public boolean equals(Object o) {
        AppMethodBeat.i(17586);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{o}, this, changeQuickRedirect, false, 5060, new Class[]{Object.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            boolean booleanValue = ((Boolean) proxy.result).booleanValue();
            AppMethodBeat.o(17586);
            return booleanValue;
        }
        // Equality compares toString output, which holds radius, shape, color and strokeWidth.
        // Any object whose toString matches also counts as equal.
        boolean same = o != null && o.toString().equals(toString());
        AppMethodBeat.o(17586);
        return same;
    }

    @Override
    public int hashCode() {
        AppMethodBeat.i(17587);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5061, new Class[0], Integer.TYPE);
        if (proxy.isSupported) {
            int intValue = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(17587);
            return intValue;
        }
        // Hashing the same string that equals compares keeps equal instances at equal hash codes.
        int hashCode = toString().hashCode();
        AppMethodBeat.o(17587);
        return hashCode;
    }

    @Override
    public String toString() {
        AppMethodBeat.i(17588);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 5062, new Class[0], String.class);
        if (proxy.isSupported) {
            String patched = (String) proxy.result;
            AppMethodBeat.o(17588);
            return patched;
        }
        // radius prints as a float, so radius 8 shows as 8.0; color prints as a signed int, so
        // opaque colours (alpha 0xFF) come out negative.
        String description = "GlideStrokeTransformation{radius=" + this.radius + ", shape=" + this.shape.name() + ", color=" + this.color + ", strokeWidth=" + this.strokeWidth + "}";
        AppMethodBeat.o(17588);
        return description;
    }
}

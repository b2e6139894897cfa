/*
 * Crops a bitmap to its centred square and paints that square through a circular, anti-aliased
 * mask onto a square ARGB_8888 bitmap, as a Glide BitmapTransformation. transform hands the work
 * to cropCircle, which ignores the requested output width and height. equals, hashCode and
 * updateDiskCacheKey depend only on the class, so any two instances count as the same
 * transformation for caching. Every method except equals first offers the call to PatchProxy and
 * returns its result when it is supported. Every method except equals also pairs AppMethodBeat.i
 * with AppMethodBeat.o on each exit path.
 */
package com.galbelix.commonbase.imageloader.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.security.MessageDigest;

/**
 * package: com.galbelix.commonbase.imageloader.glide
 * desc:    自定义圆形处理转换
 */
public class CircleCrop extends BitmapTransformation {
    /**
     * Static and shared by every instance; each PatchProxy call below passes it to decide whether
     * the call is redirected.
     */
    public static ChangeQuickRedirect patchRedirect;
    @Override
    public Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        AppMethodBeat.i(17449);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bitmapPool, bitmap, new Integer(outWidth), new Integer(outHeight)}, this, patchRedirect, false, 4888, new Class[]{BitmapPool.class, Bitmap.class, Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            Bitmap patched = (Bitmap) result.result;
            AppMethodBeat.o(17449);
            return patched;
        }
        // The output size comes only from the source, so a 300x200 source yields a 200x200 circle
        // whatever outWidth and outHeight ask for.
        Bitmap bitmap1 = cropCircle(bitmapPool, bitmap);
        AppMethodBeat.o(17449);
        return bitmap1;
    }

    private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        AppMethodBeat.i(17450);
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{pool, source}, null, patchRedirect, true, 4889, new Class[]{BitmapPool.class, Bitmap.class}, Bitmap.class);
        if (patchResult.isSupported) {
            Bitmap bitmap = (Bitmap) patchResult.result;
            AppMethodBeat.o(17450);
            return bitmap;
        }

        // A null source yields null without touching the pool.
        if (source == null) {
            AppMethodBeat.o(17450);
            return null;
        }

        // Side of the largest centred square: for a 300x200 source, size is 200, x is (300 - 200)
        // / 2 = 50 and y is 0, so the middle 200 columns are kept.
        final int size = Math.min(source.getWidth(), source.getHeight());

        final int x = (source.getWidth() - size) / 2;
        final int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of the exact size when one is available and otherwise allocates
        // one, so the result is always size x size ARGB_8888.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP with a shader the same size as the canvas maps squared one-to-one onto result;
        // only pixels inside the circle of radius size / 2 centred at (r, r) are painted.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        AppMethodBeat.o(17450);
        return result;
    }


    @Override
    public boolean equals(Object o) {
        // Every CircleCrop equals every other, which matches the class-name hash and disk cache
        // key below.
        return o instanceof CircleCrop;
    }

    @Override
    public int hashCode() {
        AppMethodBeat.i(17451);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 4890, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            int intValue = (Integer) result.result;
            AppMethodBeat.o(17451);
            return intValue;
        }
        int hashCode = getClass().getName().hashCode();
        AppMethodBeat.o(17451);
        return hashCode;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        AppMethodBeat.i(17452);
        if (PatchProxy.proxy(new Object[]{messageDigest}, this, patchRedirect, false, 4891, new Class[]{MessageDigest.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17452);
            return;
        }
        // Only the class name is written into the key, so every instance produces the same key.
        messageDigest.update(getClass().getName().getBytes(CHARSET));
        AppMethodBeat.o(17452);
    }
}

/*
 * Glide bitmap transformation that blurs each loaded image with BitmapUtils.blur, using a radius
 * and sampling factor that default to 0.1 and 5 or come from the constructor.
 */
package com.galbelix.commonbase.util.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.BitmapUtils;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    public static ChangeQuickRedirect quickRedirect;

    /**
     * Both values go to BitmapUtils.blur as they are stored.
     */
    private float radius = 0.1f;
    private float sampling = 5;

    public BlurTransformation() {
    }

    public BlurTransformation(float radius, float sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        AppMethodBeat.i(18550);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{pool, toTransform, new Integer(outWidth), new Integer(outHeight)}, this, quickRedirect, false, 6078, new Class[]{BitmapPool.class, Bitmap.class, Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            Bitmap patched = (Bitmap) result.result;
            AppMethodBeat.o(18550);
            return patched;
        }
        // outWidth, outHeight and the pool are not passed on, so only radius and sampling shape
        // the blur.
        Bitmap blurred = BitmapUtils.blur(toTransform, radius, sampling);
        AppMethodBeat.o(18550);
        return blurred;
    }

    /**
     * Adds nothing to the digest, so the disk cache key does not change with radius or sampling.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}

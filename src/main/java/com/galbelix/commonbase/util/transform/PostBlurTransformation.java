/*
 * Blurs an image like its parent, then passes the blurred bitmap to BitmapFill.fillColor with a
 * stored int amount, so the fill is applied after the blur. It has its own patch redirect field,
 * quickRedirect2, while the parent's transform, reached through super, still checks the parent's
 * quickRedirect.
 */
package com.galbelix.commonbase.util.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.util.BitmapFill;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class PostBlurTransformation extends BlurTransformation {

    public static ChangeQuickRedirect quickRedirect2;

    private int amount;

    /**
     * Keeps the parent's default radius of 0.1 and sampling of 5.
     */
    public PostBlurTransformation(int amount) {
        this.amount = amount;
    }

    /**
     * sampling is taken as an int and widens to the parent's float field.
     */
    public PostBlurTransformation(int amount, float radius, int sampling) {
        super(radius, sampling);
        AppMethodBeat.i(18551);
        this.amount = amount;
        AppMethodBeat.o(18551);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        AppMethodBeat.i(18552);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{pool, toTransform, new Integer(outWidth), new Integer(outHeight)}, this, quickRedirect2, false, 6080, new Class[]{BitmapPool.class, Bitmap.class, Integer.TYPE, Integer.TYPE}, Bitmap.class);
        if (result.isSupported) {
            Bitmap patched = (Bitmap) result.result;
            AppMethodBeat.o(18552);
            return patched;
        }
        // super.transform runs first, including any patch on the parent, and fillColor receives
        // whatever it returns.
        Bitmap filled = BitmapFill.fillColor(super.transform(pool, toTransform, outWidth, outHeight), amount);
        AppMethodBeat.o(18552);
        return filled;
    }
}

/*
 * Fills an entire bitmap with one color in place and returns it, unless a patch installed through
 * changeQuickRedirect makes PatchProxy return its own result first.
 */
package com.galbelix.commonbase.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class BitmapFill {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static Bitmap fillColor(Bitmap bmp, int color) {
        AppMethodBeat.i(18344);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{bmp, new Integer(color)}, null, changeQuickRedirect,
                true, 5843, new Class[]{Bitmap.class, int.class}, Bitmap.class);
        if (proxyResult.isSupported) {
            Bitmap patched = (Bitmap) proxyResult.result;
            AppMethodBeat.o(18344);
            return patched;
        }
        // The Canvas draws straight into bmp, so the caller's bitmap is changed and the same
        // object comes back. bmp must be mutable. drawColor uses SRC_OVER, so a translucent color
        // blends with the old pixels.
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(color);
        AppMethodBeat.o(18344);
        return bmp;
    }
}

package com.xiaomi.bn.utils.coreutils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * JPEG compression and a box blur.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * JPEG bytes of at most maxSize bytes where the quality allows it (from 100 down in steps of
     * 10); null for a null bitmap or a failed encode.
     */
    public static byte[] compressToBytes(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            quality -= 10;
        } while (out.size() > maxSize && quality > 0);
        return out.toByteArray();
    }

    /**
     * Scales the bitmap down by sampling, then box-blurs it (a horizontal and a vertical pass)
     * with a radius of radius times the smaller side of the scaled bitmap, at least 1 pixel. The
     * result keeps the scaled size; for example a 1080x1920 source with sampling 5 and radius 0.1
     * gives a 216x384 bitmap blurred with a 22 pixel radius.
     */
    public static Bitmap blur(Bitmap source, float radius, float sampling) {
        if (source == null) {
            return null;
        }
        float scale = sampling > 1 ? sampling : 1;
        int w = Math.max(1, Math.round(source.getWidth() / scale));
        int h = Math.max(1, Math.round(source.getHeight() / scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int r = Math.max(1, Math.round(radius * Math.min(w, h)));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pixels, tmp, w, h, r, true);
        boxPass(tmp, pixels, w, h, r, false);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One running-sum pass along rows (horizontal) or columns, clamping at the edges. */
    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, Math.min(len - 1, Math.max(0, i)), w, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = (int) (a / div) << 24 | (int) (red / div) << 16
                        | (int) (g / div) << 8 | (int) (b / div);
                int add = in[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                int sub = in[index(line, Math.max(0, i - r), w, horizontal)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        return horizontal ? line * w + pos : pos * w + line;
    }
}

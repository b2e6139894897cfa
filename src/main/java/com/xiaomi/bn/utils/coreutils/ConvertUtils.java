package com.xiaomi.bn.utils.coreutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Conversions: dp to px (see {@link ScreenUtils}) and stream to string.
 */
public final class ConvertUtils {
    private ConvertUtils() {
    }

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }

    /** Reads the whole stream in the charset and closes it; null for a null stream or an error. */
    public static String inputStreamToString(InputStream in, String charsetName) {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}

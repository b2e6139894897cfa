package com.xiaomi.bn.utils.codec;

import android.util.Base64;

/**
 * Encodes upload bytes as one-line Base64 text (for form fields).
 */
public final class BytesEncoder {
    private static final BytesEncoder INSTANCE = new BytesEncoder();

    private BytesEncoder() {
    }

    public static BytesEncoder getInstance() {
        return INSTANCE;
    }

    public String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

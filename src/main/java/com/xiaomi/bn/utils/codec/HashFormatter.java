package com.xiaomi.bn.utils.codec;

import java.util.Locale;

/**
 * Normalises hash strings: trimmed lower-case hex, or the default for a null or blank hash.
 */
public final class HashFormatter {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashFormatter() {
    }

    public static String format(String hash, String defaultValue) {
        if (hash == null || hash.trim().isEmpty()) {
            return defaultValue;
        }
        return hash.trim().toLowerCase(Locale.US);
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}

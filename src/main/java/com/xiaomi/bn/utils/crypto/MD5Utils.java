package com.xiaomi.bn.utils.crypto;

/**
 * MD5 of a string under this name; see {@link com.xiaomi.bn.utils.codec.Md5Utils}.
 */
public final class MD5Utils {
    private MD5Utils() {
    }

    public static String md5Hash(String text) {
        return com.xiaomi.bn.utils.codec.Md5Utils.md5(text);
    }
}

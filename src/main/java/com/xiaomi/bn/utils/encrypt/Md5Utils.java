package com.xiaomi.bn.utils.encrypt;

/**
 * MD5 of a string under this package name; see {@link com.xiaomi.bn.utils.codec.Md5Utils}.
 */
public final class Md5Utils {
    private Md5Utils() {
    }

    public static String md5(String text) {
        return com.xiaomi.bn.utils.codec.Md5Utils.md5(text);
    }
}

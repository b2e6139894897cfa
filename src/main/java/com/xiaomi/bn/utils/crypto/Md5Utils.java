package com.xiaomi.bn.utils.crypto;

import java.io.File;

/**
 * MD5 helpers under this package name; see {@link com.xiaomi.bn.utils.codec.Md5Utils}.
 */
public final class Md5Utils {
    private Md5Utils() {
    }

    public static String getFileMd5(File file) {
        return com.xiaomi.bn.utils.codec.Md5Utils.getFileMd5(file);
    }

    public static String getStringMd5(String text) {
        return com.xiaomi.bn.utils.codec.Md5Utils.md5(text);
    }
}

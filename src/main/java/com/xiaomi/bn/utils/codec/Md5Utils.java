package com.xiaomi.bn.utils.codec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits.
 */
public final class Md5Utils {
    private Md5Utils() {
    }

    /** MD5 of the UTF-8 bytes of text; null for null text. */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest digest = newDigest();
        return HashFormatter.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** MD5 of the file's content; null when the file is missing or unreadable. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return HashFormatter.toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

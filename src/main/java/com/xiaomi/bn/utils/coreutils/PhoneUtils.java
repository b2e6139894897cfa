package com.xiaomi.bn.utils.coreutils;

/**
 * Phone number checks; see {@link RegexUtil#isMobile}.
 */
public final class PhoneUtils {
    private PhoneUtils() {
    }

    public static boolean isValidPhone(CharSequence phone) {
        return RegexUtil.isMobile(phone);
    }
}

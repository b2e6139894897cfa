package com.xiaomi.bn.utils.coreutils;

import java.util.regex.Pattern;

/**
 * Input checks by regular expression.
 */
public final class RegexUtil {
    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtil() {
    }

    public static boolean isMobile(CharSequence input) {
        return input != null && MOBILE.matcher(input).matches();
    }
}

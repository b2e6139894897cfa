package com.xiaomi.bn.utils.coreutils;

/**
 * Text toasts; see {@link ToastUtils}.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void show(CharSequence text) {
        ToastUtils.showText(text);
    }
}

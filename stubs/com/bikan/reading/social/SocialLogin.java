/*
 * Stand-in for the in-house social login/share SDK (com.bikan.reading.social), which can't be had.
 * There is no WeChat/QQ here: a WeChat login hands back a made-up auth token "stub-wechat-<n>"
 * (n counts up from 1 in this process), and every share reports success.
 * launch answers the listener at once: onResult with the token for WeChat (platform 3),
 * onFailure for any other platform.
 */
package com.bikan.reading.social;

import android.content.Context;

import com.bikan.reading.social.login.SocialLoginListener;
import com.bikan.reading.social.login.SocialLoginResult;

import java.util.concurrent.atomic.AtomicInteger;

public class SocialLogin {
    public static final int PLATFORM_WECHAT = 3;

    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static void launch(Context context, int platform, SocialLoginListener listener) {
        if (platform == PLATFORM_WECHAT) {
            listener.onResult(new SocialLoginResult("stub-wechat-" + COUNTER.incrementAndGet()));
        } else {
            listener.onFailure(new UnsupportedOperationException("login platform " + platform));
        }
    }
}

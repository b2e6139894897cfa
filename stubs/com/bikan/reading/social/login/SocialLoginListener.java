/*
 * Stand-in for the in-house social login/share SDK (com.bikan.reading.social), which can't be had.
 * There is no WeChat/QQ here: a WeChat login hands back a made-up auth token "stub-wechat-<n>"
 * (n counts up from 1 in this process), and every share reports success.
 * What the app passes to SocialLogin.launch.
 */
package com.bikan.reading.social.login;

public interface SocialLoginListener {
    void onResult(SocialLoginResult result);

    void onFailure(Exception e);

    void onCancel();
}

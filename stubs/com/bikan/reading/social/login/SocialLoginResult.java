/*
 * Stand-in for the in-house social login/share SDK (com.bikan.reading.social), which can't be had.
 * There is no WeChat/QQ here: a WeChat login hands back a made-up auth token "stub-wechat-<n>"
 * (n counts up from 1 in this process), and every share reports success.
 * The auth token the app exchanges with its server for a session.
 */
package com.bikan.reading.social.login;

public class SocialLoginResult {
    private final String token;

    public SocialLoginResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

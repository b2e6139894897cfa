/*
 * Stand-in for the in-house social login/share SDK (com.bikan.reading.social), which can't be had.
 * There is no WeChat/QQ here: a WeChat login hands back a made-up auth token "stub-wechat-<n>"
 * (n counts up from 1 in this process), and every share reports success.
 * What the app passes to SocialShareManager; it may be null.
 */
package com.bikan.reading.social.share;

public interface ShareCallback {
    void onShareSuccess();

    void onShareFailed(Exception e);

    void onShareCancel();
}

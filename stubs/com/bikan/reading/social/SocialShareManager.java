/*
 * Stand-in for the in-house social login/share SDK (com.bikan.reading.social), which can't be had.
 * There is no WeChat/QQ here: a WeChat login hands back a made-up auth token "stub-wechat-<n>"
 * (n counts up from 1 in this process), and every share reports success.
 * Each share call reports onShareSuccess to the callback, when there is one.
 */
package com.bikan.reading.social;

import android.content.Context;
import android.graphics.Bitmap;

import com.bikan.reading.social.share.ShareCallback;

public class SocialShareManager {

    public static void shareItem(Context context, int platform, String title, ShareCallback callback) {
        done(callback);
    }

    public static void shareItemDirect(Context context, int platform, String title, ShareCallback callback) {
        done(callback);
    }

    public static void shareWebPage(Context context, int platform, String title, String content, String url,
            Bitmap image, ShareCallback callback) {
        done(callback);
    }

    public static void shareWebPage(Context context, int platform, String title, String content, String url,
            String imageUrl, ShareCallback callback) {
        done(callback);
    }

    private static void done(ShareCallback callback) {
        if (callback != null) {
            callback.onShareSuccess();
        }
    }
}

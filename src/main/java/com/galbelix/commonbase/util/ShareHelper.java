/*
 * Starts social shares after checking that the target app is installed, showing a not-installed
 * toast when it is missing. shareItem and shareItemDirect pass a title to SocialShareManager once
 * isPlatformAvailable passes. The shareQq, shareWeChat and shareMoments entry points and their Ex
 * variants route to a per-platform checked method. That method tags the url through buildShareUrl,
 * then calls doShare, which picks the text, adjusts campaign links and chooses between a bundled
 * icon and an image string. Platform codes are plain ints: 1 and 4 need com.tencent.mobileqq, 2
 * and 3 need com.tencent.mm, 5 needs com.sina.weibo.
 */
package com.galbelix.commonbase.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.bikan.reading.social.SocialShareManager;
import com.bikan.reading.social.share.ShareCallback;
import com.google.gson.JsonObject;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.AppUrls;
import com.galbelix.commonbase.R;
import com.galbelix.commonbase.statistics.o2o.O2oTracker;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.AppUtils;
import com.xiaomi.bn.utils.coreutils.ToastUtils;

/**
 * 分享辅助
 */
public class ShareHelper {
    /**
     * Passed to every PatchProxy.proxy call in this class; this class never assigns it.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * 分享项目，分享之前会检查应用是否安装
     */
    public static void shareItem(int platform, String title, O2oTracker.EventParams eventParams, ShareCallback callback) {
        AppMethodBeat.i(18512);
        if (PatchProxy.proxy(new Object[]{new Integer(platform), title, eventParams, callback}, null, patchRedirect, true, 6035, new Class[]{Integer.TYPE, String.class, O2oTracker.EventParams.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18512);
            return;
        }
        Context context = AppContext.getContext();
        // When the package is missing, isPlatformAvailable has already shown the toast, so this
        // returns without invoking the callback.
        if (!isPlatformAvailable(context, platform)) {
            AppMethodBeat.o(18512);
            return;
        }
        SocialShareManager.shareItem(context, platform, title, callback);
        AppMethodBeat.o(18512);
    }

    /**
     * 分享项目，分享之前会检查应用是否安装
     */
    public static void shareItemDirect(int platform, String title, O2oTracker.EventParams eventParams, ShareCallback callback) {
        AppMethodBeat.i(18513);
        if (PatchProxy.proxy(new Object[]{new Integer(platform), title, eventParams, callback}, null, patchRedirect, true, 6036, new Class[]{Integer.TYPE, String.class, O2oTracker.EventParams.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18513);
            return;
        }
        Context context = AppContext.getContext();
        if (!isPlatformAvailable(context, platform)) {
            AppMethodBeat.o(18513);
            return;
        }
        // Same checks as shareItem; the only difference is the call to
        // SocialShareManager.shareItemDirect.
        SocialShareManager.shareItemDirect(context, platform, title, callback);
        AppMethodBeat.o(18513);
    }

    /**
     * Shares a web page with platform code 1 through shareQqChecked, which adds share=qq and
     * appChannel to the url.
     */
    public static void shareQq(String shareText, String shareContent, String url, String shareImage, String tag, JsonObject extension, ShareCallback callback) {
        AppMethodBeat.i(18514);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, tag, extension, callback}, null, patchRedirect, true, 6044, new Class[]{String.class, String.class, String.class, String.class, String.class, JsonObject.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18514);
            return;
        }
        shareQqChecked(shareText, shareContent, url, shareImage, callback);
        AppMethodBeat.o(18514);
    }

    /**
     * Shares with platform code 2 through shareWeChatChecked; the url gains share=wechat.
     */
    public static void shareWeChat(String shareText, String shareContent, String url, String shareImage, String tag, JsonObject extension, ShareCallback callback) {
        AppMethodBeat.i(18515);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, tag, extension, callback}, null, patchRedirect, true, 6045, new Class[]{String.class, String.class, String.class, String.class, String.class, JsonObject.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18515);
            return;
        }
        shareWeChatChecked(shareText, shareContent, url, shareImage, callback);
        AppMethodBeat.o(18515);
    }

    /**
     * Follows the same shareWeChatChecked path as shareWeChat.
     */
    public static void shareWeChatEx(String shareText, String shareContent, String url, String shareImage, String textCard, String docType, JsonObject extension, ShareCallback callback) {
        AppMethodBeat.i(18516);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, textCard, docType, extension, callback}, null, patchRedirect, true, 6046, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, JsonObject.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18516);
            return;
        }
        shareWeChatChecked(shareText, shareContent, url, shareImage, callback);
        AppMethodBeat.o(18516);
    }

    /**
     * Shares with platform code 3 through shareMomentsChecked; the url gains share=moment.
     */
    public static void shareMoments(String shareText, String shareContent, String url, String shareImage, String tag, JsonObject extension, ShareCallback callback) {
        AppMethodBeat.i(18517);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, tag, extension, callback}, null, patchRedirect, true, 6047, new Class[]{String.class, String.class, String.class, String.class, String.class, JsonObject.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18517);
            return;
        }
        shareMomentsChecked(shareText, shareContent, url, shareImage, callback);
        AppMethodBeat.o(18517);
    }

    /**
     * Follows the same shareMomentsChecked path as shareMoments.
     */
    public static void shareMomentsEx(String shareText, String shareContent, String url, String shareImage, String textCard, String docType, JsonObject extension, ShareCallback callback) {
        AppMethodBeat.i(18518);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, textCard, docType, extension, callback}, null, patchRedirect, true, 6048, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, JsonObject.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18518);
            return;
        }
        shareMomentsChecked(shareText, shareContent, url, shareImage, callback);
        AppMethodBeat.o(18518);
    }

    /**
     * Checks the install itself instead of using isPlatformAvailable; when com.tencent.mobileqq is
     * missing only the toast is shown and the callback is not invoked here.
     */
    private static void shareQqChecked(String shareText, String shareContent, String url, String shareImage, ShareCallback callback) {
        AppMethodBeat.i(18519);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, callback}, null, patchRedirect, true, 6049, new Class[]{String.class, String.class, String.class, String.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18519);
            return;
        }
        Context context = AppContext.getContext();
        if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
            // buildShareUrl runs first, and either of its branches leaves a query on a non-empty
            // url, so a "&source=island" added in doShare lands after that query, e.g.
            // ".../a?share=qq&appChannel=C&source=island".
            doShare(context, 1, shareText, shareContent, buildShareUrl(url, "share", "qq"), shareImage, callback);
        } else {
            ToastUtils.show(String.format(context.getResources().getString(R.string.not_install_app), "QQ", "QQ"));
        }
        AppMethodBeat.o(18519);
    }

    /**
     * Platform codes 2 and 3 both require com.tencent.mm; this method and shareMomentsChecked
     * differ only in the code passed to doShare and the share value, wechat or moment.
     */
    private static void shareWeChatChecked(String shareText, String shareContent, String url, String shareImage, ShareCallback callback) {
        AppMethodBeat.i(18520);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, callback}, null, patchRedirect, true, 6050, new Class[]{String.class, String.class, String.class, String.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18520);
            return;
        }
        Context context = AppContext.getContext();
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            doShare(context, 2, shareText, shareContent, buildShareUrl(url, "share", "wechat"), shareImage, callback);
        } else {
            ToastUtils.show(String.format(context.getResources().getString(R.string.not_install_app), "微信", "微信"));
        }
        AppMethodBeat.o(18520);
    }

    private static void shareMomentsChecked(String shareText, String shareContent, String url, String shareImage, ShareCallback callback) {
        AppMethodBeat.i(18521);
        if (PatchProxy.proxy(new Object[]{shareText, shareContent, url, shareImage, callback}, null, patchRedirect, true, 6051, new Class[]{String.class, String.class, String.class, String.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18521);
            return;
        }
        Context context = AppContext.getContext();
        if (AppUtils.isAppInstalled("com.tencent.mm")) {
            doShare(context, 3, shareText, shareContent, buildShareUrl(url, "share", "moment"), shareImage, callback);
        } else {
            ToastUtils.show(String.format(context.getResources().getString(R.string.not_install_app), "微信", "微信"));
        }
        AppMethodBeat.o(18521);
    }

    /**
     * Builds the share card and hands it to one of two SocialShareManager.shareWebPage overloads,
     * one taking a decoded Bitmap and one taking the image string.
     */
    private static void doShare(Context context, int platform, String shareText, String shareContent, String url, String shareImage, ShareCallback callback) {
        AppMethodBeat.i(18522);
        if (PatchProxy.proxy(new Object[]{context, new Integer(platform), shareText, shareContent, url, shareImage, callback}, null, patchRedirect, true, 6052, new Class[]{Context.class, Integer.TYPE, String.class, String.class, String.class, String.class, ShareCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18522);
            return;
        }
        String content;
        if (TextUtils.isEmpty(shareContent)) {
            // An empty or null shareContent is replaced by the share_text resource formatted with
            // shareText.
            content = String.format(context.getResources().getString(R.string.share_text), shareText);
        } else {
            content = shareContent;
        }

        // 活动页链接追加 source 参数
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // The host must equal "campaign.example" exactly; a subdomain such as
            // a.campaign.example is not matched.
            if (uri != null && "campaign.example".equals(uri.getHost())) {
                url = url + "&source=island";
            }
        }
        if (TextUtils.isEmpty(shareImage)) {
            // With no image string, the launcher icon is decoded from resources on each such share
            // and sent as a Bitmap.
            SocialShareManager.shareWebPage(context, platform, shareText, content, url, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher), callback);
        } else {
            SocialShareManager.shareWebPage(context, platform, shareText, content, url, shareImage, callback);
        }
        AppMethodBeat.o(18522);
    }

    /**
     * Adds shareType=platform and appChannel to the url; an empty or null url yields the empty
     * string, which doShare then leaves untouched.
     */
    private static String buildShareUrl(String url, String shareType, String platform) {
        AppMethodBeat.i(18523);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{url, shareType, platform}, null, patchRedirect, true, 6053, new Class[]{String.class, String.class, String.class}, String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18523);
            return patched;
        }
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(18523);
            return "";
        }

        // Both branches take the channel from AppEnvUtil.getChannel, so in debug mode every link
        // carries appChannel=dev.
        Uri uri = Uri.parse(url);
        String shareUrl;
        // The host match is a substring test, so any host containing AppUrls.host qualifies. On
        // this path the parameters are concatenated, starting with '?' when the url holds no '?'
        // and '&' otherwise, and the channel goes in unencoded; other urls go through Uri.Builder, which
        // encodes values and picks '?' or '&'.
        if (uri.getHost() != null && uri.getHost().contains(AppUrls.host) && !url.contains("mobile-v2")) {
            // For a url whose host contains AppUrls.host, ".../x?id=1" becomes
            // ".../x?id=1&share=qq&appChannel=C"; a url containing mobile-v2 goes to the builder
            // branch even on a matching host.
            shareUrl = url + (url.contains("?") ? "&" : "?") + shareType + "=" + platform + "&appChannel=" + AppEnvUtil.getChannel();
        } else {
            // For example, ".../x" becomes ".../x?share=qq&appChannel=C".
            shareUrl = uri.buildUpon().appendQueryParameter(shareType, platform).appendQueryParameter("appChannel", AppEnvUtil.getChannel()).build().toString();
        }
        AppMethodBeat.o(18523);
        return shareUrl;
    }

    /**
     * Maps a platform code to the package it needs, shows the not-installed toast when that
     * package is absent, and returns whether sharing may go ahead.
     */
    private static boolean isPlatformAvailable(Context context, int platform) {
        AppMethodBeat.i(18524);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context, new Integer(platform)}, null, patchRedirect, true, 6054, new Class[]{Context.class, Integer.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean patched = (Boolean) proxyResult.result;
            AppMethodBeat.o(18524);
            return patched;
        }
        boolean result = false;
        // Codes outside 1 to 5 match no case and return false without a toast.
        switch (platform) {
            case 1:
            case 4: {
                if (AppUtils.isAppInstalled("com.tencent.mobileqq")) {
                    result = true;
                } else {
                    ToastUtils.show(String.format(context.getResources().getString(R.string.not_install_app), "QQ", "QQ"));
                }
                break;
            }
            case 2:
            case 3: {
                if (AppUtils.isAppInstalled("com.tencent.mm")) {
                    result = true;
                } else {
                    ToastUtils.show(String.format(context.getResources().getString(R.string.not_install_app), "微信", "微信"));
                }
                break;
            }
            case 5:
                if (AppUtils.isAppInstalled("com.sina.weibo")) {
                    result = true;
                } else {
                    ToastUtils.show(String.format(context.getResources().getString(R.string.not_install_app), "微博", "微博"));
                }
        }
        AppMethodBeat.o(18524);
        return result;
    }

    /**
     * 根据分享平台创建分享的数据打点
     */
    public static O2oTracker.EventParams createShareInfo(int platform, String title) {
        AppMethodBeat.i(18525);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(platform), title}, null, patchRedirect, true, 6056, new Class[]{Integer.TYPE, String.class}, O2oTracker.EventParams.class);
        if (proxyResult.isSupported) {
            O2oTracker.EventParams patched = (O2oTracker.EventParams) proxyResult.result;
            AppMethodBeat.o(18525);
            return patched;
        }
        // Category is 分享 and name is the title; only codes 1, 2 and 3 set an action, so 4 or 5
        // leave it unset.
        O2oTracker.EventParams eventInfo = new O2oTracker.EventParams();
        eventInfo.setCategory("分享");
        eventInfo.setName(title);
        if (platform == 1) {
            eventInfo.setAction("QQ");
        } else if (platform == 2) {
            eventInfo.setAction("微信");
        } else if (platform == 3) {
            eventInfo.setAction("朋友圈");
        }

        AppMethodBeat.o(18525);
        return eventInfo;
    }
}

/*
 * Static helpers that build or reuse a container's banner, colour it and hand it straight to
 * display. They use the short duration, so the banner times out after SHORT_DELAY milliseconds.
 */
package com.galbelix.feedlist.toptoast;

import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 顶部通知：创建并显示
 */

public class TopToastFactory {
    public static ChangeQuickRedirect quickRedirect;
    /**
     * 结束展示
     */
    public static final int TOAST_TIMEOUT = 0;
    /**
     * 显示
     */
    public static final int TOAST_SHOW = 1;
    /**
     * 更新展示
     */
    public static final int TOAST_UPDATE = 2;

    /**
     * 短时长
     */
    static final int DURATION_SHORT = 0;

    /**
     * 短时间的time delay
     */
    public static final int SHORT_DELAY = 1500;
    /**
     * 长时间的time delay
     */
    public static final int LONG_DELAY = 2750;

    /**
     * Uses a fixed pair of ARGB colours for the text and background and passes them unchanged to
     * makeColoredToast.
     */
    public static synchronized TopToast makeToast(ViewGroup viewGroup, String content) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewGroup, content}, null, quickRedirect, true, 7987, new Class[]{ViewGroup.class, String.class}, TopToast.class);
        if (proxyResult.isSupported) {
            return (TopToast) proxyResult.result;
        }
        return makeColoredToast(viewGroup, content, 0xFFF64D51, 0xFFFEEDED);
    }

    public static synchronized TopToast makeColoredToast(ViewGroup viewGroup, String content, @ColorInt int textColor, @ColorInt int background) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewGroup, content, new Integer(textColor), new Integer(background)}, null, quickRedirect, true, 7988, new Class[]{ViewGroup.class, String.class, Integer.TYPE, Integer.TYPE}, TopToast.class);
        if (proxyResult.isSupported) {
            return (TopToast) proxyResult.result;
        }
        // DURATION_SHORT is 0. The manager's delay rule turns that into SHORT_DELAY (1500 ms), not
        // a zero-length timeout.
        TopToast toast = TopToast.makeText(viewGroup, content, DURATION_SHORT);
        toast.setBackgroundColor(background);
        toast.setTextColor(textColor);
        // The show is only posted here, so the banner is returned before it appears.
        toast.display();
        return toast;
    }
}

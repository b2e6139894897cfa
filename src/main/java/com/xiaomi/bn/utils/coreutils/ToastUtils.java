/*
 * Shows short text toasts on the main thread and reuses a single Toast. Every show method, whether
 * given text or a string resource id, routes into showTextWithDuration, which hands off to the
 * lazily created InstanceHolder.INSTANCE. postToast then posts to the main-looper handler, where
 * the first call creates the Toast and later calls update its text, duration and text gravity and
 * show it again. Defaults are LENGTH_SHORT and Gravity.CENTER.
 */
package com.xiaomi.bn.utils.coreutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.xiaomi.bn.aop.AopAutoTrackHelper;

public class ToastUtils {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Created on first display and kept for the life of the instance; it is read and written only
     * inside runnables on the main looper.
     */
    private Toast toast = null;

    public static void showRes(int id) {
        if (PatchProxy.proxy(new Object[] {id},
                             null, changeQuickRedirect,
                             true, 9334,
                             new Class[] {int.class},
                             void.class).isSupported) {
            return;
        }
        showResWithGravity(id, Gravity.CENTER);
    }

    public static void showResWithGravity(int id, int gravity) {
        if (PatchProxy.proxy(new Object[] {id, gravity},
                             null, changeQuickRedirect,
                             true, 9335,
                             new Class[] {int.class, int.class},
                             void.class).isSupported) {
            return;
        }
        showResWithDuration(id, Toast.LENGTH_SHORT, gravity);
    }

    public static void showResWithDuration(int id, int duration, int gravity) {
        if (PatchProxy.proxy(new Object[] {id, duration, gravity},
                             null, changeQuickRedirect,
                             true, 9336,
                             new Class[] {int.class, int.class, int.class},
                             void.class).isSupported) {
            return;
        }
        // Without an application context the id cannot be resolved, and the call is dropped. An
        // unknown id makes getString throw Resources.NotFoundException.
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        showTextWithDuration(context.getString(id), duration, gravity);
    }

    public static void showText(CharSequence text) {
        if (PatchProxy.proxy(new Object[] {text},
                             null, changeQuickRedirect,
                             true, 9337,
                             new Class[] {CharSequence.class},
                             void.class).isSupported) {
            return;
        }
        showTextWithDuration(text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * The show and showShort overloads are aliases: text goes to showText and ids go to showRes,
     * so all of them use LENGTH_SHORT and Gravity.CENTER.
     */
    public static void show(CharSequence text) {
        showText(text);
    }

    public static void show(int id) {
        showRes(id);
    }

    public static void showShort(CharSequence text) {
        showText(text);
    }

    public static void showShort(int id) {
        showRes(id);
    }

    public static void showTextWithDuration(CharSequence text, int duration, int gravity) {
        if (PatchProxy.proxy(new Object[] {text, duration, gravity},
                             null, changeQuickRedirect,
                             true, 9339,
                             new Class[] {CharSequence.class, int.class, int.class},
                             void.class).isSupported) {
            return;
        }
        // All state lives in the holder's single ToastUtils, so every static call shares one
        // Toast.
        InstanceHolder.INSTANCE.postToast(text, duration, gravity);
    }

    private void postToast(CharSequence text, int duration, int gravity) {
        if (PatchProxy.proxy(new Object[] {text, duration, gravity},
                             this, changeQuickRedirect,
                             false, 9340,
                             new Class[] {CharSequence.class, int.class, int.class},
                             void.class).isSupported) {
            return;
        }
        // Null text is dropped before anything is posted.
        if (text == null) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[] {},
                                     this, changeQuickRedirect,
                                     false, 9342,
                                     new Class[] {},
                                     void.class).isSupported) {
                    return;
                }
                Context context = AppContext.getContext();
                if (context == null) {
                    return;
                }
                // Gravity is applied on every show. A reused toast updates its text, duration
                // and gravity.
                if (toast == null) {
                    // makeText supplies the platform's text layout, which applyGravity then
                    // searches for its TextView.
                    toast = Toast.makeText(context, text, duration);
                    applyGravity(toast, gravity);
                    AopAutoTrackHelper.show(toast);
                    toast.show();
                } else {
                    toast.setText(text);
                    toast.setDuration(duration);
                    applyGravity(toast, gravity);
                    AopAutoTrackHelper.show(toast);
                    toast.show();
                }
            }
        });
    }

    private void applyGravity(Toast toast, int gravity) {
        if (PatchProxy.proxy(new Object[] {toast, gravity},
                             this, changeQuickRedirect,
                             false, 9341,
                             new Class[] {Toast.class, int.class},
                             void.class).isSupported) {
            return;
        }
        // -1 means the layout's own gravity is kept.
        if (toast == null || gravity == -1) {
            return;
        }
        View view = toast.getView();
        // A null view also fails this check, and the toast is left as it is.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        // Only the first TextView child gets the gravity, and it aligns the text within that view,
        // not the toast on screen.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setGravity(gravity);
                break;
            }
        }
    }

    /**
     * Bound to the main looper, so postToast can be called from any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The JVM initializes this holder on first access, so INSTANCE is created once, when the first
     * toast is requested.
     */
    public static class InstanceHolder {
        public static final ToastUtils INSTANCE = new ToastUtils();
    }

}

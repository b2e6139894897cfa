/*
 * Shows an arbitrary View as a Toast on the main thread and keeps at most one such toast current.
 * showView posts a task to mainHandler that cancels the previous toast, builds the new one, tints
 * its background from the static settings and records it in toastRef and shownToast. Durations
 * other than the two Toast length constants are treated as milliseconds, and cancelDelayed cancels
 * the toast after that time unless a newer one has replaced it.
 */
package com.xiaomi.bn.utils.coreutils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.xiaomi.bn.aop.AopAutoTrackHelper;

import java.lang.ref.WeakReference;

public final class CustomToast {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * showView and the delayed cancel both run on this main-looper handler, so they write toastRef
     * and shownToast from one thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int gravity = -1;
    private static int xOffset = -1;
    private static int yOffset = -1;
    // -0x1000001 marks an unset color
    private static int backgroundColor = -0x1000001;
    /**
     * Read by applyBackground; -1 means no resource, and a resource id takes precedence over
     * backgroundColor.
     */
    private static int backgroundResId = -1;

    private static int textColor = -0x1000001;
    private static int textSize = -1;

    /**
     * Paired with shownToast, which keeps the shown toast reachable until it is cancelled or replaced.
     */
    private static WeakReference<Toast> toastRef = null;
    private static Toast shownToast = null;

    public static void cancel() {
        if (PatchProxy.proxy(new Object[] {},
                             null, changeQuickRedirect,
                             true, 9358,
                             new Class[] {},
                             void.class).isSupported) {
            return;
        }
        // Nothing has been shown yet, or the last toast was already cancelled.
        if (toastRef == null) {
            return;
        }
        Toast toast = toastRef.get();
        if (toast != null) {
            toast.cancel();
            toastRef = null;
            shownToast = null;
        }
    }

    public static void showView(final View view, final int duration,
                                final int gravity, final int xOffset, final int yOffset) {
        if (PatchProxy.proxy(new Object[] {view, duration, gravity, xOffset, yOffset},
                             null, changeQuickRedirect,
                             true, 9359,
                             new Class[] {View.class, int.class, int.class, int.class, int.class},
                             void.class).isSupported) {
            return;
        }
        // Posting lets callers on any thread use this method, because the Toast is created and
        // shown on the main looper.
        mainHandler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[] {},
                                     this, changeQuickRedirect,
                                     false, 9370,
                                     new Class[] {},
                                     void.class).isSupported) {
                    return;
                }
                // The old toast is cancelled before toastRef is replaced; otherwise it would stay
                // on screen with no way to reach it through these fields.
                cancel();
                Toast toast = new Toast(AppContext.getContext());
                toastRef = new WeakReference<>(toast);
                shownToast = toast;
                toast.setView(view);
                toast.setDuration(duration);
                // The parameters shadow the static fields of the same names. -1 keeps the
                // platform's default placement, and any other gravity is applied with the given
                // offsets.
                if (gravity != -1) {
                    toast.setGravity(gravity, xOffset, yOffset);
                }
                applyBackground(toast);
                AopAutoTrackHelper.show(toast);
                toast.show();
                cancelDelayed(duration);
            }
        });
    }

    private static void cancelDelayed(int duration) {
        if (PatchProxy.proxy(new Object[] {duration},
                             null, changeQuickRedirect,
                             true, 9366,
                             new Class[] {int.class},
                             void.class).isSupported) {
            return;
        }
        // LENGTH_SHORT and LENGTH_LONG are left to the platform's own timing. Any other value is a
        // delay in milliseconds: for example, 3000 cancels this toast about three seconds after it
        // is shown.
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            return;
        }
        // Snapshot of the toast just shown; comparing it with toastRef later tells whether a newer
        // toast has replaced it.
        final WeakReference<Toast> ref = toastRef;
        mainHandler.postDelayed(
            new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[] {},
                                         this, changeQuickRedirect,
                                         false, 9373,
                                         new Class[] {},
                                         void.class).isSupported) {
                        return;
                    }
                    // If showView ran again in the meantime, toastRef is a new reference and this
                    // timer leaves the newer toast alone. After cancel() it is null, and the check
                    // also fails.
                    if (ref == toastRef) {
                        cancel();
                    }
                }
            },
            duration);
    }

    private static void applyBackground(Toast toast) {
        if (PatchProxy.proxy(new Object[] {toast},
                             null, changeQuickRedirect,
                             true, 9367,
                             new Class[] {Toast.class},
                             void.class).isSupported) {
            return;
        }
        View view = toast.getView();
        // A background resource replaces the view's background. A color instead tints the existing
        // background with SRC_IN, which keeps its shape and alpha, or sets a plain ColorDrawable
        // when there is none.
        if (backgroundResId != -1) {
            view.setBackgroundResource(backgroundResId);
        } else if (backgroundColor != -0x1000001) {
            final Drawable background = view.getBackground();
            if (background != null) {
                background.setColorFilter(new PorterDuffColorFilter(backgroundColor,
                                                                    PorterDuff.Mode.SRC_IN));
            } else {
                ViewCompat.setBackground(view, new ColorDrawable(backgroundColor));
            }
        }
    }

}

/*
 * Shows an image whose drawable is a frame animation, and runs that animation only while the view
 * is attached and visible. Attaching, or a change to VISIBLE, starts it. Detaching, or any other
 * visibility, stops it. Both paths go through the public start and stop methods, which callers may
 * also use directly.
 */
package com.galbelix.feedlist.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LoadingView extends AppCompatImageView {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Both shorter constructors chain to the three-argument one, with null attributes and a
     * default style of 0.
     */
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void onAttachedToWindow() {
        AppMethodBeat.i(20071);
        // If PatchProxy reports that a patch handled the call, the super call and the animation
        // start are both skipped; only the trace exit runs.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7991, new Class[0],
                void.class).isSupported) {
            AppMethodBeat.o(20071);
            return;
        }
        super.onAttachedToWindow();
        startAnimation();
        AppMethodBeat.o(20071);
    }

    @Override public void onDetachedFromWindow() {
        AppMethodBeat.i(20072);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7992, new Class[0],
                void.class).isSupported) {
            AppMethodBeat.o(20072);
            return;
        }
        super.onDetachedFromWindow();
        stopAnimation();
        AppMethodBeat.o(20072);
    }

    /**
     * Called when this view or one of its ancestors changes visibility; the value belongs to
     * changedView, so hiding a parent also stops the frames.
     */
    @Override public void onVisibilityChanged(View changedView, int visibility) {
        AppMethodBeat.i(20073);
        if (PatchProxy.proxy(new Object[]{changedView, new Integer(visibility)}, this, changeQuickRedirect, false,
                7993, new Class[]{View.class, int.class}, void.class).isSupported) {
            AppMethodBeat.o(20073);
            return;
        }
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE both stop the animation; only VISIBLE restarts it.
        if (visibility != VISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
        AppMethodBeat.o(20073);
    }

    public void startAnimation() {
        AppMethodBeat.i(20074);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7994, new Class[0],
                void.class).isSupported) {
            AppMethodBeat.o(20074);
            return;
        }
        // The drawable must be an AnimationDrawable or null. Null, as before any image is set,
        // makes this a no-op; any other drawable type fails the cast.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) getDrawable();
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
        AppMethodBeat.o(20074);
    }

    public void stopAnimation() {
        AppMethodBeat.i(20075);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7995, new Class[0],
                void.class).isSupported) {
            AppMethodBeat.o(20075);
            return;
        }
        // Same cast and null rules as startAnimation.
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) getDrawable();
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        AppMethodBeat.o(20075);
    }
}

/*
 * A full-width banner of fixed height that pops into the top of a given container and later slides
 * up out of it and detaches itself. It grows from 70% width back to full with an overshoot, and
 * leaves by moving up by its own height. A state field links the calls: show and updateView set it
 * to pending, the end of the pop-in sets it to shown, and hide either slides the banner out or,
 * while the pop-in is still running or waiting for layout, marks it cancelled so that the end of
 * the pop-in hides it. Timing is not kept here: display and cancel pass the view to the
 * TopToastManager singleton, which posts the show, update and timeout.
 */
package com.galbelix.feedlist.toptoast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.feedlist.materialrefresh.MaterialRefreshLayout;
import com.xiaomi.bn.utils.digest.Md5Utils;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;
import com.xiaomi.bn.utils.logger.Logger;

/**
 * 顶部通知
 */
public class TopToast extends AppCompatTextView {
    /**
     * Robust patch hook shared by every guarded method below: when PatchProxy reports a call as
     * supported, patched code has handled it and the original body returns at once.
     */
    public static ChangeQuickRedirect quickRedirect;
    private static final String TAG = "TopToast";
    /**
     * 顶部通知高度
     */
    public static final int toastHeight = ScreenUtils.dp2px(35.0F);
    /**
     * {@link #state}
     */
    private static final int STATE_PENGIN = 1;
    /**
     * States rise in the usual flow, and hide relies on that order: only STATE_PENGIN is below
     * STATE_SHOWN, so only a banner still pending is marked cancelled instead of being slid out.
     */
    private static final int STATE_SHOWN = 2;
    private static final int STATE_DISMISS = 3;
    private static final int STATE_CANCEL = 4;
    private static final int STATE_ANIMATE_OUT = 5;
    private static final int STATE_DISMISSED = 6;
    /**
     * 布局完成后要执行的动画
     */
    private static final int ANIMATE_IN = 947;
    /**
     * runWhenLaidOut tests only for ANIMATE_OUT, so any other action value, ANIMATE_IN included,
     * leads to the pop-in.
     */
    private static final int ANIMATE_OUT = 948;
    /**
     * Parent the banner is added to. Only the ViewGroup constructor sets it, and show, the
     * slide-out listeners and dismissView all use it; its child 0 is treated as the content view
     * that is shifted or padded.
     */
    private ViewGroup container;
    private int duration;
    private LinearInterpolator linearInterpolator = new LinearInterpolator();
    private OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    /**
     * Kept so that a new pop-in can cancel whichever animation is still running before it starts
     * its own.
     */
    private ViewPropertyAnimatorCompat showAnimator;
    private ViewPropertyAnimatorCompat hideAnimator;
    /**
     * 更新后的状态
     */
    private int state;

    /**
     * Leaves container null, so a banner built this way cannot be shown; makeText always uses the
     * ViewGroup constructor.
     */
    public TopToast(Context context) {
        super(context);
    }

    public TopToast(ViewGroup viewGroup) {
        this(viewGroup.getContext());
        this.container = viewGroup;

        // Full parent width and toastHeight tall, which is 35 dp converted to pixels.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toastHeight);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
    }

    /**
     * Returns this for chaining; only display reads the stored value, which it hands to the
     * manager as the timeout length.
     */
    public TopToast setDuration2(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 显示顶部通知
     */
    public final void show() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7955, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "showView: " + getParent());
        // Pending state means a hide that arrives before the pop-in ends is deferred, not played
        // on a banner that has not appeared yet.
        state = STATE_PENGIN;
        // The view is added only once, and a reused banner that is still attached just animates
        // again. addView appends, so the container's child 0 stays the content view.
        if (getParent() == null) {
            container.addView(this);
        }

        // A freshly added view has no size yet, so the pop-in waits for the first layout pass
        // instead of running before measurement.
        if (ViewCompat.isLaidOut(this)) {
            animateIn();
        } else {
            runWhenLaidOut(ANIMATE_IN);
        }
    }

    /**
     * 更新
     */
    public final void updateView() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7956, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "updateView: " + ViewCompat.isLaidOut(this));
        // Unlike show, this neither attaches the view nor waits for layout; it expects an attached
        // banner and replays the pop-in at once.
        state = STATE_PENGIN;
        animateIn();
    }

    /**
     * 隐藏
     *
     * @param reason 原因
     */
    public final void hide(int reason) {
        if (PatchProxy.proxy(new Object[]{reason}, this, quickRedirect, false, 7957, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "hideView: " + reason + "    " + state + "    " + ViewCompat.isLaidOut(this));
        // Example: a hide during the pop-in finds state 1 (pending), sets 4 (cancelled) and
        // returns. The show listener later sees 4 and calls hide again, which now takes the else
        // branch because 4 is not below 2. The reason is only logged.
        if (state < STATE_SHOWN) {
            state = STATE_CANCEL;
        } else {
            state = STATE_DISMISS;
            animateOut();
        }
    }


    //region 进场动画
    private void animateIn() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7958, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Both are cancelled first so that a running slide-out or an earlier pop-in cannot fight
        // the new one. A cancelled slide-out runs its cancel handler, which resets the offset and
        // pads the content.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        Logger.d(TAG, "animateViewIn: ");

        // Clears any slide-out offset and starts at 70% width, so the scale back to 1 overshoots
        // slightly before it settles.
        setTranslationY(0);
        setScaleX(.7f);
        buildShowAnimator();
        showAnimator.start();
    }

    private void animateOut() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7959, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "animateViewOut: ");
        state = STATE_ANIMATE_OUT;
        buildHideAnimator();

        hideAnimator.start();
    }
    //endregion

    //region 构建动画 动画结束后的状态更新
    private void buildShowAnimator() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7960, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Scales the width to full over 250 ms. The end listener is the only place state becomes
        // shown.
        showAnimator = ViewCompat.animate(this)
                .scaleX(1f)
                .setInterpolator(overshootInterpolator)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        if (PatchProxy.proxy(new Object[]{view}, this, quickRedirect, false, 7968, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        super.onAnimationEnd(view);
                        //显示动画结束前已被要求隐藏，此时补上隐藏
                        if (state == STATE_CANCEL) {
                            // State is cancelled (4) here, which is not below shown, so this call
                            // runs animateOut.
                            hide(TopToastManager.REASON_DEFERRED);
                            return;
                        }
                        state = STATE_SHOWN;
                    }
                })
                .setDuration(250);
    }

    private void buildHideAnimator() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7961, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Moves the banner up by its current height at constant speed over 250 ms. A banner that
        // was never laid out has height 0 and so does not move.
        hideAnimator = ViewCompat.animate(this)
                .translationY(-getHeight())
                .setInterpolator(linearInterpolator)
                .setDuration(250)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    boolean cancelled;

                    @Override
                    public void onAnimationStart(View view) {
                        if (PatchProxy.proxy(new Object[]{view}, this, quickRedirect, false, 7969, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        super.onAnimationStart(view);
                        // When the content under the banner is a MaterialRefreshLayout with a
                        // child view, that child's vertical offset is cleared as the banner starts
                        // to leave.
                        if (container.getChildAt(0) instanceof MaterialRefreshLayout && ((MaterialRefreshLayout) container.getChildAt(0)).getChildView() != null) {
                            ((MaterialRefreshLayout) container.getChildAt(0)).getChildView().setTranslationY(0);
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        if (PatchProxy.proxy(new Object[]{view}, this, quickRedirect, false, 7970, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        super.onAnimationCancel(view);
                        cancelled = true;
                        //标记取消后，onAnimationEnd不会调用dismissView()
                        setTranslationY(0);
                        // An interrupted slide-out leaves the banner in place and pushes the
                        // content down by the banner's height, so the content stays clear of it
                        // while a new pop-in plays.
                        container.getChildAt(0).setPadding(0, getHeight(), 0, 0);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (PatchProxy.proxy(new Object[]{view}, this, quickRedirect, false, 7971, new Class[]{View.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        Logger.d(TAG, "onAnimationEnd: " + cancelled);
                        //由于动画被取消而被跳过
                        if (!cancelled) {
                            // Only a slide-out that was not cancelled detaches the view.
                            dismissView();
                        }
                    }
                });
    }
    //endregion

    //region 加入观察者 还原状态
    private void runWhenLaidOut(int action) {
        if (PatchProxy.proxy(new Object[]{action}, this, quickRedirect, false, 7962, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Logger.d(TAG, "animateViewDefer: ");
        //监听view位置改变
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                if (PatchProxy.proxy(new Object[]{view, new Integer(l), new Integer(t), new Integer(r), new Integer(b), new Integer(oldl), new Integer(oldt), new Integer(oldr), new Integer(oldb)}, this, quickRedirect, false, 7972, new Class[]{View.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Logger.d(TAG, "onLayoutChange: ");
                // Removed on the first call, so the deferred action runs once rather than on every
                // later layout change.
                removeOnLayoutChangeListener(this);
                if (action == ANIMATE_OUT) {
                    animateOut();
                } else {
                    animateIn();
                }
            }
        });
    }

    private void dismissView() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7963, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Set before the parent check, so even a banner that is already detached ends up
        // dismissed.
        state = STATE_DISMISSED;
        final ViewParent viewParent = getParent();
        Logger.d(TAG, "dismissView: " + viewParent);
        if (viewParent instanceof ViewGroup) {
            setTranslationY(0);
            // Clears any top padding that a cancelled slide-out added to the content.
            container.getChildAt(0).setPadding(0, 0, 0, 0);
            ((ViewGroup) viewParent).removeView(this);
        }
    }
    //endregion


    public static TopToast makeText(ViewGroup viewGroup, CharSequence content, int duration) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{viewGroup, content, new Integer(duration)}, null, quickRedirect, true, 7965, new Class[]{ViewGroup.class, CharSequence.class, Integer.TYPE}, TopToast.class);
        if (proxyResult.isSupported) {
            return (TopToast) proxyResult.result;
        }
        // The tag comes from the container's hash, so each container reuses the one banner that
        // findViewWithTag finds. The same tag is also the manager's record key.
        String tag = Md5Utils.md5(String.valueOf(viewGroup.hashCode()));
        TopToast topToast = (TopToast) viewGroup.findViewWithTag(tag);
        if (topToast == null) {
            topToast = new TopToast(viewGroup);
            topToast.setTag(tag);
        }
        // Text and duration are overwritten on every call, so a reused banner shows the latest
        // request.
        topToast.setDuration2(duration);
        topToast.setText(content);
        return topToast;
    }

    public void display() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7966, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only queues the request. The manager compares this text with its record to decide
        // between a new show and an update of the banner already on screen.
        TopToastManager.getInstance().show(this, duration, getText());
    }

    public void cancel() {
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 7967, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Goes through the manager so that the record and any pending timeout are dropped together
        // with the hide.
        TopToastManager.getInstance().cancel(this, TopToastManager.REASON_CANCEL);
    }
}

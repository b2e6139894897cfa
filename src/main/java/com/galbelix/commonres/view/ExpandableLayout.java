package com.galbelix.commonres.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that shows its children in full when expanded and shrinks to zero height when
 * collapsed, optionally animating between the two. It starts expanded.
 */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION = 300;

    /** Shown share of the children's height: 1 expanded, 0 collapsed. */
    private float expansion = 1f;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expand(boolean animate) {
        setExpansion(1f, animate);
    }

    public void collapse(boolean animate) {
        setExpansion(0f, animate);
    }

    private void setExpansion(float target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            expansion = target;
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            expansion = (float) animation.getAnimatedValue();
            requestLayout();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}

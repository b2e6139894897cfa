/*
 * Wraps the first child in a pull-to-refresh header that the inherited pull callbacks drive.
 * onPullStart shows the header. onPullProgress turns half the finger's travel into an offset that
 * moves the content, grows the wave and spinner and picks a text. onPullRelease then either starts
 * a refresh or animates back to 0. Every position change goes through setOffset, and each animated
 * one goes through animateOffsetTo, which replaces any running animator so only one moves the
 * offset. The inherited refreshing flag makes the pull callbacks ignore touches until
 * finishRefresh clears it.
 */
package com.galbelix.feedlist.materialrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbelix.feedlist.R;

/**
 * Pull-to-refresh around one content view (its first child). Pulling down moves the content (or,
 * in overlay mode, only the header) and shows a header with a wave background, a spinner and
 * optional texts; releasing past the header height starts a refresh and calls the listener's
 * onRefresh. finishRefresh (or setRefreshing(false)) moves the content back.
 */
public class MaterialRefreshLayout extends MaterialRefreshNestScrolling {
    /**
     * The header view is made twice this tall because onPullProgress caps the offset at two header
     * heights, so the wave can fill the deepest pull.
     */
    private static final int HEAD_HEIGHT_DP = 70;
    private static final int PROGRESS_SIZE_DP = 32;
    private static final long ANIMATION_MS = 250;
    /** The header follows half of the finger's travel. */
    private static final float DRAG_RATE = 0.5f;
    private static final int HEAD_STYLE_CUSTOM = 2;

    private final FrameLayout headerLayout;
    private final MaterialWaveView waveView;
    private final ProgressImage progressImage;
    private final TextView progressTextView;
    private final int headHeight;
    /**
     * Taken from the first child in onFinishInflate; if the layout has no children it stays null
     * and setOffset moves nothing.
     */
    private View childView;
    private View customHeaderView;
    private MaterialRefreshListener refreshListener;
    /**
     * Null until the first animateOffsetTo; each new animation cancels the previous one.
     */
    private ValueAnimator offsetAnimator;
    private boolean pullRefreshEnabled = true;
    private boolean isOverLay;
    private boolean showProgressBg = true;
    private String[] progressTexts;
    /**
     * Header offset in px: 0 when closed, headHeight while refreshing, up to twice headHeight
     * during a pull.
     */
    private float offset;
    /**
     * Only HEAD_STYLE_CUSTOM changes anything; any other value shows the default wave and spinner.
     */
    private int headViewStyle;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headHeight = MaterialUtils.dpToPx(context, HEAD_HEIGHT_DP);
        headerLayout = new FrameLayout(context);
        waveView = new MaterialWaveView(context);
        waveView.setColor(getResources().getColor(R.color.refresh_wave_color));
        headerLayout.addView(waveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressImage = new ProgressImage(context);
        progressImage.setResourceIds(new Integer[]{R.drawable.ic_refresh_progress, R.drawable.ic_refresh_progress});
        int size = MaterialUtils.dpToPx(context, PROGRESS_SIZE_DP);
        LayoutParams progressParams = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // Centres the spinner in the first header height; with a 70dp header and a 32dp spinner
        // the margin is 19dp.
        progressParams.topMargin = (headHeight - size) / 2;
        headerLayout.addView(progressImage, progressParams);
        progressTextView = new TextView(context);
        progressTextView.setVisibility(GONE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        textParams.topMargin = progressParams.topMargin + size;
        headerLayout.addView(progressTextView, textParams);
        // Hidden until a pull or refresh; after that setOffset keeps its visibility in step with
        // the offset.
        headerLayout.setVisibility(INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0 && childView == null) {
            childView = getChildAt(0);
            // The same view is also stored in the inherited targetView field.
            targetView = childView;
        }
        // Behind the content, or over it in overlay mode.
        addView(headerLayout, isOverLay ? getChildCount() : 0, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight * 2));
    }

    public View getChildView() {
        return childView;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows or hides the refreshing header; the listener is not called.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            finishRefresh();
            return;
        }
        // Set before animating so setOffset keeps the header visible through the animation and the
        // pull callbacks ignore touches meanwhile.
        this.refreshing = true;
        headerLayout.setVisibility(VISIBLE);
        showText(2);
        progressImage.onRefreshBegin(this);
        animateOffsetTo(headHeight);
    }

    /**
     * Starts a refresh as a released pull does: shows the header and calls onRefresh.
     */
    public void autoRefresh(boolean animate) {
        if (refreshing) {
            return;
        }
        setRefreshing(true);
        if (!animate) {
            // setRefreshing has just created offsetAnimator, so it is non-null here; cancelling it
            // and setting the offset directly shows the header without motion.
            offsetAnimator.cancel();
            setOffset(headHeight);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        // Cleared first so that when the animation reaches 0, setOffset hides the header.
        refreshing = false;
        progressImage.onRefreshComplete(this);
        animateOffsetTo(0);
    }

    public void setIsOverLay(boolean isOverLay) {
        if (this.isOverLay == isOverLay) {
            return;
        }
        this.isOverLay = isOverLay;
        // Before the header is attached, the new mode is only stored and takes effect when
        // onFinishInflate adds the header.
        if (headerLayout.getParent() == this) {
            removeView(headerLayout);
            addView(headerLayout, isOverLay ? getChildCount() : 0, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight * 2));
        }
    }

    /**
     * The first colour tints the spinner; null keeps it as drawn.
     */
    public void setProgressColors(int[] progressColors) {
        if (progressColors != null && progressColors.length > 0) {
            progressImage.setColorFilter(progressColors[0], PorterDuff.Mode.SRC_IN);
        } else {
            progressImage.clearColorFilter();
        }
    }

    public void setShowProgressBg(boolean showProgressBg) {
        this.showProgressBg = showProgressBg;
        updateHeaderStyle();
    }

    /**
     * Spinner size in dp; 0 or less keeps the current size.
     */
    public void setProgressSize(int progressSize) {
        if (progressSize <= 0) {
            return;
        }
        int size = MaterialUtils.dpToPx(getContext(), progressSize);
        LayoutParams params = (LayoutParams) progressImage.getLayoutParams();
        params.width = size;
        params.height = size;
        // Clamped at 0 so a spinner taller than the header starts at its top instead of above it.
        params.topMargin = Math.max(0, (headHeight - size) / 2);
        progressImage.setLayoutParams(params);
    }

    /**
     * The spinner's frames: the first is shown while pulling, the rest while refreshing.
     */
    public void setProgressImage(Integer[] images) {
        progressImage.setResourceIds(images);
    }

    /**
     * Texts under the spinner: [0] while pulling, [1] once a release would refresh, [2] while
     * refreshing. Null hides the text.
     */
    public void setProgressTextRes(String[] texts) {
        progressTexts = texts;
        progressTextView.setVisibility(texts == null ? GONE : VISIBLE);
    }

    /**
     * Style 2 shows the layout set by setCustomHeaderLayoutId in place of the default header.
     */
    public void setHeadViewStyle(int headViewStyle) {
        this.headViewStyle = headViewStyle;
        updateHeaderStyle();
    }

    public void setCustomHeaderLayoutId(int layoutId) {
        if (customHeaderView != null) {
            headerLayout.removeView(customHeaderView);
        }
        // Inflated with headerLayout as the parent for its layout params but not attached, then
        // added explicitly; any earlier custom view was removed above, so only one is present.
        customHeaderView = LayoutInflater.from(getContext()).inflate(layoutId, headerLayout, false);
        headerLayout.addView(customHeaderView);
        updateHeaderStyle();
    }

    private void updateHeaderStyle() {
        // Style 2 without a custom view falls back to the default header.
        boolean custom = headViewStyle == HEAD_STYLE_CUSTOM && customHeaderView != null;
        if (customHeaderView != null) {
            customHeaderView.setVisibility(custom ? VISIBLE : GONE);
        }
        waveView.setVisibility(showProgressBg && !custom ? VISIBLE : GONE);
        progressImage.setVisibility(custom ? GONE : VISIBLE);
    }

    @Override
    public void onTouchDown() {
        // Stops a closing animation so the header is not pulled away mid-gesture; a refresh
        // animation keeps running.
        if (offsetAnimator != null && !refreshing) {
            offsetAnimator.cancel();
        }
    }

    @Override
    public void onPullStart() {
        if (!pullRefreshEnabled || refreshing) {
            return;
        }
        headerLayout.setVisibility(VISIBLE);
        progressImage.setProgress(0);
    }

    @Override
    public void onPullProgress(float pullDistance) {
        if (!pullRefreshEnabled || refreshing) {
            return;
        }
        // Half the pull, clamped to 0 through twice headHeight. With headHeight 70px, a 180px pull
        // gives offset 90, progress 1 and text [1]; a 100px pull gives 50, progress about 0.71 and
        // text [0]; a pull past 280px stops at 140.
        setOffset(Math.max(0, Math.min(pullDistance * DRAG_RATE, headHeight * 2)));
        progressImage.setProgress(Math.min(1f, offset / headHeight));
        showText(offset >= headHeight ? 1 : 0);
        if (refreshListener != null) {
            refreshListener.onPullProgress(offset);
        }
    }

    @Override
    public void onPullRelease() {
        if (!pullRefreshEnabled || refreshing) {
            return;
        }
        if (refreshListener != null) {
            refreshListener.onPullRelease();
        }
        // The same threshold that switched the text to [1], so the text shown before release
        // matches the outcome.
        if (offset >= headHeight) {
            // Animates from the released offset, which can be up to twice headHeight, back to
            // headHeight.
            setRefreshing(true);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else {
            animateOffsetTo(0);
        }
    }

    private void showText(int index) {
        // Indexes past the end of the array are skipped and the previous text stays.
        if (progressTexts != null && index < progressTexts.length) {
            progressTextView.setText(progressTexts[index]);
        }
    }

    private void animateOffsetTo(float target) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        // Starts from the current offset, so motion continues from wherever the finger or an
        // earlier animation left it.
        offsetAnimator = ValueAnimator.ofFloat(offset, target);
        offsetAnimator.setDuration(ANIMATION_MS);
        offsetAnimator.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        offsetAnimator.start();
    }

    /**
     * Moves the content (not in overlay mode) and sizes the wave: up to the header height it is
     * the header band, beyond it the band sags.
     */
    private void setOffset(float offset) {
        this.offset = offset;
        if (childView != null && !isOverLay) {
            childView.setTranslationY(offset);
        }
        // The band grows up to headHeight and only the excess sags: offset 90 with headHeight 70
        // gives a band of 70 and a wave of 20, while offset 40 gives 40 and 0.
        waveView.setHeadHeight((int) Math.min(offset, headHeight));
        waveView.setWaveHeight((int) Math.max(0, offset - headHeight));
        waveView.invalidate();
        // At offset 0 the header hides unless a refresh is running, so finishRefresh ends with it
        // invisible.
        headerLayout.setVisibility(offset > 0 || refreshing ? VISIBLE : INVISIBLE);
    }
}

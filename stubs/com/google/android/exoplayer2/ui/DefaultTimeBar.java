// Stand-in for ExoPlayer 2's ui (com.google.android.exoplayer2.ui.DefaultTimeBar), which is not
// served: a plain bar (track, buffered part, played part, scrubber) that scrubs on touch while
// enabled and a duration is set: down starts, move moves, up stops, cancel stops as canceled.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultTimeBar extends View implements TimeBar {
    private static final int TOUCH_TARGET_HEIGHT_DP = 26;
    private static final int BAR_HEIGHT_DP = 4;
    private static final int SCRUBBER_RADIUS_DP = 6;

    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private long position;
    private long bufferedPosition;
    private long duration;
    private boolean scrubbing;
    private long scrubPosition;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The styling attributes the library reads from attrs are ignored here and fixed in code:
        // colors, bar and scrubber sizes, and touch target height.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        if (scrubbing && duration <= 0) {
            stopScrubbing(true);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        long touched = positionAt(event.getX());
        switch (event.getAction()) {
            // Scrubbing starts on a press anywhere in the view, while the library starts it only
            // when the press falls inside the bar's seek bounds.
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                scrubPosition = touched;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnScrubListener l : listeners) {
                    l.onScrubStart(this, scrubPosition);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    scrubPosition = touched;
                    for (OnScrubListener l : listeners) {
                        l.onScrubMove(this, scrubPosition);
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    stopScrubbing(event.getAction() == MotionEvent.ACTION_CANCEL);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void stopScrubbing(boolean canceled) {
        scrubbing = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        for (OnScrubListener l : listeners) {
            l.onScrubStop(this, scrubPosition, canceled);
        }
        invalidate();
    }

    private long positionAt(float x) {
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        if (width <= 0) {
            return 0;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - left) / width));
        return (long) (fraction * duration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int target = (int) (TOUCH_TARGET_HEIGHT_DP * density);
        int height = mode == MeasureSpec.EXACTLY ? size
                : mode == MeasureSpec.AT_MOST ? Math.min(target, size) : target;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        float half = BAR_HEIGHT_DP * density / 2f;
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(left, cy - half, right, cy + half, paint);
        if (duration <= 0) {
            return;
        }
        long shown = scrubbing ? scrubPosition : position;
        float bufferedX = left + (right - left) * Math.min(1f, Math.max(0f, bufferedPosition / (float) duration));
        float playedX = left + (right - left) * Math.min(1f, Math.max(0f, shown / (float) duration));
        paint.setColor(0xCCFFFFFF);
        canvas.drawRect(left, cy - half, bufferedX, cy + half, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(left, cy - half, playedX, cy + half, paint);
        // The scrubber is drawn at full size even while the bar is disabled, while the library's
        // default disabled scrubber size is zero, so there it disappears.
        canvas.drawCircle(playedX, cy, SCRUBBER_RADIUS_DP * density, paint);
    }
}

/*
 * Draws a checkable switch entirely from the checked field. setChecked changes it, redraws and
 * reports the change; toggle and clicks both go through setChecked, and onDraw paints the track
 * and thumb from the current value.
 */
package com.galbelix.commonres.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.galbelix.commonres.R;

/**
 * On/off switch: a rounded track with a round thumb at its end (on) or start (off). A click
 * toggles it; every change of state is reported to the listener.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state returns early, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // The state flips before the base class runs any click listener, so such a listener
        // already reads the new value.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48 by 28 dp, and resolveSize lets an exact or smaller parent limit
        // override it; at density 2 a wrap_content switch is 96 by 56 pixels.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Half the track height rounds its ends fully and is also the thumb's radius before the
        // inset.
        float radius = track.height() / 2f;
        paint.setColor(checked ? ContextCompat.getColor(getContext(), R.color.colorAccent) : 0xFFDDDDDD);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb is 15 percent smaller than the track's half-height, leaving a ring of track
        // around it; with a radius of 28 px it is 23.8 px.
        float inset = radius * 0.15f;
        float cx = checked ? track.right - radius : track.left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, track.centerY(), radius - inset, paint);
    }
}

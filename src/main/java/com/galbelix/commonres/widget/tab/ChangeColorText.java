package com.galbelix.commonres.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Tab title whose text is drawn in the change colour over a share (currentProgress, 0..1) of its
 * width and in the normal colour over the rest; the direction says from which side the change
 * colour grows. Until either colour is set it draws as a plain TextView.
 */
public class ChangeColorText extends AppCompatTextView {

    public enum TextDirection {
        FROM_LEFT_TO_RIGHT,
        FROM_RIGHT_TO_LEFT
    }

    private int normalColor;
    private int changeColor;
    private TextDirection direction = TextDirection.FROM_LEFT_TO_RIGHT;
    private float currentProgress;

    public ChangeColorText(Context context) {
        super(context);
    }

    public ChangeColorText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeColorText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setChangeColor(int changeColor) {
        this.changeColor = changeColor;
        invalidate();
    }

    public void setDirection(TextDirection direction) {
        this.direction = direction;
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null || (normalColor == 0 && changeColor == 0)) {
            super.onDraw(canvas);
            return;
        }
        // The first line is drawn where TextView puts it (gravity and padding included).
        String text = getText().toString();
        float left = getCompoundPaddingLeft() + layout.getLineLeft(0);
        float right = getCompoundPaddingLeft() + layout.getLineRight(0);
        float baseline = getBaseline();
        float split = direction == TextDirection.FROM_LEFT_TO_RIGHT
                ? left + (right - left) * currentProgress
                : right - (right - left) * currentProgress;
        boolean changeOnLeft = direction == TextDirection.FROM_LEFT_TO_RIGHT;
        drawPart(canvas, text, left, baseline, 0, split, changeOnLeft ? changeColor : normalColor);
        drawPart(canvas, text, left, baseline, split, getWidth(), changeOnLeft ? normalColor : changeColor);
    }

    private void drawPart(Canvas canvas, String text, float x, float baseline, float clipLeft, float clipRight, int color) {
        canvas.save();
        canvas.clipRect(clipLeft, 0, clipRight, getHeight());
        getPaint().setColor(color);
        canvas.drawText(text, x, baseline, getPaint());
        canvas.restore();
    }
}

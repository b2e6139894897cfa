package com.galbelix.commonres.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unread badge: white text centered on a red pill (a circle for one character), unless the
 * layout gives it another background.
 */
public class MsgView extends AppCompatTextView {

    private final GradientDrawable pill = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pill.setColor(0xFFFF4A2F);
        if (getBackground() == null) {
            setBackground(pill);
        }
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pill.setCornerRadius(h / 2f);
    }
}

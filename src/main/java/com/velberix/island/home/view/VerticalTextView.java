/*
 * Draws a string as a single column, with one character per row from top to bottom, inside a
 * custom View. The constructor fills the fields with defaults, overrides them from XML attributes
 * and then builds the TextPaint. The setters store their value and refresh the paint through
 * updatePaint, which also caches the column width (taken from the first character) and the total
 * column height. onMeasure sizes the view from the same measurements, and onDraw centers the
 * column inside the padding. Most methods first call PatchProxy and, when its result is supported,
 * return early or return that result instead of running their body.
 */
package com.velberix.island.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velberix.island.home.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

/**
 * 竖直的textview
 */
public class VerticalTextView extends View {
    public static ChangeQuickRedirect patchRedirect;
    private String text;
    private int textColor;
    private int textSize;
    private int letterSpacing;
    /**
     * Bit flags from Typeface: BOLD turns on fake bold and ITALIC adds a skew, so BOLD_ITALIC
     * gives both.
     */
    private int textStyle;
    private TextPaint paint;
    /**
     * charWidth is the first character's width and textHeight is the whole column's height.
     * charHeight is the row step, set only as a side effect of getCharHeight, so onDraw depends on
     * updatePaint or onMeasure having run it first.
     */
    private int charWidth, textHeight, charHeight;

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults are set first so that any attribute missing from XML falls back to them;
        // initDefaults needs getContext, which is available only after super.
        initDefaults();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView, defStyle, 0);
        text = ta.getString(R.styleable.VerticalTextView_vtv_text);
        if (text == null) {
            text = "";
        }
        textColor = ta.getColor(R.styleable.VerticalTextView_vtv_textColor, textColor);
        textSize = ta.getDimensionPixelSize(R.styleable.VerticalTextView_vtv_textSize, textSize);
        letterSpacing = ta.getDimensionPixelSize(R.styleable.VerticalTextView_vtv_letterSpacing, letterSpacing);
        textStyle = ta.getInt(R.styleable.VerticalTextView_vtv_textStyle, textStyle);
        ta.recycle();
        // The paint is built only after every attribute has been read, so its first updatePaint
        // uses the XML values.
        initPaint();
    }

    private void initDefaults() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2375, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        text = "";
        textColor = ContextCompat.getColor(getContext(), R.color.black_type1_30);
        textSize = ScreenUtils.dp2px(15.0F);
        letterSpacing = ScreenUtils.dp2px(2.0F);
        textStyle = Typeface.NORMAL;
    }

    private void initPaint() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2376, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The density is copied from the display so the paint measures and renders at the screen's
        // density.
        paint.density = displayMetrics.density;
        updatePaint();
    }

    /**
     * This restyles the existing paint in place. With empty text it skips measuring, so charWidth
     * and textHeight keep their earlier values.
     */
    private void updatePaint() {
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2377, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setFakeBoldText((textStyle & Typeface.BOLD) != 0);
        // A skew of -0.25 slants the glyphs forward to fake italics.
        paint.setTextSkewX((textStyle & Typeface.ITALIC) != 0 ? -0.25f : 0);
        if (text.length() > 0) {
            charWidth = measureTextWidth(text.substring(0,1));
            // This also sets charHeight through getCharHeight, which onDraw reads.
            textHeight = measureTextHeight(text);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, patchRedirect, false, 2378, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // With empty text, sizing is left to the default View measurement.
        if (text.length() > 0) {
            int widthModeSpecs = MeasureSpec.getMode(widthMeasureSpec);
            int heightModeSpecs = MeasureSpec.getMode(heightMeasureSpec);
            int widthSpecsSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecsSize = MeasureSpec.getSize(heightMeasureSpec);
            int width = 0;
            int height = 0;
            if (heightModeSpecs == MeasureSpec.EXACTLY) {
                height = heightSpecsSize;
            } else {
                // For AT_MOST or UNSPECIFIED, the height is the content plus padding, capped at
                // the spec size when that size is positive. For example, a content height of 138
                // plus padding 10 under AT_MOST 120 gives 120.
                height = measureTextHeight(text) + getPaddingTop() + getPaddingBottom();
                if (height > heightSpecsSize && heightSpecsSize > 0) {
                    height = heightSpecsSize;
                }
            }
            if (widthModeSpecs == MeasureSpec.EXACTLY) {
                width = widthSpecsSize;
            } else {
                // The width covers only the first character's width plus padding.
                width = measureTextWidth(text.substring(0,1)) + getPaddingLeft() + getPaddingRight();
                if (width > widthSpecsSize && widthSpecsSize > 0) {
                    width = widthSpecsSize;
                }
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The height is the row step times the character count. For example, an ascent of -40 with
     * spacing 6 gives 46 per row, so 3 characters give 138.
     */
    private int measureTextHeight(String text) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{text}, this, patchRedirect, false, 2379, new Class[]{String.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        int strLen = text.length();
        return getCharHeight() * strLen;
    }

    private int measureTextWidth(String text) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{text}, this, patchRedirect, false, 2380, new Class[]{String.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        return (int) paint.measureText(text);
    }

    private int getCharHeight() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2381, new Class[0], Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        // The descent is left out, so rows are spaced by the glyph height above the baseline plus
        // the letter spacing.
        charHeight = (int) (Math.abs(paint.ascent()) + letterSpacing);
        return charHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 2382, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            return;
        }
        // The column is centered horizontally in the padded width and nudged 1dp to the right.
        float left = getPaddingLeft() + ((float) (getWidth() - charWidth - getPaddingLeft() - getPaddingRight())) / 2 + ScreenUtils.dp2px(1.0F);
        // This is the first baseline: the block is centered vertically, and the baseline sits
        // |ascent| below the block's top. For example, a height of 200, no padding, textHeight 138
        // and a row of 46 with spacing 6 give 31 + 40 = 71, and then 117 and 163.
        float top = getPaddingTop() + ((float) (getHeight() - getPaddingTop() - getPaddingBottom() - textHeight)) / 2 + charHeight - letterSpacing;
        // one character per line, top to bottom
        for (int i = 0; i < text.length(); i++) {
            if (i != 0) {
                top= top + charHeight;
            }
            canvas.drawText(text.substring(i, i + 1), left, top, paint);
        }
    }

    public void setText(String text) {
        if (PatchProxy.proxy(new Object[]{text}, this, patchRedirect, false, 2383, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Null is stored as an empty string, so the length checks elsewhere never see null.
        this.text = text == null ? "" : text;
        updatePaint();
    }

    public void setTextColor(int textColor) {
        if (PatchProxy.proxy(new Object[]{new Integer(textColor)}, this, patchRedirect, false, 2384, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.textColor = textColor;
        updatePaint();
    }

    public void setTextSize(int textSize) {
        if (PatchProxy.proxy(new Object[]{new Integer(textSize)}, this, patchRedirect, false, 2385, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.textSize = textSize;
        updatePaint();
    }

    /**
     * Unlike the other setters, this one has no PatchProxy check.
     */
    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
        updatePaint();
    }

    public void setTextStyle(int textStyle) {
        if (PatchProxy.proxy(new Object[]{new Integer(textStyle)}, this, patchRedirect, false, 2386, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.textStyle = textStyle;
        updatePaint();
    }

    public void setTypeface(Typeface typeface) {
        if (PatchProxy.proxy(new Object[]{typeface}, this, patchRedirect, false, 2388, new Class[]{Typeface.class}, Void.TYPE).isSupported) {
            return;
        }
        // The typeface is kept on the paint itself, so updatePaint's restyling leaves it in place.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        // The comparison is by identity, so passing the same Typeface instance again skips the
        // re-measure.
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updatePaint();
        }
    }
}

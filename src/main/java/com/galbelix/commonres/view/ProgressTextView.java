/*
 * Draws a horizontal ProgressBar with a centred TextView stacked over it inside a FrameLayout,
 * switches the text colour among three colours by progress band, and can give the whole view a
 * stroked, optionally rounded background. Construction reads the XML attributes into fields,
 * builds both children from those fields, then applies progress and background. Later setters
 * update one field and re-apply only the part it affects. The fields are the state shared by these
 * steps, so a child must exist before any setter that touches it runs. Most methods first let
 * PatchProxy take over the call and return at once when it reports the call as handled.
 */
package com.galbelix.commonres.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.galbelix.commonres.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ProgressTextView extends FrameLayout {

    /**
     * Added first in initViews, so FrameLayout draws it beneath the text; it is null until
     * initProgressBar runs.
     */
    private ProgressBar progressBar;//进度条control

    /**
     * Added second, so it draws on top of the bar; setProgress and updateTextColor dereference it,
     * so initTextView must have run before either is called.
     */
    private TextView textView;//文本内容control

    //strokeColor、strokeWidth、cornerRadius用于设置控件背景
    public static ChangeQuickRedirect changeQuickRedirect;
    private int strokeColor;//边框描边颜色
    private float strokeWidth;//边框描边宽度
    private float cornerRadius;//边框圆角

    private CharSequence textContent;//文本内容
    /**
     * In pixels, as returned by getDimension; initTextView applies it with COMPLEX_UNIT_PX.
     */
    private float textSize;//文本大小

    private int beginTextColor;//进度为0%和负数时的字体颜色
    private int progressTextColor;//进度为(0%, 100%)时的字体颜色
    private int endTextColor;//进度达到100%和超出100%时的字体颜色

    private int textViewPaddingStart;//文本内容距离控件左侧间距
    private int textViewPaddingEnd;//文本内容距离控件右侧间距
    private int textViewPaddingTop;//文本内容距离控件顶部间距
    private int textViewPaddingBottom;//文本内容距离控件底部间距

    /**
     * A fraction where 1 means full: 0.5 shows the bar at 50 of its 100 steps. The field is stored
     * unclamped, so 1.5 still selects endTextColor.
     */
    private float progress;//进度/结果


    /**
     * Zero means no custom drawable, in which case initProgressBar keeps the one from the
     * horizontal progress style.
     */
    private int progressDrawableResId;


    /**
     * Both constructors run the same initViews sequence, so attribute-driven setup is identical
     * whichever one inflation uses.
     */
    public ProgressTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(18700);

        initViews(attrs);

        AppMethodBeat.o(18700);
    }

    public ProgressTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(18701);

        initViews(attrs);

        AppMethodBeat.o(18701);
    }

    private void initProgressBar() {
        AppMethodBeat.i(18702);
        // When PatchProxy reports the call as handled, the body is skipped, and the matching
        // AppMethodBeat.o still runs so the trace entry is closed on that path too.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6270, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18702);
            return;
        }
        // Passing progressBarStyleHorizontal as defStyleAttr gives a horizontal bar instead of the
        // default spinner.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        if (progressDrawableResId != 0) {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawableResId));
        }
        // 100 is the scale both setProgress overloads map into, so the bar works in whole percent.
        progressBar.setMax(100);
        // MATCH_PARENT in both directions makes the bar fill the whole area behind the text.
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AppMethodBeat.o(18702);
    }

    private void initTextView() {
        AppMethodBeat.i(18703);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6271, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18703);
            return;
        }
        textView = new TextView(getContext());
        textView.setText(textContent);
        // The raw pixel unit matches getDimension, which has already converted the attribute to
        // pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // This colour is provisional: initViews calls setProgress right after this, and
        // updateTextColor then picks the colour for the actual progress.
        textView.setTextColor(beginTextColor);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(textViewPaddingStart, textViewPaddingTop, textViewPaddingEnd, textViewPaddingBottom);
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AppMethodBeat.o(18703);
    }

    /**
     * The order matters: fields are read before the children that use them are built, both
     * children exist before setProgress touches them, and the background is applied last from the
     * stroke fields.
     */
    private void initViews(AttributeSet attrs) {
        AppMethodBeat.i(18704);
        if (PatchProxy.proxy(new Object[]{attrs}, this, changeQuickRedirect, false, 6272, new Class[]{AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18704);
            return;
        }
        readAttributes(attrs);
        initProgressBar();
        initTextView();
        // progress is a float field, so this resolves to the fraction overload; an attribute value
        // of 0.25 sets the bar to 25.
        setProgress(progress);
        updateBackground();
        AppMethodBeat.o(18704);
    }

    private void readAttributes(AttributeSet attrs) {
        AppMethodBeat.i(18705);
        if (PatchProxy.proxy(new Object[]{attrs}, this, changeQuickRedirect, false, 6273, new Class[]{AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18705);
            return;
        }
        // Attributes missing from the XML fall back to the defaults below: white stroke, zero
        // sizes, text colours of 0 (fully transparent), null text and zero progress.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressTextView);

        // White is both the default and the value updateBackground treats as no border, so leaving
        // this attribute unset means no stroke is drawn.
        strokeColor = typedArray.getColor(R.styleable.ProgressTextView_strokeColor, Color.WHITE);
        strokeWidth = typedArray.getDimension(R.styleable.ProgressTextView_strokeWidth, 0);
        cornerRadius = typedArray.getDimension(R.styleable.ProgressTextView_cornerRadius, 0);
        textContent = typedArray.getText(R.styleable.ProgressTextView_textContent);
        textSize = typedArray.getDimension(R.styleable.ProgressTextView_textSize, 0);
        beginTextColor = typedArray.getColor(R.styleable.ProgressTextView_beginTextColor, 0);
        progressTextColor = typedArray.getColor(R.styleable.ProgressTextView_progressTextColor, 0);
        endTextColor = typedArray.getColor(R.styleable.ProgressTextView_endTextColor, 0);
        textViewPaddingStart = (int) typedArray.getDimension(R.styleable.ProgressTextView_textViewPaddingStart, 0);
        textViewPaddingEnd = (int) typedArray.getDimension(R.styleable.ProgressTextView_textViewPaddingEnd, 0);
        textViewPaddingTop = (int) typedArray.getDimension(R.styleable.ProgressTextView_textViewPaddingTop, 0);
        textViewPaddingBottom = (int) typedArray.getDimension(R.styleable.ProgressTextView_textViewPaddingBottom, 0);
        progress = typedArray.getFloat(R.styleable.ProgressTextView_progress, 0);
        progressDrawableResId = typedArray.getResourceId(R.styleable.ProgressTextView_progressDrawable, 0);

        // The TypedArray must be recycled once all values are copied out; no field keeps a
        // reference to it.
        typedArray.recycle();
        AppMethodBeat.o(18705);
    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        AppMethodBeat.i(18706);
        if (PatchProxy.proxy(new Object[]{new Float(progress)}, this, changeQuickRedirect, false, 6274, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18706);
            return;
        }
        this.progress = progress;
        // The (int) cast truncates rather than rounds: 0.257 becomes 25. Values outside 0 to 1
        // give bar values outside 0 to 100, which ProgressBar clamps to its range while the field
        // keeps the original value.
        progressBar.setProgress((int) (progress * 100));
        updateTextColor();
        AppMethodBeat.o(18706);
    }

    public void setProgress(int progress) {
        AppMethodBeat.i(18707);
        if (PatchProxy.proxy(new Object[]{new Integer(progress)}, this, changeQuickRedirect, false, 6275, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18707);
            return;
        }
        // The float casts avoid integer division: 50 gives 0.5, where int division would give 50 /
        // 100 = 0.
        this.progress = (float) progress / (float) 100;
        // The bar gets the percent unchanged; only the field is converted to a fraction.
        progressBar.setProgress(progress);
        updateTextColor();
        AppMethodBeat.o(18707);
    }

    private void updateTextColor() {
        AppMethodBeat.i(18708);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6276, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18708);
            return;
        }
        // Worked bands: -0.2 and 0 use beginTextColor, 0.01 through 0.99 use progressTextColor,
        // and 1 or 1.3 use endTextColor.
        if (progress <= 0) {
            textView.setTextColor(beginTextColor);
        } else if (progress < 1) {
            textView.setTextColor(progressTextColor);
        } else {
            textView.setTextColor(endTextColor);
        }
        AppMethodBeat.o(18708);
    }

    private void updateBackground() {
        AppMethodBeat.i(18709);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 6277, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(18709);
            return;
        }
        // Returning here leaves any background already set on the view untouched, so the view is
        // restyled only when a non-white colour and a non-zero width are both present.
        if (strokeColor == Color.WHITE || strokeWidth == 0) {
            AppMethodBeat.o(18709);
            return;
        }

        // A new drawable is built on each call instead of editing the current one.
        GradientDrawable drawable = new GradientDrawable();
        // setStroke takes whole pixels, so a width of 2.6 draws as 2.
        drawable.setStroke((int) strokeWidth, strokeColor);
        // With a radius of 0 the call is skipped, leaving square corners.
        if (cornerRadius != 0) {
            drawable.setCornerRadius(cornerRadius);
        }
        setBackground(drawable);
        AppMethodBeat.o(18709);
    }

    /**
     * 设置描边颜色
     *
     * @param color
     */
    public void setStrokeColor(int color) {
        AppMethodBeat.i(18710);
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 6278, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18710);
            return;
        }
        // Each stroke setter stores its value and then rebuilds the background, so the three can
        // be set in any order; the border appears once colour and width both pass the check in
        // updateBackground.
        this.strokeColor = color;
        updateBackground();
        AppMethodBeat.o(18710);
    }

    /**
     * 设置描边宽度
     *
     * @param strokeWidth
     */
    public void setStrokeWidth(float strokeWidth) {
        AppMethodBeat.i(18711);
        if (PatchProxy.proxy(new Object[]{new Float(strokeWidth)}, this, changeQuickRedirect, false, 6279, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18711);
            return;
        }
        this.strokeWidth = strokeWidth;
        updateBackground();
        AppMethodBeat.o(18711);
    }

    /**
     * 设置圆角
     *
     * @param cornerRadius
     */
    public void setCornerRadius(float cornerRadius) {
        AppMethodBeat.i(18712);
        if (PatchProxy.proxy(new Object[]{new Float(cornerRadius)}, this, changeQuickRedirect, false, 6280, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18712);
            return;
        }
        this.cornerRadius = cornerRadius;
        updateBackground();
        AppMethodBeat.o(18712);
    }

    public void setText(CharSequence charSequence) {
        AppMethodBeat.i(18713);
        if (PatchProxy.proxy(new Object[]{charSequence}, this, changeQuickRedirect, false, 6281, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18713);
            return;
        }
        // textContent is kept in step with the TextView so the field matches what is shown.
        this.textContent = charSequence;
        textView.setText(charSequence);
        AppMethodBeat.o(18713);
    }

    public void setText(@StringRes int redId) {
        AppMethodBeat.i(18714);
        if (PatchProxy.proxy(new Object[]{new Integer(redId)}, this, changeQuickRedirect, false, 6282, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18714);
            return;
        }
        // Resolving the resource is left to the TextView; the resolved text is then read back, so
        // textContent holds the string rather than the resource id.
        textView.setText(redId);
        textContent = textView.getText();
        AppMethodBeat.o(18714);
    }

    public void setTextSize(float size) {
        AppMethodBeat.i(18715);
        if (PatchProxy.proxy(new Object[]{new Float(size)}, this, changeQuickRedirect, false, 6283, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18715);
            return;
        }
        this.textSize = size;
        // The one-argument TextView.setTextSize reads size as scaled pixels, whereas initTextView
        // applies the attribute value as raw pixels; the field stores the number exactly as given.
        textView.setTextSize(size);
        AppMethodBeat.o(18715);
    }

    public void setBeginTextColor(@ColorInt int color) {
        AppMethodBeat.i(18716);
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 6284, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18716);
            return;
        }
        // The new colour shows at once only if the current progress falls in this colour's band;
        // otherwise it is used when progress later moves into that band.
        this.beginTextColor = color;
        updateTextColor();
        AppMethodBeat.o(18716);
    }

    public void setProgressTextColor(@ColorInt int color) {
        AppMethodBeat.i(18717);
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 6285, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18717);
            return;
        }
        this.progressTextColor = color;
        updateTextColor();
        AppMethodBeat.o(18717);
    }

    public void setEndTextColor(@ColorInt int color) {
        AppMethodBeat.i(18718);
        if (PatchProxy.proxy(new Object[]{new Integer(color)}, this, changeQuickRedirect, false, 6286, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18718);
            return;
        }
        this.endTextColor = color;
        updateTextColor();
        AppMethodBeat.o(18718);
    }

    public void setProgressDrawableResId(@DrawableRes int progressDrawableResId) {
        AppMethodBeat.i(18719);
        if (PatchProxy.proxy(new Object[]{new Integer(progressDrawableResId)}, this, changeQuickRedirect, false, 6287, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18719);
            return;
        }
        this.progressDrawableResId = progressDrawableResId;
        // Replaces the bar's drawable immediately; ContextCompat resolves it against the view's
        // context and its theme.
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawableResId));
        AppMethodBeat.o(18719);
    }

    /**
     * Changes made through the returned children bypass this class's fields: setting progress on
     * the bar directly leaves the text colour unchanged.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTextView() {
        return textView;
    }
}

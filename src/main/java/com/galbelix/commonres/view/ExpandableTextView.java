/*
 * Keeps the text callers set apart from the text on screen. setText records it, and
 * updateShownText rebuilds the shown version whenever the text, the width from onMeasure or the
 * expanded state changes. show writes the result back through setText with settingShownText
 * raised, so it does not replace the full text. Touches that start on the colored label are
 * consumed and flip the state on release.
 */
package com.galbelix.commonres.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.galbelix.commonres.R;

/**
 * TextView that shows long text collapsed to N lines (android:maxLines, else 3) ending in
 * "…展开"; tapping that label shows the whole text followed by "收起", which collapses it again.
 * Text that fits in N lines is shown as it is. Taps elsewhere go to the view's own listeners.
 */
public class ExpandableTextView extends AppCompatTextView {

    public interface ExpandListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);
    }

    private static final String ELLIPSIS = "\u2026";

    /**
     * Lines allowed when collapsed, taken from the max lines set before the constructor lifts the
     * limit.
     */
    private int collapsedLines;
    /** The text callers set; no initializer, because TextView's constructor may set it first. */
    private CharSequence fullText;
    private boolean expanded;
    private ExpandListener expandListener;
    /** Width the shown text was built for; 0 until the first measure. */
    private int layoutWidth;
    /**
     * True only while show is setting the built text, so setText passes it through instead of
     * treating it as new content.
     */
    private boolean settingShownText;
    /** Start of the expand/collapse label in the shown text, or -1 when none is shown. */
    private int toggleStart = -1;
    /**
     * Set when a gesture starts on the label, so the rest of that gesture is handled here even if
     * it drifts off the label.
     */
    private boolean toggleTouched;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int maxLines = getMaxLines();
        // A value that is not a usable line count falls back to 3.
        collapsedLines = maxLines > 0 && maxLines < Integer.MAX_VALUE ? maxLines : 3;
        // The limit is lifted so the expanded text can grow; collapsing is done by cutting the
        // text instead.
        setMaxLines(Integer.MAX_VALUE);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    /**
     * Shows the text expanded or collapsed without telling the listener.
     */
    public void setExpandState(boolean expanded) {
        this.expanded = expanded;
        updateShownText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (settingShownText) {
            super.setText(text, type);
            return;
        }
        fullText = text == null ? "" : text;
        super.setText(text, type);
        updateShownText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // The shown text is rebuilt only when the width changes, and before TextView measures, so
        // the measured height fits the cut text.
        if (width > 0 && width != layoutWidth) {
            layoutWidth = width;
            updateShownText();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateShownText() {
        // Before the first measure there is no width to lay out against, so the text stays as set
        // until onMeasure supplies one.
        if (layoutWidth <= 0 || fullText == null) {
            return;
        }
        CharSequence text = fullText;
        StaticLayout layout = makeLayout(text);
        if (layout.getLineCount() <= collapsedLines) {
            show(new SpannableStringBuilder(text), -1);
        } else if (expanded) {
            SpannableStringBuilder shown = new SpannableStringBuilder(text).append(' ');
            int start = shown.length();
            show(shown.append(getContext().getString(R.string.expandable_text_collapse)), start);
        } else {
            String label = ELLIPSIS + getContext().getString(R.string.expandable_text_expand);
            // The offset just past the last collapsed line is the first guess for where to cut.
            int end = layout.getLineEnd(collapsedLines - 1);
            SpannableStringBuilder shown = collapsedText(text, end, label);
            // Drops characters until the text and the label fit in the collapsed lines.
            while (end > 0 && makeLayout(shown).getLineCount() > collapsedLines) {
                // Example: with 3 lines ending at offset 120, adding the label may push the text
                // to 4 lines; end then drops to 119, 118 and so on until it fits or reaches 0.
                end--;
                shown = collapsedText(text, end, label);
            }
            show(shown, shown.length() - label.length());
        }
    }

    private SpannableStringBuilder collapsedText(CharSequence text, int end, String label) {
        // Trailing spaces and line breaks are dropped so the label follows the last visible word
        // directly.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return new SpannableStringBuilder(text, 0, end).append(label);
    }

    private StaticLayout makeLayout(CharSequence text) {
        return new StaticLayout(text, getPaint(), layoutWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private void show(SpannableStringBuilder shown, int toggleStart) {
        this.toggleStart = toggleStart;
        if (toggleStart >= 0) {
            shown.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)),
                    toggleStart, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        settingShownText = true;
        setText(shown);
        settingShownText = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (toggleStart >= 0 && getLayout() != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                toggleTouched = isOnToggle(event);
            }
            if (toggleTouched) {
                if (action == MotionEvent.ACTION_UP) {
                    toggleTouched = false;
                    toggle();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    toggleTouched = false;
                }
                // Every event of a gesture begun on the label is consumed, so TextView's own click
                // handling never sees it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnToggle(MotionEvent event) {
        Layout layout = getLayout();
        float x = event.getX() - getTotalPaddingLeft() + getScrollX();
        float y = event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical((int) y);
        // A touch past the end of a line's text would map to that line's last offset, so it is
        // rejected here rather than counted as the label.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        // The label runs to the end of the text, so any offset at or after its start is on it.
        return layout.getOffsetForHorizontal(line, x) >= toggleStart;
    }

    private void toggle() {
        expanded = !expanded;
        // The text is rebuilt first, so the view already shows the new state when the listener
        // runs.
        updateShownText();
        if (expandListener != null) {
            if (expanded) {
                expandListener.onExpand(this);
            } else {
                expandListener.onCollapse(this);
            }
        }
    }
}

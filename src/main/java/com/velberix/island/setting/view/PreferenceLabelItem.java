/*
 * Builds a settings row by inflating a fixed layout into this LinearLayout, then reading XML
 * attributes once to fill the child views and decide which of them show. An optional bar along the
 * bottom edge is painted in onDraw. The constructors chain into the three-argument form, which
 * must inflate before initAttributes runs, because that method finds the children by id. Later
 * setters change the text and visibility of single children. The divider style, its paint and the
 * show flag are fields shared by attribute reading, setDividerConfig and onDraw. Most methods
 * first hand the call to PatchProxy and return early when it reports the call as handled.
 */
package com.velberix.island.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberix.island.setting.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

/**
 * 设置页通用条目：标题、摘要、标签、红点、箭头以及可选的底部分隔线。
 */
public class PreferenceLabelItem extends LinearLayout {
    /**
     * Static hook passed to each PatchProxy.proxy call in this class; when that call's result
     * reports isSupported, the method skips its own body.
     */
    public static ChangeQuickRedirect patchRedirect;
    private TextView titleView, summaryView, labelView;

    /**
     * Built once in initAttributes, with its color taken from the divider style read from XML at
     * that moment.
     */
    private Paint dividerPaint;
    /**
     * Supplies the start, end and bottom insets that onDraw uses to place the divider bar.
     */
    private DividerStyles.DividerStyle dividerStyle;
    private boolean showDivider;
    private View dotView;

    public PreferenceLabelItem(Context context) {
        this(context, null);
    }

    public PreferenceLabelItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceLabelItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(15922);
        // Passing this as the root attaches the layout's children directly to this view;
        // initAttributes relies on them already existing when it calls findViewById.
        LayoutInflater.from(context).inflate(R.layout.preference_label_item_layout, this);
        setGravity(Gravity.CENTER_VERTICAL);
        // A ViewGroup skips onDraw by default, so without this the divider bar would never be
        // painted.
        setWillNotDraw(false);
        setBackground(getResources().getDrawable(R.drawable.pref_item_background));
        // 13dp of horizontal padding on each side, converted to pixels, with no vertical padding.
        setPadding(ScreenUtils.dpToPx(13f), 0, ScreenUtils.dpToPx(13f), 0);
        initAttributes(attrs);
        AppMethodBeat.o(15922);
    }

    /**
     * Defaults when an attribute is absent: no icon, no dot, arrow shown, divider style index 0
     * and no divider.
     */
    private void initAttributes(AttributeSet attrs) {
        AppMethodBeat.i(15923);
        if (PatchProxy.proxy(new Object[]{attrs}, this, patchRedirect, false, 3496, new Class[]{AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(15923);
            return;
        }
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceItem);
        Drawable iconDrawable = ta.getDrawable(R.styleable.PreferenceItem_pref_image);
        String title = ta.getString(R.styleable.PreferenceItem_pref_title);
        String summary = ta.getString(R.styleable.PreferenceItem_pref_summary);
        boolean showDot = ta.getBoolean(R.styleable.PreferenceItem_pref_showDot, false);
        boolean hasArrow = ta.getBoolean(R.styleable.PreferenceItem_pref_show_arrow, true);
        dividerStyle = DividerStyles.from(ta.getInt(R.styleable.PreferenceItem_pref_divider_style, 0));
        showDivider = ta.getBoolean(R.styleable.PreferenceItem_pref_show_divider, false);
        // All values are copied out above, because the TypedArray must not be read after recycle.
        ta.recycle();

        dividerPaint = new Paint();
        dividerPaint.setColor(dividerStyle.getColor());
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);

        titleView = (TextView) findViewById(R.id.pref_item_title);
        dotView = findViewById(R.id.pref_item_dot);
        summaryView = (TextView) findViewById(R.id.pref_item_summary);
        labelView = (TextView) findViewById(R.id.pref_item_label);

        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // intrinsic size here; the icon then sits left of the title with an 11dp gap.
        if (iconDrawable != null) {
            iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
            titleView.setCompoundDrawables(iconDrawable, null, null, null);
            titleView.setCompoundDrawablePadding(ScreenUtils.dpToPx(11f));
        }
        titleView.setText(title);
        dotView.setVisibility(showDot ? VISIBLE : GONE);

        // An empty or null summary hides the dot as well, overriding the line above. For example,
        // showDot true with no summary leaves the dot GONE.
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(GONE);
            dotView.setVisibility(GONE);
        } else {
            summaryView.setText(summary);
        }

        findViewById(R.id.pref_item_arrow).setVisibility(hasArrow ? VISIBLE : GONE);
        AppMethodBeat.o(15923);
    }

    /**
     * Only swaps the style used for the insets in onDraw. Nothing here requests a redraw, so the
     * change appears on the next draw pass.
     */
    public void setDividerConfig(int type) {
        AppMethodBeat.i(15924);
        if (PatchProxy.proxy(new Object[]{type}, this, patchRedirect, false, 3497, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(15924);
            return;
        }
        dividerStyle = DividerStyles.from(type);
        AppMethodBeat.o(15924);
    }

    /**
     * An empty or null title hides the whole row, not just the title view. A later non-empty call
     * only sets text and does not make the row visible again.
     */
    public void setTitle(CharSequence title) {
        AppMethodBeat.i(15925);
        if (PatchProxy.proxy(new Object[]{title}, this, patchRedirect, false, 3498, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(15925);
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            setVisibility(GONE);
        }
        AppMethodBeat.o(15925);
    }


    /**
     * Toggles only the summary view; the dot's visibility is left as it is.
     */
    public void setSummary(CharSequence summary) {
        AppMethodBeat.i(15926);
        if (PatchProxy.proxy(new Object[]{summary}, this, patchRedirect, false, 3499, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(15926);
            return;
        }
        if (!TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(summary);
        } else {
            summaryView.setVisibility(GONE);
        }
        AppMethodBeat.o(15926);
    }

    /**
     * Non-empty text shows the label; empty or null hides it.
     */
    public void setLabel(CharSequence label) {
        AppMethodBeat.i(15927);
        if (PatchProxy.proxy(new Object[]{label}, this, patchRedirect, false, 3500, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(15927);
            return;
        }
        if (!TextUtils.isEmpty(label)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(label);
        } else {
            labelView.setVisibility(GONE);
        }
        AppMethodBeat.o(15927);
    }

    /**
     * Returns the live child view, so callers can restyle it directly.
     */
    public TextView getSummaryView() {
        return summaryView;
    }

    public String getTitle() {
        AppMethodBeat.i(15928);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3501, new Class[0], String.class);
        if (patchProxyResult.isSupported) {
            String str = (String) patchProxyResult.result;
            AppMethodBeat.o(15928);
            return str;
        }
        String obj = titleView.getText().toString();
        AppMethodBeat.o(15928);
        return obj;
    }

    public String getSummary() {
        AppMethodBeat.i(15929);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 3502, new Class[0], String.class);
        if (patchProxyResult.isSupported) {
            String str = (String) patchProxyResult.result;
            AppMethodBeat.o(15929);
            return str;
        }
        String obj = summaryView.getText().toString();
        AppMethodBeat.o(15929);
        return obj;
    }

    /**
     * Android draws the background before onDraw and the children after it, so the bar lies above
     * the background but under any child view.
     */
    @Override
    public void onDraw(Canvas canvas) {
        AppMethodBeat.i(15930);
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 3505, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(15930);
            return;
        }
        super.onDraw(canvas);
        if (showDivider) {
            // Rect runs from startInset to width minus endInset, and from height minus bottomInset
            // down to height. For example, width 1080, height 150 and insets 40, 0, 2 give (40,
            // 148, 1080, 150), a 2px bar. The bottom inset therefore acts as the bar's thickness.
            canvas.drawRect(dividerStyle.getStartInset(), (float) getHeight() - dividerStyle.getBottomInset(), (float) getWidth() - dividerStyle.getEndInset(), getHeight(), dividerPaint);
        }
        AppMethodBeat.o(15930);
    }

}

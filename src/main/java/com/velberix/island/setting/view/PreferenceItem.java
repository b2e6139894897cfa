/*
 * Builds a settings row with an optional icon, a title, a summary, a dot and an arrow, configured
 * from XML attributes and changed later through setters, and paints an optional divider along its
 * bottom edge. The three-argument constructor inflates the row layout, applies 13 dp horizontal
 * padding, then calls loadAttributes, which caches the title, summary and dot views along with the
 * divider style and paint. The setters, getters and onDraw read those cached fields, so they
 * depend on loadAttributes having run. Most methods first let PatchProxy.proxy supply the result
 * and return early when it reports isSupported, and those methods pair AppMethodBeat.i with o on
 * every exit.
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

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.velberix.island.setting.R;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

public class PreferenceItem extends LinearLayout {
  public static ChangeQuickRedirect changeQuickRedirect;
  private TextView titleView;
  private TextView summaryView;
  /**
   * Its visibility comes from pref_showDot, is forced off at load when there is no summary, and
   * can be changed afterwards by setDotVisible.
   */
  private View dotView;
  private boolean showDivider;
  private DividerStyles.DividerStyle dividerStyle;
  private Paint dividerPaint;

  public PreferenceItem(Context context) {
    this(context, null);
  }

  public PreferenceItem(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    AppMethodBeat.i(15913);
    // The layout is inflated into this view before loadAttributes, whose findViewById calls need
    // its children.
    LayoutInflater.from(context).inflate(R.layout.preference_item_layout, this);

    setGravity(Gravity.CENTER_VERTICAL);
    // Clearing the will-not-draw flag is what makes the ViewGroup call onDraw, where the divider
    // is painted.
    setWillNotDraw(false);
    setBackground(getResources().getDrawable(R.drawable.pref_item_background));
    // 13 dp on each side; onDraw does not subtract this padding, so the divider can extend into
    // it.
    setPadding(ScreenUtils.dpToPx(13.0f), 0, ScreenUtils.dpToPx(13.0f), 0);

    loadAttributes(attrs);
    AppMethodBeat.o(15913);
  }

  private void loadAttributes(AttributeSet attrs) {
    AppMethodBeat.i(15914);
    if(PatchProxy.proxy(new Object[]{attrs}, this, changeQuickRedirect, false, 3487, new Class[]{AttributeSet.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15914);
      return;
    }
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceItem);
    Drawable image = typedArray.getDrawable(R.styleable.PreferenceItem_pref_image);
    String title = typedArray.getString(R.styleable.PreferenceItem_pref_title);
    String summary = typedArray.getString(R.styleable.PreferenceItem_pref_summary);
    boolean showDot = typedArray.getBoolean(R.styleable.PreferenceItem_pref_showDot, false);
    // The arrow defaults to shown, whereas the other flags default to false.
    boolean showArrow = typedArray.getBoolean(R.styleable.PreferenceItem_pref_show_arrow, true);
    dividerStyle = DividerStyles.from(typedArray.getInt(R.styleable.PreferenceItem_pref_divider_style, 0));
    showDivider = typedArray.getBoolean(R.styleable.PreferenceItem_pref_show_divider, false);
    // No value is read from the TypedArray after recycle; everything needed is already in locals
    // or fields.
    typedArray.recycle();

    dividerPaint = new Paint();
    // The paint color is fixed here and is not updated when setDividerConfig swaps the style
    // later.
    dividerPaint.setColor(dividerStyle.getColor());
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setAntiAlias(true);

    titleView = findViewById(R.id.pref_item_title);
    dotView = findViewById(R.id.pref_item_dot);
    summaryView = findViewById(R.id.pref_item_summary);

    if (image != null) {
      // setCompoundDrawables uses the drawable's existing bounds, so the intrinsic size is set
      // first or the icon would draw at zero size.
      image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
      titleView.setCompoundDrawables(image, null, null, null);
      titleView.setCompoundDrawablePadding(ScreenUtils.dpToPx(11.0f));
    }

    titleView.setText(title);

    // Set from the attribute first so that the empty-summary branch below can override it.
    dotView.setVisibility(showDot ? VISIBLE : GONE);

    // Without a summary the dot is hidden as well
    if(TextUtils.isEmpty(summary)) {
      summaryView.setVisibility(GONE);
      dotView.setVisibility(GONE);
    } else {
      summaryView.setText(summary);
    }

    // The arrow is not kept in a field, so its visibility is set only here.
    findViewById(R.id.pref_item_arrow).setVisibility(showArrow ? VISIBLE : GONE);
    AppMethodBeat.o(15914);
  }

  public void setDividerConfig(int dividerConfig) {
    AppMethodBeat.i(15915);
    if(PatchProxy.proxy(new Object[]{new Integer(dividerConfig)}, this, changeQuickRedirect, false, 3488, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15915);
      return;
    }
    // onDraw picks up the new insets on its next pass, but the divider color stays the one chosen
    // in loadAttributes.
    this.dividerStyle = DividerStyles.from(dividerConfig);
    AppMethodBeat.o(15915);
  }

  public void setTitle(CharSequence title) {
    AppMethodBeat.i(15916);
    if(PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, 3489, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15916);
      return;
    }
    // A null or empty title hides the whole row; a later non-empty title sets the text but does
    // not make the row visible again.
    if(!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    } else {
      this.setVisibility(GONE);
    }
    AppMethodBeat.o(15916);
  }

  public void setSummary(CharSequence summary) {
    AppMethodBeat.i(15917);
    if(PatchProxy.proxy(new Object[]{summary}, this, changeQuickRedirect, false, 3490, new Class[]{CharSequence.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15917);
      return;
    }
    if(!TextUtils.isEmpty(summary)) {
      // Unlike loadAttributes, a non-empty summary here brings a hidden summary view back; the
      // dot's visibility is left as it is.
      summaryView.setVisibility(VISIBLE);
      summaryView.setText(summary);
    } else {
      // Hiding leaves the previous text in place, so getSummary still returns it afterwards.
      summaryView.setVisibility(GONE);
    }
    AppMethodBeat.o(15917);
  }

  public TextView getSummaryView() {
    return summaryView;
  }

  public String getTitle() {
    AppMethodBeat.i(15918);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3491, new Class[0], String.class);
    if (proxy.isSupported) {
      String result = (String) proxy.result;
      AppMethodBeat.o(15918);
      return result;
    }
    // toString drops any styling spans, and an empty title gives "".
    String title = titleView.getText().toString();
    AppMethodBeat.o(15918);
    return title;
  }

  public String getSummary()
  {
    AppMethodBeat.i(15919);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3492, new Class[0], String.class);
    if (proxy.isSupported) {
      String result = (String) proxy.result;
      AppMethodBeat.o(15919);
      return result;
    }
    // Returns the text even while the summary view is hidden.
    String summary = summaryView.getText().toString();
    AppMethodBeat.o(15919);
    return summary;
  }

  public void setDotVisible(boolean visible)
  {
    AppMethodBeat.i(15920);
    if(PatchProxy.proxy(new Object[]{new Byte(visible ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 3493, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15920);
      return;
    }
    // Not tied to the summary, so this can show the dot while the summary view is hidden.
    dotView.setVisibility(visible ? VISIBLE : GONE);
    AppMethodBeat.o(15920);
  }

  @Override
  public void onDraw(Canvas canvas) {
    AppMethodBeat.i(15921);
    if(PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 3495, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15921);
      return;
    }
    super.onDraw(canvas);
    // Divider strip along the bottom edge, inset by the divider style
    if (showDivider) {
      // Example: width 1080, start inset 40, end inset 0, height 150, bottom inset 1 gives the
      // rectangle 40, 149, 1080, 150; unlike PreferenceCheckItem, padding is not subtracted.
      canvas.drawRect(dividerStyle.getStartInset(),
          getHeight() - dividerStyle.getBottomInset(),
          getWidth() - dividerStyle.getEndInset(),
          getHeight(),
          dividerPaint);
    }
    AppMethodBeat.o(15921);
  }
}

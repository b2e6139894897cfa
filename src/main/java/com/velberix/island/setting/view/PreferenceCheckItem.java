/*
 * Builds a settings row with a title, an optional icon and summary, and a checkbox, set up from
 * XML attributes, and paints an optional divider strip along its bottom edge. The three-argument
 * constructor inflates the row layout into this view and then calls loadAttributes, which reads
 * the attributes and caches the child views, the divider style and the divider paint. setChecked,
 * isChecked and onDraw use those cached fields, so they depend on loadAttributes having run. Most
 * methods first let PatchProxy.proxy supply the result and return early when it reports
 * isSupported, wrapping the body in AppMethodBeat.i and o.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.velberix.island.setting.R;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

public class PreferenceCheckItem extends LinearLayout {
  public static ChangeQuickRedirect changeQuickRedirect;
  private TextView titleView;
  private CheckBox checkBox;
  private TextView summaryView;
  /**
   * Read from pref_check_show_divider with default false; onDraw paints no divider unless this is
   * true.
   */
  private boolean showDivider;
  private DividerStyles.DividerStyle dividerStyle;
  /**
   * Fill paint whose color is taken from dividerStyle once, in loadAttributes.
   */
  private Paint dividerPaint;

  public PreferenceCheckItem(Context context) {
    // With null attrs, every attribute takes the default given in loadAttributes: unchecked, no
    // summary, no icon, no divider.
    this(context, null);
  }

  public PreferenceCheckItem(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PreferenceCheckItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    AppMethodBeat.i(15907);

    // Inflating with this as root attaches the row's views to this item; it must happen before
    // loadAttributes, whose findViewById calls need those views.
    LayoutInflater.from(context).inflate(R.layout.pref_check_item_layout, this);

    setGravity(Gravity.CENTER_VERTICAL);
    // ViewGroups skip onDraw by default; clearing the flag is what lets onDraw paint the divider.
    setWillNotDraw(false);
    setBackground(getResources().getDrawable(R.drawable.pref_item_background));

    loadAttributes(attrs);
    AppMethodBeat.o(15907);
  }

  private void loadAttributes(AttributeSet attrs) {
    AppMethodBeat.i(15908);
    if(PatchProxy.proxy(new Object[]{attrs}, this, changeQuickRedirect, false, 3481, new Class[]{AttributeSet.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15908);
      return;
    }
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceCheckItem);
    Drawable image = typedArray.getDrawable(R.styleable.PreferenceCheckItem_pref_check_image);
    String title = typedArray.getString(R.styleable.PreferenceCheckItem_pref_check_Title);
    String summary = typedArray.getString(R.styleable.PreferenceCheckItem_pref_check_summary);
    boolean isChecked = typedArray.getBoolean(R.styleable.PreferenceCheckItem_pref_checked, false);
    // An absent style attribute gives 0, which DividerStyles.from turns into the style object.
    dividerStyle = DividerStyles.from(typedArray.getInt(R.styleable.PreferenceCheckItem_pref_check_divider_style, 0));
    showDivider = typedArray.getBoolean(R.styleable.PreferenceCheckItem_pref_check_show_divider, false);
    // After recycle the TypedArray must not be read again; every value needed is already held in a
    // local or a field.
    typedArray.recycle();

    dividerPaint = new Paint();
    // The color is fixed here; setDividerConfig later swaps the style but leaves this color
    // unchanged.
    dividerPaint.setColor(dividerStyle.getColor());
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setAntiAlias(true);

    titleView = findViewById(R.id.pref_check_item_title);
    checkBox = findViewById(R.id.pref_check_item_checkbox);
    summaryView = findViewById(R.id.pref_check_item_summary);

    titleView.setText(title);
    if (image != null) {
      // setCompoundDrawables draws using the drawable's current bounds, so they are set to its
      // intrinsic size first; otherwise the icon would have zero size.
      image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
      titleView.setCompoundDrawables(image, null, null, null);
      titleView.setCompoundDrawablePadding(ScreenUtils.dpToPx(11.0f));
    }

    // TextUtils.isEmpty treats null and "" alike, so an absent summary attribute hides the summary
    // view.
    if(TextUtils.isEmpty(summary)) {
      summaryView.setVisibility(GONE);
    } else {
      summaryView.setText(summary);
    }

    checkBox.setChecked(isChecked);
    AppMethodBeat.o(15908);
  }

  public TextView getTitle() {
    return titleView;
  }

  /**
   * Only the field is replaced; the inflated title view stays in the layout, and getTitle
   * afterwards returns the view passed here.
   */
  public void setTitle(TextView title) {
    this.titleView = title;
  }

  public void setChecked(boolean isChecked) {
    AppMethodBeat.i(15909);
    // The boolean goes into the argument array as a Byte holding 1 or 0.
    if(PatchProxy.proxy(new Object[]{new Byte(isChecked ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 3483, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15909);
      return;
    }
    checkBox.setChecked(isChecked);
    AppMethodBeat.o(15909);
  }

  public boolean isChecked() {
    AppMethodBeat.i(15910);
    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3484, new Class[0], Boolean.TYPE);
    if (proxy.isSupported) {
      boolean result = ((Boolean) proxy.result).booleanValue();
      AppMethodBeat.o(15910);
      return result;
    }
    // Reads the checkbox itself, so a tap on it is reflected without any stored copy.
    boolean checked = checkBox.isChecked();
    AppMethodBeat.o(15910);
    return checked;
  }

  public void setDividerConfig(int dividerConfig) {
    AppMethodBeat.i(15911);
    if(PatchProxy.proxy(new Object[]{new Integer(dividerConfig)}, this, changeQuickRedirect, false, 3485, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15911);
      return;
    }
    // Only the insets read in onDraw follow the new style; dividerPaint keeps the color chosen in
    // loadAttributes, and no redraw is requested here.
    this.dividerStyle = DividerStyles.from(dividerConfig);
    AppMethodBeat.o(15911);
  }

  @Override
  public void onDraw(Canvas canvas) {
    AppMethodBeat.i(15912);
    if(PatchProxy.proxy(new Object[]{canvas}, this, changeQuickRedirect, false, 3486, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(15912);
      return;
    }
    super.onDraw(canvas);
    // Divider strip along the bottom edge, inset by the divider style
    if (showDivider) {
      // Example: width 1000, paddingStart 40, paddingRight 40, start inset 20, end inset 0, height
      // 150, bottom inset 2 gives the rectangle 60, 148, 960, 150.
      canvas.drawRect(getPaddingStart() + dividerStyle.getStartInset(),
          getHeight() - dividerStyle.getBottomInset(),
          getWidth() - getPaddingRight() - dividerStyle.getEndInset(),
          getHeight(),
          dividerPaint);
    }
    AppMethodBeat.o(15912);
  }
}

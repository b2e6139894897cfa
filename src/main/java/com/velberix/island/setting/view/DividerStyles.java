package com.velberix.island.setting.view;

import com.xiaomi.bn.utils.coreutils.ScreenUtils;

/**
 * The bottom divider of a settings row, chosen by the pref_divider_style attribute: 0 runs the
 * full width, 1 starts at the row's text inset, 2 is inset on both sides.
 */
public final class DividerStyles {
  private static final int COLOR = 0x1A000000;

  private DividerStyles() {
  }

  public static DividerStyle from(int style) {
    switch (style) {
      case 1:
        return new DividerStyle(ScreenUtils.dpToPx(13f), 0);
      case 2:
        return new DividerStyle(ScreenUtils.dpToPx(13f), ScreenUtils.dpToPx(13f));
      default:
        return new DividerStyle(0, 0);
    }
  }

  public static final class DividerStyle {
    private final float startInset;
    private final float endInset;
    private final float thickness;

    DividerStyle(float startInset, float endInset) {
      this.startInset = startInset;
      this.endInset = endInset;
      this.thickness = Math.max(1, ScreenUtils.dpToPx(0.5f));
    }

    public int getColor() {
      return COLOR;
    }

    public float getStartInset() {
      return startInset;
    }

    public float getEndInset() {
      return endInset;
    }

    /** The divider's height, drawn up from the row's bottom edge. */
    public float getBottomInset() {
      return thickness;
    }
  }
}

/*
 * Reserves space for, and paints, solid dividers between the children of a RecyclerView. The
 * orientation code given at construction picks one of three modes, and both getItemOffsets and
 * onDrawOver switch on it, so the space set aside and the drawing stay in the same mode. An
 * unknown code leaves the offsets as super set them and draws nothing. Dividers are painted over
 * the children with one filled paint; inset shortens list dividers at both ends, while grid
 * dividers span the full item edge.
 */
package com.galbelix.feedlist.common_recycler_layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class CommonRecycleViewDivider extends RecyclerView.ItemDecoration {
  public static ChangeQuickRedirect patchRedirect;
  /**
   * Compared against 511, 512 and 513 in both switches; any other value turns the decoration into
   * a no-op.
   */
  private int orientation;
  private int dividerSize;
  private Paint dividerPaint;
  /**
   * Subtracted from both ends of list dividers before truncation to int; for example, left 0,
   * right 300 and inset 16.5 give a divider from 16 to 283.
   */
  private float inset;

  /**
   * A FILL_AND_STROKE paint with anti-aliasing, so each divider is drawn as a solid rectangle in
   * the given color.
   */
  public CommonRecycleViewDivider(int orientation, float inset, int dividerSize, int color) {
    this.orientation = orientation;
    this.inset = inset;
    this.dividerSize = dividerSize;
    dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dividerPaint.setColor(color);
    dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    AppMethodBeat.i(19542);
    if (PatchProxy.proxy(new Object[]{outRect, view, parent, state}, this, patchRedirect, false, 7373, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19542);
      return;
    }
    // The base call zeroes outRect, so the default case adds no space.
    super.getItemOffsets(outRect, view, parent, state);
    switch (orientation) {
      // vertical list: divider below each item
      case 511:
        outRect.set(0, 0, 0, dividerSize);
        break;
      // horizontal list: divider right of each item
      case 512:
        outRect.set(0, 0, dividerSize, 0);
        break;
      // grid
      case 513:
        // Splits the gap across both sides with integer division, so an odd size loses a pixel;
        // for example, dividerSize 5 gives 2 on each side.
        outRect.set(dividerSize / 2, 0, dividerSize / 2, dividerSize);
        break;
      default:
        break;
    }
    AppMethodBeat.o(19542);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    AppMethodBeat.i(19543);
    if (PatchProxy.proxy(new Object[]{c, parent, state}, this, patchRedirect, false, 7374, new Class[]{Canvas.class, RecyclerView.class, RecyclerView.State.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19543);
      return;
    }
    super.onDrawOver(c, parent, state);
    switch (orientation) {
      case 511:
        drawVerticalDividers(c, parent);
        break;
      case 512:
        drawHorizontalDividers(c, parent);
        break;
      case 513:
        drawGridDividers(c, parent);
        break;
      default:
        break;
    }
    AppMethodBeat.o(19543);
  }

  private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
    AppMethodBeat.i(19544);
    if (PatchProxy.proxy(new Object[]{canvas, parent}, this, patchRedirect, false, 7375, new Class[]{Canvas.class, RecyclerView.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19544);
      return;
    }
    final int childCount = parent.getChildCount();

    // Walks attached children, not adapter positions, and stops before the last one, so n visible
    // children get n - 1 dividers and zero or one child gets none.
    for (int i = 0; i < childCount - 1; i++) {
      final View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int left = (int) (child.getLeft() + inset);
      final int right = (int) (child.getRight() - inset);

      // Starts below the child's bottom margin, inside the space getItemOffsets reserved below the
      // item.
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + dividerSize;
      if (dividerPaint != null) {
        canvas.drawRect(left, top, right, bottom, dividerPaint);
      }
    }
    AppMethodBeat.o(19544);
  }

  private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
    AppMethodBeat.i(19545);
    if (PatchProxy.proxy(new Object[]{canvas, parent}, this, patchRedirect, false, 7376, new Class[]{Canvas.class, RecyclerView.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19545);
      return;
    }
    final int childCount = parent.getChildCount();

    for (int i = 0; i < childCount - 1; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int top = (int) (child.getTop() + inset);
      final int bottom = (int) (child.getBottom() - inset);

      // Starts past the child's right margin, inside the space reserved to the right of each item.
      final int left = child.getRight() + params.rightMargin;
      final int right = left + dividerSize;

      if (dividerPaint != null) {
        canvas.drawRect(left, top, right, bottom, dividerPaint);
      }
    }
    AppMethodBeat.o(19545);
  }

  private void drawGridDividers(Canvas canvas, RecyclerView parent) {
    AppMethodBeat.i(19546);
    if (PatchProxy.proxy(new Object[]{canvas, parent}, this, patchRedirect, false, 7377, new Class[]{Canvas.class, RecyclerView.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19546);
      return;
    }
    // Grid drawing needs the span count, so it does nothing unless the layout manager is a
    // GridLayoutManager.
    if (parent == null || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
      AppMethodBeat.o(19546);
      return;
    }
    final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
    final int spanCount = layoutManager.getSpanCount();
    final int itemCount = parent.getChildCount();

    // First pass: every child before the last row gets a divider between rows, a bottom one in a
    // vertical grid and a right one in a horizontal grid. For example, 7 children with span 3 draw
    // on children 0 to 5.
    for (int i = 0; i < this.getLastRowStart(itemCount, spanCount); i++) {
      final View child = parent.getChildAt(i);
      if (layoutManager.getOrientation() == GridLayoutManager.HORIZONTAL) {
        drawItemRightDivider(child, canvas);
      } else {
        drawItemBottomDivider(child, canvas);
      }
    }

    // Second pass draws dividers between columns, skipping each child whose index + 1 is a
    // multiple of spanCount, as well as the last child. For example, 7 children with span 3 draw
    // on children 0, 1, 3 and 4.
    for (int i = 0; i < itemCount - 1; i++) {
      if (spanCount <= 0) {
        continue;
      }
      if ((i + 1) % spanCount == 0) {
        continue;
      }
      final View child = parent.getChildAt(i);
      if (layoutManager.getOrientation() == GridLayoutManager.HORIZONTAL) {
        drawItemBottomDivider(child, canvas);
      } else {
        drawItemRightDivider(child, canvas);
      }
    }
    AppMethodBeat.o(19546);
  }

  /**
   * Returns the index of the first child in the final row; spanCount must be nonzero or the modulo
   * throws. For example, 7 children with span 3 give 6, and 6 children give 3.
   */
  private int getLastRowStart(int itemCount, int spanCount) {
    int tmp = itemCount % spanCount;
    if (tmp == 0) {
      return itemCount - spanCount;
    } else {
      return itemCount - tmp;
    }
  }

  /**
   * 绘制item右侧分割线
   *
   * @param childView 列表项
   * @param canvas    绘制器
   */
  private void drawItemRightDivider(View childView, Canvas canvas) {
    AppMethodBeat.i(19547);
    if (PatchProxy.proxy(new Object[]{childView, canvas}, this, patchRedirect, false, 7378, new Class[]{View.class, Canvas.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19547);
      return;
    }
    // Spans the child's full height with no inset, starting past its right margin.
    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childView.getLayoutParams();

    final int top = (int) (childView.getTop());
    final int bottom = (int) (childView.getBottom());

    final int left = childView.getRight() + params.rightMargin;
    final int right = left + dividerSize;

    if (dividerPaint != null) {
      canvas.drawRect(left, top, right, bottom, dividerPaint);
    }
    AppMethodBeat.o(19547);
  }

  /**
   * 绘制item底部的分割线
   *
   * @param childView 列表项
   * @param canvas    绘制器
   */
  private void drawItemBottomDivider(View childView, Canvas canvas) {
    AppMethodBeat.i(19548);
    if (PatchProxy.proxy(new Object[]{childView, canvas}, this, patchRedirect, false, 7379, new Class[]{View.class, Canvas.class}, Void.TYPE).isSupported) {
      AppMethodBeat.o(19548);
      return;
    }
    // Starts at the child's bottom edge and spans its full width, ignoring margins, unlike the
    // list dividers.
    final int top = childView.getBottom();
    final int bottom = top + dividerSize;

    final int left = childView.getLeft();
    final int right = childView.getRight();
    if (dividerPaint != null) {
      canvas.drawRect(left, top, right, bottom, dividerPaint);
    }
    AppMethodBeat.o(19548);
  }
}

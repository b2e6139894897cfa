/*
 * Reserves space around RecyclerView items and paints single-colour divider rectangles for one of
 * three modes: a vertical list (511), a horizontal list (512) or a GridLayoutManager grid (513).
 * The constructor fixes the mode, inset, size and paint. getItemOffsets then reserves room on each
 * item, and onDrawOver switches on the same mode to one drawing routine, which walks the attached
 * children by child index. Grid drawing uses computeLastRowStart and the two edge helpers. Every
 * method except computeLastRowStart first offers the call to PatchProxy and returns at once when
 * it reports the call supported. Each of them also closes its AppMethodBeat.i call with an
 * AppMethodBeat.o call carrying the same number on every exit path.
 */
package com.galbelix.commonres.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * @title 通用RecycleViewDivider
 */

public class CommonRecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Static, so it is shared by all instances; it is passed to every PatchProxy.proxy call in
     * this class.
     */
    public static ChangeQuickRedirect quickRedirect;
    /**
     * Holds 511, 512 or 513, as checked by the constructor; it is only set there, so the default
     * branches of both switches are not reached.
     */
    private int orientation;

    /**
     * 分割线两端的 inset
     */
    private float inset;

    /**
     * 分割线大小
     */
    private int dividerSize;

    /**
     * Anti-aliased fill-and-stroke paint in the constructor's colour, used for every divider
     * rectangle.
     */
    private Paint paint;

    /**
     * @param orientation 511: 纵向列表
     *                    512: 横向列表
     *                    513: grid
     * @param inset       分割线两端的 inset
     * @param dividerSize 分割线大小
     * @param color       颜色
     */
    public CommonRecycleViewDivider(int orientation, float inset, int dividerSize, int color) {
        // Any orientation other than the three modes is rejected, and the AppMethodBeat.o call
        // before the throw keeps the i/o pair balanced on that exit.
        AppMethodBeat.i(18618);
        if (orientation != 512
                && orientation != 511
                && orientation != 513) {
            IllegalArgumentException illegalArgumentException =
                    new IllegalArgumentException("orientation unavailable!");
            AppMethodBeat.o(18618);
            throw illegalArgumentException;
        }
        this.orientation = orientation;
        this.inset = inset;
        this.dividerSize = dividerSize;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        AppMethodBeat.o(18618);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        AppMethodBeat.i(18619);
        if (PatchProxy.proxy(new Object[]{outRect, view, parent, state}, this, quickRedirect, false,
                6163, new Class[]{Rect.class, View.class, RecyclerView.class, RecyclerView.State.class}, void.class).isSupported) {
            AppMethodBeat.o(18619);
            return;
        }
        // The base implementation zeroes outRect, and each case below then overwrites it with set.
        super.getItemOffsets(outRect, view, parent, state);
        switch (orientation) {
            case 511:
                // 纵向列表: 分割线在item下方
                outRect.set(0, 0, 0, dividerSize);
                break;
            case 512:
                // 横向列表: 分割线在item右侧
                outRect.set(0, 0, dividerSize, 0);
                break;
            case 513:
                // Grid items split the horizontal gap, so each side takes half and the full size
                // goes below. With dividerSize 5, integer division gives 2 per side, so two
                // neighbouring columns sit 4 apart while rows sit 5 apart.
                outRect.set(dividerSize / 2, 0, dividerSize / 2, dividerSize);
                break;
            default:
                break;
        }
        AppMethodBeat.o(18619);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        AppMethodBeat.i(18620);
        if (PatchProxy.proxy(new Object[]{c, parent, state}, this, quickRedirect, false,
                6164, new Class[]{Canvas.class, RecyclerView.class, RecyclerView.State.class}, void.class).isSupported) {
            AppMethodBeat.o(18620);
            return;
        }
        // Runs after the children are drawn, so the rectangles paint over any item content they
        // overlap.
        super.onDrawOver(c, parent, state);
        switch (orientation) {
            case 511:
                drawHorizontalDividers(c, parent);
                break;
            case 512:
                drawVerticalDividers(c, parent);
                break;
            case 513:
                drawGridDividers(c, parent);
                break;
            default:
                break;
        }
        AppMethodBeat.o(18620);
    }

    /**
     * 绘制水平方向的divider
     */
    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        AppMethodBeat.i(18621);
        if (PatchProxy.proxy(new Object[]{canvas, parent}, this, quickRedirect, false,
                6165, new Class[]{Canvas.class, RecyclerView.class}, void.class).isSupported) {
            AppMethodBeat.o(18621);
            return;
        }
        int childCount = parent.getChildCount();
        // Stops one short of childCount, so the last attached child gets no divider drawn below
        // it. Indices count attached children, not adapter positions.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The float inset is added before truncating to int, so a getLeft of 0 with an inset
            // of 12.5 gives a left of 12. The strip starts just past the child's bottom margin.
            int left = (int) (child.getLeft() + inset);
            int right = (int) (child.getRight() - inset);
            int top = (child.getBottom() + params.bottomMargin);
            int bottom = top + dividerSize;
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
        AppMethodBeat.o(18621);
    }

    /**
     * 绘制垂直方向的divider
     */
    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        AppMethodBeat.i(18622);
        if (PatchProxy.proxy(new Object[]{canvas, parent}, this, quickRedirect, false,
                6166, new Class[]{Canvas.class, RecyclerView.class}, void.class).isSupported) {
            AppMethodBeat.o(18622);
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The vertical-list case turned sideways: the inset trims the top and bottom, and the
            // strip begins past the right margin.
            int top = (int) (child.getTop() + inset);
            int bottom = (int) (child.getBottom() - inset);
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerSize;
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
        AppMethodBeat.o(18622);
    }

    /**
     * 绘制grid模式的divider
     */
    private void drawGridDividers(Canvas canvas, RecyclerView parent) {
        AppMethodBeat.i(18623);
        if (PatchProxy.proxy(new Object[]{canvas, parent}, this, quickRedirect, false,
                6167, new Class[]{Canvas.class, RecyclerView.class}, void.class).isSupported) {
            AppMethodBeat.o(18623);
            return;
        }
        // Only a GridLayoutManager supplies the span count and orientation this walk needs, so any
        // other layout manager draws nothing.
        if (parent == null || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            AppMethodBeat.o(18623);
            return;
        }

        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();

        int spanCount = gridLayoutManager.getSpanCount();
        int childCount = parent.getChildCount();

        // 绘制下部的分割线 或者 右侧的分割线
        int lastRowStart = computeLastRowStart(childCount, spanCount);
        // The first pass gives every child before the last group the divider between groups. That
        // divider goes below the child in a vertical grid and to its right in a horizontal one.
        for (int position = 0; position < lastRowStart; position++) {
            View child = parent.getChildAt(position);

            if (gridLayoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                drawRightDivider(child, canvas);
            } else {
                drawBottomDivider(child, canvas);
            }
        }

        // The second pass draws dividers between neighbours inside a group of spanCount children.
        // It skips each index where i + 1 is a multiple of spanCount, and also the final child.
        // With spanCount 3 and 7 children, indices 0, 1, 3 and 4 get one. Groups are counted from
        // child index 0, so this assumes the first attached child starts a group.
        for (int i = 0; i < childCount - 1; i++) {
            if (spanCount > 0 && (i + 1) % spanCount == 0) {
                continue;
            }
            View child = parent.getChildAt(i);
            if (gridLayoutManager.getOrientation() == RecyclerView.HORIZONTAL) {
                drawBottomDivider(child, canvas);
            } else {
                drawRightDivider(child, canvas);
            }
        }
        AppMethodBeat.o(18623);
    }

    /**
     * 计算最后一行第一个item在整个可见item中的位置
     */
    private int computeLastRowStart(int childCount, int spanCount) {
        // Treats the children as full groups of spanCount starting at index 0. With 7 children and
        // spanCount 3 the remainder is 1, so the last group starts at 6. With 6 children the
        // remainder is 0, so it starts at 3. With 2 children it starts at 0, and the first pass
        // draws nothing.
        int lastRowOffset = childCount % spanCount;
        int lastRowStart = lastRowOffset == 0 ? childCount - spanCount : childCount - lastRowOffset;
        return lastRowStart;
    }

    /**
     * Draws a strip dividerSize wide just past the child's right margin, running the child's full
     * height with no inset.
     */
    private void drawRightDivider(View child, Canvas c) {
        AppMethodBeat.i(18624);
        if (PatchProxy.proxy(new Object[]{child, c}, this, quickRedirect, false,
                6168, new Class[]{View.class, Canvas.class}, void.class).isSupported) {
            AppMethodBeat.o(18624);
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        int top = child.getTop();
        int bottom = child.getBottom();
        int left = child.getRight() + params.rightMargin;
        int right = left + dividerSize;
        if (paint != null) {
            c.drawRect(left, top, right, bottom, paint);
        }
        AppMethodBeat.o(18624);
    }

    /**
     * Draws a strip dividerSize tall from the child's bottom edge across its full width; unlike
     * drawRightDivider, it ignores the child's margins.
     */
    private void drawBottomDivider(View child, Canvas c) {
        AppMethodBeat.i(18625);
        if (PatchProxy.proxy(new Object[]{child, c}, this, quickRedirect, false,
                6169, new Class[]{View.class, Canvas.class}, void.class).isSupported) {
            AppMethodBeat.o(18625);
            return;
        }
        int top = child.getBottom();
        int bottom = top + dividerSize;
        int left = child.getLeft();
        int right = child.getRight();
        if (paint != null) {
            c.drawRect(left, top, right, bottom, paint);
        }
        AppMethodBeat.o(18625);
    }
}

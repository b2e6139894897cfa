/*
 * Lays out a vertical pager of full-height cards drawn as a stack. The current card sits in front
 * at full size, and the cards behind it are each shrunk by scaleFactor per level and pushed down,
 * showing only a strip at their bottom. A single long, scrollOffset, drives everything.
 * scrollVerticallyBy, scrollToPosition and the scroll animator change it, and layoutItems then
 * rebuilds the whole stack from it. A SkidSnapHelper attached along with the RecyclerView picks
 * the page to settle on, and selectionListener is told which page settled.
 */
package com.galbelix.feedlist.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SkidLayoutManager extends RecyclerView.LayoutManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Level i behind the front card is drawn at scaleFactor to the power i.
     */
    private final float scaleFactor;
    private final SkidSnapHelper snapHelper;
    private FeedViewCallback scrollListener;

    // 堆叠显示的卡片层数
    private int visibleCount;

    /**
     * Gap in pixels between the front card and the first card behind it; each deeper gap is
     * multiplied by one more scaleFactor.
     */
    private int itemSpacing;

    /**
     * Created lazily by animateToPosition and then reused; set to null on detach, so a later
     * animation builds a new one.
     */
    private ValueAnimator scrollAnimator;

    private PageChangeListener selectionListener;

    /**
     * Set on the first full layout, when childWidth and childHeight are read from the RecyclerView
     * size; they are not read again after that.
     */
    private boolean initialized = false;

    /**
     * One page in offset units: scrolling by childHeight moves exactly one item.
     */
    private int childHeight;
    private int childWidth;
    /**
     * Static, so the 400 ms throttle on the edge callbacks is shared by every instance.
     */
    private static long lastScrollTime;
    /**
     * Starts at Integer.MAX_VALUE so that the first clamp gives 0, which is item 0. After that it
     * stays within [-(itemCount - 1) * childHeight, 0], and an offset of -k * childHeight shows
     * item k at rest.
     */
    private long scrollOffset = (long) Integer.MAX_VALUE;
    private int itemCount = 0;
    /**
     * Adapter position of the front card from the last layout; mid-scroll it already names the
     * incoming card.
     */
    private int focusedIndex = 0;
    /**
     * dy of the last scroll step; its sign tells findSnapPosition which way to snap.
     */
    private int scrollDelta = 0;
    private boolean layoutSuspended = false;

    /**
     * Set by scrollToPosition, then reported once and reset to -1 by the next layoutItems.
     */
    private int pendingScrollPosition = -1;
    /**
     * Last value read from scrollAnimator, so each frame adds only the change since the previous
     * frame.
     */
    private float lastAnimatedValue = 0;

    public SkidLayoutManager(int visibleCount, float scaleFactor, int itemSpacing) {
        AppMethodBeat.i(20076);
        this.visibleCount = visibleCount;
        this.scaleFactor = scaleFactor;
        this.itemSpacing = itemSpacing;
        snapHelper = new SkidSnapHelper();
        AppMethodBeat.o(20076);
    }

    public void setScrollListener(
            FeedViewCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setSelectionListener(PageChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setLayoutSuspended(boolean layoutSuspended) {
        this.layoutSuspended = layoutSuspended;
    }

    @Override public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        AppMethodBeat.i(20077);
        // A patch reported as supported supplies the result in place of the body.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 7996,
                new Class[0], RecyclerView.LayoutParams.class);
        if (result.isSupported) {
            RecyclerView.LayoutParams patched = (RecyclerView.LayoutParams) result.result;
            AppMethodBeat.o(20077);
            return patched;
        }
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        AppMethodBeat.o(20077);
        return layoutParams;
    }

    @Override public boolean canScrollVertically() {
        return true;
    }

    @Override public void onAttachedToWindow(RecyclerView view) {
        AppMethodBeat.i(20078);
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 7997,
                new Class[]{RecyclerView.class}, void.class).isSupported) {
            AppMethodBeat.o(20078);
            return;
        }
        super.onAttachedToWindow(view);
        // Detaching with null in onDetachedFromWindow lets this attach register the helper again
        // later.
        snapHelper.attachToRecyclerView(view);
        AppMethodBeat.o(20078);
    }

    @Override public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        AppMethodBeat.i(20079);
        if (PatchProxy.proxy(new Object[]{view, recycler}, this, changeQuickRedirect, false, 7998,
                new Class[]{RecyclerView.class, RecyclerView.Recycler.class}, void.class).isSupported) {
            AppMethodBeat.o(20079);
            return;
        }
        super.onDetachedFromWindow(view, recycler);
        removeAndRecycleAllViews(recycler);
        recycler.clear();
        snapHelper.attachToRecyclerView(null);
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
        scrollAnimator=null;
        AppMethodBeat.o(20079);
    }

    /**
     * Returns -1 before the first layout or when the offset sits exactly on a page. Otherwise it
     * picks the page in the direction of the last scroll, with 0.96 as the argument and
     * childHeight 1000. Offset -2500 gives 2.5: scrolling forward, 3.46 becomes 3; scrolling
     * backward, 2.54 becomes 2. Offset -2030 scrolled forward gives 2.99, so 2 and the card
     * springs back.
     */
    public int findSnapPosition(float fix) {
        if (!initialized || childHeight <= 0 || scrollOffset % childHeight == 0) {
            return -1;
        }

        float nextReadingIndex;
        if (scrollDelta > 0) {
            nextReadingIndex = (-scrollOffset * 1f / childHeight + fix);
        } else {
            nextReadingIndex = (-scrollOffset * 1f / childHeight - fix + 1);
        }

        return (int) nextReadingIndex;
    }

    @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        AppMethodBeat.i(20080);
        if (PatchProxy.proxy(new Object[]{recycler, state}, this, changeQuickRedirect, false, 7999,
                new Class[]{RecyclerView.Recycler.class, RecyclerView.State.class}, void.class).isSupported) {
            AppMethodBeat.o(20080);
            return;
        }

        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            AppMethodBeat.o(20080);
            return;
        }
        // Pre-layout passes are skipped, so no predictive item animations are laid out.
        if (state.isPreLayout()) {
            AppMethodBeat.o(20080);
            return;
        }
        // While suspended, the views already on screen are left exactly as they are.
        if (layoutSuspended) {
            AppMethodBeat.o(20080);
            return;
        }
        if (!initialized) {
            childWidth = getChildWidth();
            childHeight = getChildHeight();
            initialized = true;
        }
        itemCount = state.getItemCount();

        // The clamp runs after itemCount is refreshed, so removing items pulls an offset past the
        // new last item back onto it.
        scrollOffset = clampOffset(scrollOffset);

        layoutItems(recycler);
        AppMethodBeat.o(20080);
    }

    /**
     * Counts down from itemCount at item 0 to 1 at the last item; with 5 items and childHeight
     * 1000, offset -2500 gives 2.5. Returns 0 before the height is known.
     */
    private float getFractionalPosition() {
        return childHeight == 0 ? 0 : (scrollOffset + itemCount * childHeight) * 1f / childHeight;
    }

    /**
     * Builds the stack levels deepest first, maps each level to an adapter position, then scraps
     * all attached views and re-adds them in that order. The front card is therefore added last
     * and by default draws over the cards behind it.
     */
    public void layoutItems(RecyclerView.Recycler recycler) {
        AppMethodBeat.i(20081);
        if (PatchProxy.proxy(new Object[]{recycler}, this, changeQuickRedirect, false, 8000,
                new Class[]{RecyclerView.Recycler.class}, void.class).isSupported) {
            AppMethodBeat.o(20081);
            return;
        }
        if (childHeight == 0) {
            AppMethodBeat.o(20081);
            return;
        }

        float position = getFractionalPosition();
        int index = (int) Math.floor(position);
        focusedIndex = itemCount - index;

        // Pixels of the outgoing card still on screen. With 5 items at offset -2500 this is (4000
        // - 2500) % 1000 = 500, which later places that card at 500 - 1000 = -500.
        int pixelOverlap = (int) (((itemCount - 1) * childHeight + scrollOffset) % childHeight);

        // Fraction of the current page already scrolled, in [0, 1). Java's % keeps the sign of the
        // negative offset, so -(-2500 % 1000) / 1000 = 0.5.
        float pageChange = (float) -(scrollOffset % childHeight) / childHeight;
        float pageChangePow2 = pageChange * pageChange;

        List<PageOffset> levelsOfVisibleCards = new ArrayList<>();

        // At rest the levels are fixed. With visibleCount 3, scaleFactor 0.9 and itemSpacing 40,
        // the list is (76, 0.81), (40, 0.9), (0, 1), deepest first.
        if (pageChange == 0) {
            int accumOffset = 0;
            for (int i = 0; i < visibleCount; i++) {
                levelsOfVisibleCards.add(0,
                        new PageOffset((int) accumOffset, (float) Math.pow(scaleFactor, i)));
                accumOffset += (itemSpacing * Math.pow(scaleFactor, i));
            }
        } else {

            int insertOffset = 0;
            float insertOffsetScale = 1;
            int i;
            // Mid-scroll, visibleCount - 1 levels are built, each moved from its resting slot
            // toward the next shallower slot by pageChange squared, so cards start slowly and
            // catch up later. With the values above and pageChange 0.5, the levels are (67,
            // 0.8325) and (30, 0.925).
            for (i = 0; i < visibleCount - 1; i++) {
                float nextInsertOffsetScale = insertOffsetScale * scaleFactor;
                int nextInsertOffset = (int) (insertOffset + (itemSpacing * Math.pow(scaleFactor, i)));
                levelsOfVisibleCards.add(0,
                        new PageOffset(
                                (int) (nextInsertOffset - (nextInsertOffset - insertOffset) * pageChangePow2),
                                (nextInsertOffsetScale + (insertOffsetScale - nextInsertOffsetScale) * pageChangePow2)));
                insertOffset = nextInsertOffset;
                insertOffsetScale = nextInsertOffsetScale;
            }

            // Past 80 % of the page, a new card appears in the resting deepest slot, refilling the
            // stack as the front card leaves.
            if (pageChange > 0.8) {
                levelsOfVisibleCards.add(0, new PageOffset(insertOffset, insertOffsetScale));
            }
        }

        // index reaches itemCount only at offset 0, where nothing is leaving, and decrementing it
        // keeps the last level mapped to item 0. Otherwise, the outgoing card is appended last at
        // pixelOverlap - childHeight.
        if (index < itemCount) {
            levelsOfVisibleCards.add(new PageOffset( (pixelOverlap - childHeight), 1));
        } else {
            index--;
        }
        // With 5 items at offset -2500, topAnchorIndex is 0, so through mirrorIndex the levels
        // show items 4, 3 and 2, with item 2 leaving.
        int topAnchorIndex = index - (levelsOfVisibleCards.size() - 1);

        detachAndScrapAttachedViews(recycler);

        for (int i = 0; i < levelsOfVisibleCards.size(); i++) {
            // Skips any level wholly above the top, such as the outgoing card at rest, whose
            // position is -childHeight.
            if (levelsOfVisibleCards.get(i).getPosition() + childHeight > 0) {
                int layoutIndex = mirrorIndex(topAnchorIndex + i);
                if (layoutIndex < itemCount && layoutIndex >= 0) {
                    int belowPos = 0;
                    // Only the level directly behind the outgoing card gets a nonzero belowPos:
                    // the outgoing card's negative position, which widens that card's visible
                    // strip.
                    if (i + 1 < levelsOfVisibleCards.size()
                            && levelsOfVisibleCards.get(i + 1).getPosition() < 0) {
                        belowPos = levelsOfVisibleCards.get(i + 1).getPosition();
                    }
                    layoutItem(recycler.getViewForPosition(layoutIndex), levelsOfVisibleCards.get(i),
                            belowPos);
                }
            }
        }

        // Scrap views not picked up by any level are recycled here.
        recycleScrap(recycler);
        if (selectionListener != null && pendingScrollPosition != -1) {
            selectionListener.onPageSettled(pendingScrollPosition,
                    pendingScrollPosition == itemCount - 1);
            pendingScrollPosition = -1;
        }

        AppMethodBeat.o(20081);
    }

    private void layoutItem(View view, PageOffset layout, int belowElevation) {
        AppMethodBeat.i(20082);
        if (PatchProxy.proxy(new Object[]{view, layout, new Integer(belowElevation)}, this, changeQuickRedirect,
                false, 8001, new Class[]{View.class, PageOffset.class, int.class}, void.class).isSupported) {
            AppMethodBeat.o(20082);
            return;
        }
        addView(view);
        measureChildWithMargins(view, 0, 0);

        // Moves the view down by half of what scaling removes. Scaling uses the view's default
        // pivot at its centre, so the scaled card's bottom edge lands at position + childHeight.
        // With childHeight 1000, scale 0.9 and position 40, the shift is 50 and the visible card
        // spans 140 to 1040.
        int scaledChildHeight = (int) (childHeight * (1 - layout.getOffset()) / 2);

        int l = getPaddingLeft();
        int t = getPaddingTop() + layout.getPosition() + scaledChildHeight;
        int r = getPaddingLeft() + childWidth;
        int b = getPaddingTop() + childHeight + layout.getPosition() + scaledChildHeight;
        layoutDecoratedWithMargins(view, l, t, r, b);
        view.setScaleX(layout.getOffset());
        view.setScaleY(layout.getOffset());
        // Cards behind the front one draw only their lowest part. The clip starts 35 dp above the
        // bottom, rises by -belowElevation as the card in front slides away, and never goes above
        // the top.
        if (layout.getPosition() > 0) {
            view.setClipBounds(new Rect(0, Math.max(childHeight + belowElevation - ScreenUtils.dpToPx(35),0),
                    childWidth, childHeight));
        } else {
            view.setClipBounds(new Rect(0, 0, childWidth, childHeight));
        }

        AppMethodBeat.o(20082);
    }

    private void recycleScrap(RecyclerView.Recycler recycler) {
        AppMethodBeat.i(20083);
        if (PatchProxy.proxy(new Object[]{recycler}, this, changeQuickRedirect, false, 8003,
                new Class[]{RecyclerView.Recycler.class}, void.class).isSupported) {
            AppMethodBeat.o(20083);
            return;
        }
        // Copied first, because recycling a scrapped view takes it out of the recycler's scrap
        // list during this loop.
        List<RecyclerView.ViewHolder> scrapList = new ArrayList<>(recycler.getScrapList());

        for (int i = 0; i < scrapList.size(); i++) {
            RecyclerView.ViewHolder holder = scrapList.get(i);
            removeAndRecycleView(holder.itemView, recycler);
        }
        AppMethodBeat.o(20083);
    }

    // 将偏移限制在首尾之间
    private long clampOffset(long offset) {
        AppMethodBeat.i(20084);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Long(offset)}, this, changeQuickRedirect, false,
                8004, new Class[]{long.class}, long.class);
        if (result.isSupported) {
            long patched = (Long) result.result;
            AppMethodBeat.o(20084);
            return patched;
        }
        // Keeps the offset between 0, which is item 0, and the last item; with 5 items of height
        // 1000, 500 becomes 0 and -4200 becomes -4000.
        offset = Math.min(0, offset);
        offset = Math.max(offset, -(itemCount - 1) * childHeight);
        AppMethodBeat.o(20084);
        return offset;
    }

    /**
     * Positive dy moves toward later items by lowering scrollOffset. The return value is the part
     * of dy the clamp allowed, the old offset minus the new one: from 0, dy -50 returns 0.
     */
    @Override public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        AppMethodBeat.i(20085);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(dy), recycler, state}, this,
                changeQuickRedirect, false, 8005,
                new Class[]{int.class, RecyclerView.Recycler.class, RecyclerView.State.class}, int.class);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(20085);
            return patched;
        }

        // At most once per 400 ms, dy below -30 at item 0 fires onRelease and dy above 30 at the
        // last item fires onShow. The timestamp is updated on every nonzero dy while a listener is
        // set, even when no callback fires.
        if (dy != 0 && scrollListener != null
                && SystemClock.elapsedRealtime() - lastScrollTime > 400) {
            if (scrollOffset == 0 && dy < -30) {
                scrollListener.onRelease();
            } else if (getFractionalPosition() == 1f && dy > 30) {
                scrollListener.onShow();
            }
            lastScrollTime = SystemClock.elapsedRealtime();
        }
        scrollDelta = dy;

        long newOffset = scrollOffset - dy;
        // Refreshed here too, since scrolling can run before the next onLayoutChildren.
        itemCount = state.getItemCount();

        scrollOffset = clampOffset(newOffset);

        layoutItems(recycler);

        int consumed = (int) (newOffset + dy - scrollOffset);
        AppMethodBeat.o(20085);
        return consumed;
    }

    @Override public void onScrollStateChanged(int state) {
        AppMethodBeat.i(20086);
        if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, changeQuickRedirect, false, 8006,
                new Class[]{int.class}, void.class).isSupported) {
            AppMethodBeat.o(20086);
            return;
        }
        // findSnapView returns null when the offset sits exactly on a page, so this reports only
        // when scrolling stops between pages.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(this);
            if (snapView != null) {
                int snapPos = getPosition(snapView);
                if (selectionListener != null) {
                    selectionListener.onPageSettled(snapPos, snapPos == itemCount - 1);
                }
            }
        }
        AppMethodBeat.o(20086);
    }

    /**
     * Pixels still to scroll before position is at rest: with offset -2500 and childHeight 1000,
     * position 3 gives 500 and position 2 gives -500.
     */
    public long getOffsetForPosition(int position) {
        return scrollOffset + position * childHeight;
    }

    @Override public void scrollToPosition(int position) {
        AppMethodBeat.i(20087);
        if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 8007,
                new Class[]{int.class}, void.class).isSupported) {
            AppMethodBeat.o(20087);
            return;
        }
        // itemCount comes from the last layout, so any position is ignored before the first one.
        if (position < 0 || position >= itemCount) {
            AppMethodBeat.o(20087);
            return;
        }

        // Jumps without animation; the next layout pass draws the page and reports it through
        // pendingScrollPosition.
        scrollOffset = -childHeight * position;
        requestLayout();
        pendingScrollPosition = position;
        AppMethodBeat.o(20087);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        AppMethodBeat.i(20088);
        if (PatchProxy.proxy(new Object[]{recyclerView, state, new Integer(position)}, this, changeQuickRedirect,
                false, 8008, new Class[]{RecyclerView.class, RecyclerView.State.class, int.class},
                void.class).isSupported) {
            AppMethodBeat.o(20088);
            return;
        }

        if (childHeight <= 0) {
            AppMethodBeat.o(20088);
            return;
        }
        animateToPosition(position);
        AppMethodBeat.o(20088);
    }

    // 滚动动画
    private void animateToPosition(final int position) {
        AppMethodBeat.i(20089);
        if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, changeQuickRedirect, false, 8009,
                new Class[]{int.class}, void.class).isSupported) {
            AppMethodBeat.o(20089);
            return;
        }

        // A running animation is cancelled first; its end listener sees the cancel and leaves the
        // offset where the last frame put it.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }

        long offset = -childHeight * position;
        final int distance = (int) (offset - scrollOffset);
        // Already at the target: there is no animation and no onPageSettled call.
        if (distance == 0) {
            AppMethodBeat.o(20089);
            return;
        }

        // The animator and its update listener are built once and then reused, with this call's
        // distance.
        if (scrollAnimator == null) {
            scrollAnimator = ValueAnimator.ofFloat(0, distance).setDuration(400);
            scrollAnimator.addUpdateListener(this::onAnimationUpdate);
        }
        scrollAnimator.setFloatValues(0, distance);

        // A new end listener is added on each call. On end or cancel, it removes every
        // AnimatorListener, itself included; the update listener sits in a separate list and
        // stays.
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            public static ChangeQuickRedirect changeQuickRedirect;
            private boolean canceled;

            @Override public void onAnimationStart(Animator animation) {

            }

            @Override public void onAnimationEnd(Animator animation) {
                AppMethodBeat.i(20093);
                if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8013,
                        new Class[]{Animator.class}, void.class).isSupported) {
                    AppMethodBeat.o(20093);
                    return;
                }
                // Reset so that the next animation's first frame counts as a fresh start.
                lastAnimatedValue = 0;
                if (!canceled) {
                    // Lands exactly on the target, since each frame's float step was truncated
                    // into the long offset; no layout is requested here.
                    scrollOffset = offset;
                    if (selectionListener != null) {
                        selectionListener.onPageSettled(position, position == itemCount - 1);
                    }
                }
                scrollAnimator.removeAllListeners();
                AppMethodBeat.o(20093);
            }

            @Override public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        scrollAnimator.start();
        AppMethodBeat.o(20089);
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        AppMethodBeat.i(20092);
        if (PatchProxy.proxy(new Object[]{animation}, this, changeQuickRedirect, false, 8012,
                new Class[]{ValueAnimator.class}, void.class).isSupported) {
            AppMethodBeat.o(20092);
            return;
        }

        float animatedValue = (float) animation.getAnimatedValue();
        // While lastAnimatedValue is 0, as on the first frame after a reset, the value is only
        // recorded. After that, each frame adds its change, truncated by the compound assignment.
        if (lastAnimatedValue != 0) {
            scrollOffset += (animatedValue - lastAnimatedValue);
            // The layout pass that follows clamps the offset and redraws the stack.
            requestLayout();
        }
        lastAnimatedValue = animatedValue;
        AppMethodBeat.o(20092);
    }

    /**
     * Turns stack order into adapter order: with 5 items, 0 maps to 4 and 1 maps to 3.
     */
    public int mirrorIndex(int i) {
        return itemCount - 1 - i;
    }

    public int getChildHeight() {
        AppMethodBeat.i(20090);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8010,
                new Class[0], int.class);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(20090);
            return patched;
        }
        // RecyclerView height less padding, which is 0 before the RecyclerView is measured.
        int i = getHeight() - getPaddingTop() - getPaddingBottom();
        AppMethodBeat.o(20090);
        return i;
    }

    public int getChildWidth() {
        AppMethodBeat.i(20091);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 8011,
                new Class[0], int.class);
        if (result.isSupported) {
            int patched = (Integer) result.result;
            AppMethodBeat.o(20091);
            return patched;
        }
        int i = getWidth() - getPaddingLeft() - getPaddingRight();
        AppMethodBeat.o(20091);
        return i;
    }

    public int getFocusedIndex() {
        return focusedIndex;
    }
}

/*
 * Bottom navigation bar that inflates one view per TabEntity into a horizontal LinearLayout and
 * paints dividers and an underline over it. setTabData copies the entities and rebuilds the views:
 * notifyDataSetChanged inflates each entity's layout, tags it with its index, and addTabView binds
 * it, wires the click and sizes it. A click reads that index tag and reports select or reselect to
 * OnTabSelectListener. setCurrentTab changes the selected index, refreshes selection state on
 * views that implement TabItemView and tells OnTabChangeListener. Drawing settings are stored in
 * pixels by their setters, which invalidate or restyle, and the selected index is saved to and
 * restored from a Bundle.
 */
package com.velberix.island.home.bottomlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.aop.AopAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class BottomTabLayout extends FrameLayout {
    public static ChangeQuickRedirect quickRedirect;
    private Context context;
    /**
     * Index of the selected tab, compared on each click to choose between select and reselect.
     */
    private int currentTab;
    private int dividerColor;
    private float dividerPadding;
    private Paint dividerPaint;
    private float dividerWidth;
    /**
     * Index of the view last marked selected by updateTabSelection; -1 means there is nothing to
     * unbind.
     */
    private int lastTab;
    /**
     * Notified from setCurrentTab only, and only when the index actually changes.
     */
    private OnTabChangeListener mOnTextSizeChangedListener;
    private OnTabSelectListener mTabListener;
    /**
     * Copy of tabEntities.size() taken in notifyDataSetChanged; the loops, the drawing and
     * getTabTitle bound themselves by it.
     */
    private int tabCount;
    private ArrayList<TabEntity> tabEntities = new ArrayList<>();
    private LinearLayout tabsContainer;
    private int underlineColor;
    private float underlineHeight;
    /**
     * Gravity value given to setUnderlineGravity and read in onDraw to place the underline.
     */
    private int underlineStyle;
    private Paint underlinePaint;
    /**
     * When true, each tab gets width 0 with weight 1 so all tabs share the row evenly.
     */
    private boolean tabSpaceEqual;
    /**
     * Fixed tab width in pixels; any positive value overrides both the equal and the wrap-content
     * layouts.
     */
    private float tabWidth;


    /**
     * Optional contract for tab views; views that do not implement it are still laid out and
     * clickable but get no bind, style or selection calls.
     */
    public interface TabItemView {
        void bindTab(TabEntity tabEntity);

        void unbindTab(TabEntity tabEntity);

        void updateSelectionState(boolean z, TabEntity tabEntity);

        void updateTabStyle(boolean z, TabEntity tabEntity);
    }

    public interface OnTabChangeListener {
        void onTabChange(int i);
    }

    /**
     * Plain rectangle of edges that a TabEntity can carry.
     */
    public static class TabBounds {
        public int bottom;
        public int left;
        public int right;
        public int top;

        public TabBounds(int left2, int top2, int right2, int bottom2) {
            this.left = left2;
            this.top = top2;
            this.right = right2;
            this.bottom = bottom2;
        }
    }

    protected BottomTabLayout() {
        super(null);
    }

    /**
     * Rejects a null or empty list, then copies the entries into the layout's own list so later
     * changes to the caller's list do not affect the tabs.
     */
    public void setTabData(List<TabEntity> tabEntities2) {
        AppMethodBeat.i(14295);
        if (PatchProxy.proxy(new Object[]{tabEntities2}, this, quickRedirect, false, 2100, new Class[]{List.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14295);
        } else if (tabEntities2 == null || tabEntities2.size() == 0) {
            IllegalStateException illegalStateException = new IllegalStateException("TabEntities can not be NULL or EMPTY !");
            AppMethodBeat.o(14295);
            throw illegalStateException;
        } else {
            this.tabEntities.clear();
            this.tabEntities.addAll(tabEntities2);
            notifyDataSetChanged(true);
            AppMethodBeat.o(14295);
        }
    }

    public void notifyDataSetChanged(boolean z) {
        AppMethodBeat.i(14296);
        if (PatchProxy.proxy(new Object[]{new Byte(z ? (byte) 1 : 0)}, this, quickRedirect, false, 2101, new Class[]{Boolean.TYPE},
                Void.TYPE).isSupported) {
            AppMethodBeat.o(14296);
            return;
        }
        // Clears the old views first so that a rebuild does not add a second set of tabs.
        tabsContainer.removeAllViews();
        this.tabCount = this.tabEntities.size();
        for (int i = 0; i < this.tabCount; i++) {
            View inflate = View.inflate(this.context, this.tabEntities.get(i).getIconId(), null);
            // The index tag is what onTabClick reads to tell which tab was pressed.
            inflate.setTag(Integer.valueOf(i));
            addTabView(i, inflate);
        }
        updateTabStyles();
        AppMethodBeat.o(14296);
    }

    private void addTabView(final int i, View view) {
        AppMethodBeat.i(14297);
        if (PatchProxy.proxy(new Object[]{new Integer(i), view}, this, quickRedirect, false, 2102,
                new Class[]{Integer.TYPE, View.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14297);
            return;
        }
        if (view instanceof TabItemView) {
            ((TabItemView) view).bindTab(this.tabEntities.get(i));
        }
        view.setOnClickListener(clickedView -> onTabClick(clickedView));
        // Height is match_parent (-1); width is either equal weight or wrap_content (-2). With
        // tabWidth 60 the next branch makes every tab exactly 60 px wide.
        LinearLayout.LayoutParams layoutParams = this.tabSpaceEqual ? new LinearLayout.LayoutParams(0, -1, 1.0f) : new LinearLayout.LayoutParams(-2, -1);
        if (this.tabWidth > 0.0f) {
            layoutParams = new LinearLayout.LayoutParams((int) this.tabWidth, -1);
        }
        // Inserting at index i keeps child order equal to entity order, which getChildAt(i) relies
        // on elsewhere.
        this.tabsContainer.addView(view, i, layoutParams);
        AppMethodBeat.o(14297);
    }

    private void onTabClick(View view) {
        AppMethodBeat.i(14317);
        // Even when the patch handles the click, it is still reported to the click tracker.
        if (PatchProxy.proxy(new Object[]{view}, this, quickRedirect, false, 2131, new Class[]{View.class}, Void.TYPE).isSupported) {
            AopAutoTrackHelper.trackViewOnClick(view);
            AppMethodBeat.o(14317);
            return;
        }
        int intValue = ((Integer) view.getTag()).intValue();
        // With currentTab 1, pressing tab 2 calls onTabSelect(2) and pressing tab 1 calls
        // onTabReselect(1); currentTab itself is not changed here.
        if (this.currentTab != intValue) {
            if (this.mTabListener != null) {
                this.mTabListener.onTabSelect(intValue);
            }
        } else if (this.mTabListener != null) {
            this.mTabListener.onTabReselect(intValue);
        }
        AopAutoTrackHelper.trackViewOnClick(view);
        AppMethodBeat.o(14317);
    }

    private void updateTabStyles() {
        AppMethodBeat.i(14298);
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 2103, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(14298);
            return;
        }
        // Each TabItemView is told whether its index equals currentTab.
        for (int i = 0; i < this.tabCount; i++) {
            View childAt = this.tabsContainer.getChildAt(i);
            if (childAt instanceof TabItemView) {
                ((TabItemView) childAt).updateTabStyle(i == this.currentTab, this.tabEntities.get(i));
            }
        }
        AppMethodBeat.o(14298);
    }

    /**
     * Unbinds the previously selected view, then updates every TabItemView with whether it is at
     * index i, and records i as lastTab.
     */
    private void updateTabSelection(int i) {
        int i2;
        AppMethodBeat.i(14299);
        if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 2104, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14299);
            return;
        }
        deselectTab();
        for (int i3 = 0; i3 < this.tabCount; i3++) {
            View childAt = this.tabsContainer.getChildAt(i3);
            if (i3 == i) {
                i2 = 1;
            } else {
                i2 = 0;
            }
            if (childAt instanceof TabItemView) {
                ((TabItemView) childAt).updateSelectionState(i2 != 0, this.tabEntities.get(i3));
            }
        }
        this.lastTab = i;
        AppMethodBeat.o(14299);
    }

    public void deselectTab() {
        AppMethodBeat.i(14300);
        if (PatchProxy.proxy(new Object[0], this, quickRedirect, false, 2106, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(14300);
            return;
        }
        // -1 means no view is marked as selected, so there is nothing to unbind.
        int i = this.lastTab;
        if (i == -1) {
            AppMethodBeat.o(14300);
            return;
        }
        View childAt = this.tabsContainer.getChildAt(i);
        if (childAt instanceof TabItemView) {
            ((TabItemView) childAt).unbindTab(this.tabEntities.get(this.lastTab));
        }
        // Reset so that a second call does not unbind the same view again.
        this.lastTab = -1;
        AppMethodBeat.o(14300);
    }

    @Override
    public void onDraw(Canvas canvas) {
        AppMethodBeat.i(14301);
        if (PatchProxy.proxy(new Object[]{canvas}, this, quickRedirect, false, 2107, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14301);
            return;
        }
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or before any tabs exist.
        if (isInEditMode() || this.tabCount <= 0) {
            AppMethodBeat.o(14301);
            return;
        }
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        if (this.dividerWidth > 0.0f) {
            this.dividerPaint.setStrokeWidth(this.dividerWidth);
            this.dividerPaint.setColor(this.dividerColor);
            // Draws one divider fewer than the tab count, at the right edge of each child shifted
            // by the left padding and inset by dividerPadding at top and bottom; with 4 tabs, 3
            // lines are drawn.
            for (int i = 0; i < this.tabCount - 1; i++) {
                View childAt = this.tabsContainer.getChildAt(i);
                canvas.drawLine(((float) paddingLeft) + ((float) childAt.getRight()), this.dividerPadding, ((float) paddingLeft) + ((float) childAt.getRight()), ((float) height) - this.dividerPadding, this.dividerPaint);
            }
        }
        if (this.underlineHeight > 0.0f) {
            this.underlinePaint.setColor(this.underlineColor);
            // gravity 80 draws the underline at the bottom edge, otherwise at the top
            if (this.underlineStyle == 80) {
                // The underline spans the container's width from the left padding, with a
                // thickness of underlineHeight.
                canvas.drawRect((float) paddingLeft, (float) (height - this.underlineHeight), (((float) paddingLeft) + this.tabsContainer.getWidth()), (float) height, this.underlinePaint);
            } else {
                canvas.drawRect((float) paddingLeft, 0.0f, (((float) paddingLeft) + this.tabsContainer.getWidth()), this.underlineHeight, this.underlinePaint);
            }
        }
        AppMethodBeat.o(14301);
    }

    /**
     * Changing the index updates the views and notifies OnTabChangeListener; OnTabSelectListener
     * is not called from here.
     */
    public void setCurrentTab(int i) {
        AppMethodBeat.i(14302);
        if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 2108, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14302);
            return;
        }
        // Setting the index that is already current is ignored, so neither the views nor the
        // listener hear about it.
        if (this.currentTab == i) {
            AppMethodBeat.o(14302);
            return;
        }
        this.currentTab = i;
        updateTabSelection(i);
        if (this.mOnTextSizeChangedListener != null) {
            this.mOnTextSizeChangedListener.onTabChange(i);
        }
        AppMethodBeat.o(14302);
    }

    public void setTabSpaceEqual(boolean z) {
        AppMethodBeat.i(14303);
        if (PatchProxy.proxy(new Object[]{new Byte(z ? (byte) 1 : 0)}, this, quickRedirect, false, 2109, new Class[]{Boolean.TYPE},
                Void.TYPE).isSupported) {
            AppMethodBeat.o(14303);
            return;
        }
        this.tabSpaceEqual = z;
        updateTabStyles();
        AppMethodBeat.o(14303);
    }

    public void setTabWidth(float f) {
        AppMethodBeat.i(14304);
        if (PatchProxy.proxy(new Object[]{new Float(f)}, this, quickRedirect, false, 2110, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14304);
            return;
        }
        // Takes dp and stores pixels, as the other size setters below do.
        this.tabWidth = (float) dpToPx(f);
        updateTabStyles();
        AppMethodBeat.o(14304);
    }

    public void setUnderlineColor(int i) {
        AppMethodBeat.i(14305);
        if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 2111, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14305);
            return;
        }
        this.underlineColor = i;
        invalidate();
        AppMethodBeat.o(14305);
    }

    public void setUnderlineHeight(float f) {
        AppMethodBeat.i(14306);
        if (PatchProxy.proxy(new Object[]{new Float(f)}, this, quickRedirect, false, 2112, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14306);
            return;
        }
        this.underlineHeight = (float) dpToPx(f);
        invalidate();
        AppMethodBeat.o(14306);
    }

    public void setUnderlineGravity(int i) {
        AppMethodBeat.i(14307);
        if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 2113, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14307);
            return;
        }
        this.underlineStyle = i;
        invalidate();
        AppMethodBeat.o(14307);
    }

    public void setDividerColor(int i) {
        AppMethodBeat.i(14308);
        if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 2114, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14308);
            return;
        }
        this.dividerColor = i;
        invalidate();
        AppMethodBeat.o(14308);
    }

    public void setDividerWidth(float f) {
        AppMethodBeat.i(14309);
        if (PatchProxy.proxy(new Object[]{new Float(f)}, this, quickRedirect, false, 2115, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14309);
            return;
        }
        this.dividerWidth = (float) dpToPx(f);
        invalidate();
        AppMethodBeat.o(14309);
    }

    public void setDividerPadding(float f) {
        AppMethodBeat.i(14310);
        if (PatchProxy.proxy(new Object[]{new Float(f)}, this, quickRedirect, false, 2116, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14310);
            return;
        }
        this.dividerPadding = (float) dpToPx(f);
        invalidate();
        AppMethodBeat.o(14310);
    }

    public int getTabCount() {
        return this.tabCount;
    }

    public String getCurrentTitle() {
        AppMethodBeat.i(14311);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, quickRedirect, false, 2117, new Class[0], String.class);
        if (proxy.isSupported) {
            String str = (String) proxy.result;
            AppMethodBeat.o(14311);
            return str;
        }
        String tabTitle = getTabTitle(this.currentTab);
        AppMethodBeat.o(14311);
        return tabTitle;
    }

    public String getTabTitle(int i) {
        AppMethodBeat.i(14312);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 2118, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupported) {
            String str = (String) proxy.result;
            AppMethodBeat.o(14312);
            return str;
        }
        int i2 = this.tabCount;
        // Indexes past the end are clamped to the last tab; with tabCount 3, asking for 5 reads
        // tab 2. Indexes below zero are not clamped.
        if (i > i2 - 1) {
            i = i2 - 1;
        }
        String str2 = this.tabEntities.get(i).getTitle();
        AppMethodBeat.o(14312);
        return str2;
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    public float getTabWidth() {
        return this.tabWidth;
    }

    public int getUnderlineColor() {
        return this.underlineColor;
    }

    public float getUnderlineHeight() {
        return this.underlineHeight;
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public float getDividerWidth() {
        return this.dividerWidth;
    }

    public float getDividerPadding() {
        return this.dividerPadding;
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.mTabListener = onTabSelectListener;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        AppMethodBeat.i(14313);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, quickRedirect, false, 2126, new Class[0], Parcelable.class);
        if (proxy.isSupported) {
            Parcelable parcelable = (Parcelable) proxy.result;
            AppMethodBeat.o(14313);
            return parcelable;
        }
        Bundle bundle = new Bundle();
        // The parent's state is nested under "instanceState" so that onRestoreInstanceState can
        // unwrap it before handing it back to super.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("mCurrentTab", this.currentTab);
        AppMethodBeat.o(14313);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        AppMethodBeat.i(14314);
        if (PatchProxy.proxy(new Object[]{parcelable}, this, quickRedirect, false, 2127, new Class[]{Parcelable.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14314);
            return;
        }
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            // The Bundle is swapped for the nested parent state so that super receives the state
            // it produced itself.
            parcelable = bundle.getParcelable("instanceState");
            int i = bundle.getInt("mCurrentTab");
            // The saved index is given to OnTabSelectListener 10 ms later rather than set on this
            // view directly, so currentTab stays as it is until the listener acts.
            postDelayed(() -> notifyTabSelected(i), 10);
        }
        super.onRestoreInstanceState(parcelable);
        AppMethodBeat.o(14314);
    }

    private void notifyTabSelected(int i) {
        AppMethodBeat.i(14316);
        if (PatchProxy.proxy(new Object[]{new Integer(i)}, this, quickRedirect, false, 2130, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14316);
            return;
        }
        if (this.mTabListener != null) {
            this.mTabListener.onTabSelect(i);
        }
        AppMethodBeat.o(14316);
    }

    public int dpToPx(float f) {
        AppMethodBeat.i(14315);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Float(f)}, this, quickRedirect, false, 2128, new Class[]{Float.TYPE},
                Integer.TYPE);
        if (proxy.isSupported) {
            int intValue = ((Integer) proxy.result).intValue();
            AppMethodBeat.o(14315);
            return intValue;
        }
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, cast to 28.
        int i = (int) ((this.context.getResources().getDisplayMetrics().density * f) + 0.5f);
        AppMethodBeat.o(14315);
        return i;
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.mOnTextSizeChangedListener = onTabChangeListener;
    }
}

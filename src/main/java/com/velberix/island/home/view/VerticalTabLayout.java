/*
 * Shows a vertical column of text tabs inside a scroll view and tracks which one is selected.
 * setTab records the count and adds one inflated item per title. addTab styles each item by
 * comparing its position with selectedIndex, and addTabView inserts it into a vertical
 * LinearLayout with a click handler. A click either reports a reselection, or moves selectedIndex,
 * informs the OnTabClickListener and restyles all tabs through updateTabStyles, which relies on
 * itemCount matching the container's children. Instance state carries a single int through the
 * nested SavedState parcel.
 */
package com.velberix.island.home.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.velberix.island.home.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

import java.util.List;

public class VerticalTabLayout extends ScrollView {
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Apart from its initial 0, this is touched only by the save/restore pair; restoring it does
     * not change selectedIndex, which all styling reads.
     */
    protected int savedSelectedIndex;
    protected float indicatorOffset;
    /**
     * Index of the highlighted tab. It starts at 0, so the first tab added is styled as selected.
     */
    protected int selectedIndex;
    protected LinearLayout tabContainer;
    /**
     * Set only by setTab. updateTabStyles visits children 0 to itemCount-1, so this value must not
     * exceed the container's child count.
     */
    public int itemCount;
    private OnTabClickListener tabClickListener;
    /**
     * Pixel values converted from dp once in the constructor; the selected size, from 17dp, is
     * larger than the normal one, from 13dp.
     */
    private float normalTextSize;
    private float selectedTextSize;
    private int normalTextColor;
    private int selectedTextColor;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fill-viewport lets the tab column stretch to the scroll view's height when the tabs are
     * shorter than it; setWillNotDraw(false) keeps this view's own drawing enabled.
     */
    public VerticalTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AppMethodBeat.i(14557);
        this.savedSelectedIndex = 0;
        this.indicatorOffset = 0.0f;
        this.selectedIndex = 0;
        setFillViewport(true);
        setWillNotDraw(false);
        this.normalTextSize = ScreenUtils.dp2px(13.0f);
        this.selectedTextSize = ScreenUtils.dp2px(17.0f);
        this.normalTextColor = ContextCompat.getColor(context, R.color.black_type1_20);
        this.selectedTextColor = ContextCompat.getColor(context, R.color.black_type1_85);
        // Vertical container (orientation 1) at full width (-1) and wrapped height (-2). It is the
        // scroll view's single child, since ScrollView accepts only one.
        this.tabContainer = new LinearLayout(context);
        this.tabContainer.setOrientation(1);
        this.tabContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        setFillViewport(true);
        addView(this.tabContainer);
        AppMethodBeat.o(14557);
    }

    public void setTab(List<String> list) {
        AppMethodBeat.i(14558);
        if (PatchProxy.proxy(new Object[]{list}, this, patchRedirect, false, 2365, new Class[]{List.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14558);
            return;
        }
        // A null list throws here. Existing children are not removed; new tabs are inserted at
        // indices from 0, ahead of any tabs already present.
        this.itemCount = list.size();
        for (int i = 0; i < list.size(); i++) {
            addTab(i, list.get(i));
        }
        AppMethodBeat.o(14558);
    }

    public void addTab(int position, String title) {
        AppMethodBeat.i(14559);
        if (PatchProxy.proxy(new Object[]{new Integer(position), title}, this, patchRedirect, false, 2366, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14559);
            return;
        }
        // Inflated against this view so the root gets suitable layout params, but not attached;
        // addTabView attaches it.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_vertical_tab, this, false);
        VerticalTextView verticalTextView = (VerticalTextView) inflate.findViewById(R.id.vtv_label);
        boolean z = false;
        // For example, with selectedIndex 0, position 0 gets the selected style and positions 1
        // and 2 get the normal one.
        if (position == this.selectedIndex) {
            z = true;
        }
        updateTabStyle(inflate, verticalTextView, z);
        verticalTextView.setText(title);
        addTabView(position, inflate);
        AppMethodBeat.o(14559);
    }

    public void addTabView(int position, View tabView) {
        AppMethodBeat.i(14560);
        if (PatchProxy.proxy(new Object[]{new Integer(position), tabView}, this, patchRedirect, false, 2367, new Class[]{Integer.TYPE, View.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14560);
            return;
        }
        tabView.setFocusable(true);
        // The lambda captures the position given at insertion, so that index is what onTabClicked
        // reports, even if children are later inserted before it.
        tabView.setOnClickListener(v -> onTabClicked(position, v));
        // Each tab is full width and 92dp tall. An index greater than the container's child count
        // makes ViewGroup.addView throw IndexOutOfBoundsException, so positions must be added in
        // increasing order without gaps.
        this.tabContainer.addView(tabView, position, new FrameLayout.LayoutParams(-1, ScreenUtils.dp2px(92.0f)));
        AppMethodBeat.o(14560);
    }

    private void onTabClicked(int position, View v) {
        AppMethodBeat.i(14565);
        if (PatchProxy.proxy(new Object[]{new Integer(position), v}, this, patchRedirect, false, 2372, new Class[]{Integer.TYPE, View.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14565);
        } else if (this.selectedIndex == position) {
            if (this.tabClickListener != null) {
                this.tabClickListener.onTabReselected(v, position);
            }
            AppMethodBeat.o(14565);
        } else {
            // selectedIndex changes before the listener runs, so the listener sees the new
            // selection; styles are refreshed after it returns.
            this.selectedIndex = position;
            if (this.tabClickListener != null) {
                this.tabClickListener.onTabSelected(v, position);
            }
            updateTabStyles();
            AppMethodBeat.o(14565);
        }
    }

    public void updateTabStyles() {
        AppMethodBeat.i(14561);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2368, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(14561);
            return;
        }
        for (int i = 0; i < this.itemCount; i++) {
            // Each child must be a ViewGroup whose first child is the VerticalTextView, as
            // inflated from item_vertical_tab; any other layout fails these casts.
            ViewGroup viewGroup = (ViewGroup) this.tabContainer.getChildAt(i);
            VerticalTextView verticalTextView = (VerticalTextView) viewGroup.getChildAt(0);
            // A tab with no first child ends the loop, leaving every later tab with its old style.
            if (verticalTextView == null) {
                AppMethodBeat.o(14561);
                return;
            } else {
                updateTabStyle(viewGroup, verticalTextView, i == this.selectedIndex);
                // A size change alters the text's measured extent, so a new layout pass is
                // requested.
                verticalTextView.requestLayout();
            }
        }
        AppMethodBeat.o(14561);
    }

    private void updateTabStyle(View tabView, VerticalTextView verticalTextView, boolean selected) {
        AppMethodBeat.i(14562);
        if (PatchProxy.proxy(new Object[]{tabView, verticalTextView, new Byte(selected ? (byte) 1 : 0)}, this, patchRedirect, false, 2369, new Class[]{View.class, VerticalTextView.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14562);
            return;
        }
        if (selected) {
            verticalTextView.setTextColor(this.selectedTextColor);
            // The sizes hold whole-pixel values from dp2px, so the int cast drops nothing.
            verticalTextView.setTextSize((int) this.selectedTextSize);
            verticalTextView.setTextStyle(1);
            // Selected tabs get the highlight drawable and unselected ones have their background
            // cleared, so a tab switches correctly in both directions.
            tabView.setBackgroundResource(R.drawable.bg_vertical_tab_selected);
        } else {
            verticalTextView.setTextSize((int) this.normalTextSize);
            verticalTextView.setTextColor(this.normalTextColor);
            verticalTextView.setTextStyle(0);
            tabView.setBackground(null);
        }
        AppMethodBeat.o(14562);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        AppMethodBeat.i(14563);
        if (PatchProxy.proxy(new Object[]{state}, this, patchRedirect, false, 2370, new Class[]{Parcelable.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(14563);
            return;
        }
        // Assumes the state came from onSaveInstanceState; any other Parcelable type throws
        // ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.savedSelectedIndex = savedState.selectedIndex;
        requestLayout();
        AppMethodBeat.o(14563);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        AppMethodBeat.i(14564);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 2371, new Class[0], Parcelable.class);
        if (proxy.isSupported) {
            Parcelable parcelable = (Parcelable) proxy.result;
            AppMethodBeat.o(14564);
            return parcelable;
        }
        // Wraps the ScrollView state so the framework can restore both layers.
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.selectedIndex = this.savedSelectedIndex;
        AppMethodBeat.o(14564);
        return savedState;
    }

    public interface OnTabClickListener {
        void onTabSelected(View view, int i);

        void onTabReselected(View view, int i);
    }

    /**
     * Parcelable wrapper that adds one int after the superclass's fields.
     */
    public static class SavedState extends BaseSavedState {
        public static ChangeQuickRedirect patchRedirect;
        public static final Parcelable.Creator<SavedState> CREATOR;
        int selectedIndex;

        static {
            AppMethodBeat.i(14568);
            // CREATOR is the static field the Parcelable mechanism looks up to rebuild a
            // SavedState from a parcel.
            CREATOR = new Parcelable.Creator<SavedState>() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public SavedState createFromParcel(Parcel source) {
                    AppMethodBeat.i(14571);
                    SavedState savedState = createState(source);
                    AppMethodBeat.o(14571);
                    return savedState;
                }

                @Override
                public SavedState[] newArray(int size) {
                    AppMethodBeat.i(14570);
                    SavedState[] newArray = createStateArray(size);
                    AppMethodBeat.o(14570);
                    return newArray;
                }

                public SavedState createState(Parcel source) {
                    AppMethodBeat.i(14569);
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{source}, this, patchRedirect, false, 2374, new Class[]{Parcel.class}, SavedState.class);
                    if (proxy.isSupported) {
                        SavedState savedState = (SavedState) proxy.result;
                        AppMethodBeat.o(14569);
                        return savedState;
                    }
                    SavedState savedState2 = new SavedState(source);
                    AppMethodBeat.o(14569);
                    return savedState2;
                }

                public SavedState[] createStateArray(int i) {
                    return new SavedState[i];
                }
            };
            AppMethodBeat.o(14568);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the superclass fields first and then the int, mirroring the order in
         * writeToParcel; changing one order without the other misreads the parcel.
         */
        private SavedState(Parcel in) {
            super(in);
            AppMethodBeat.i(14566);
            this.selectedIndex = in.readInt();
            AppMethodBeat.o(14566);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            AppMethodBeat.i(14567);
            if (PatchProxy.proxy(new Object[]{out, new Integer(flags)}, this, patchRedirect, false, 2373, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(14567);
                return;
            }
            // Superclass data is written before selectedIndex to match the read order in the
            // Parcel constructor.
            super.writeToParcel(out, flags);
            out.writeInt(this.selectedIndex);
            AppMethodBeat.o(14567);
        }
    }
}

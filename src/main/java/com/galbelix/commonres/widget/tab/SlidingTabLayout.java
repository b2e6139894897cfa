/*
 * A horizontally scrolling tab strip bound to a CommonViewPager: it builds one tab view per
 * adapter page, keeps a selected index and a drag fraction in step with pager callbacks, and
 * paints an indicator, an underline and dividers on its own canvas. setViewPager has to come
 * first, because it stores the pager, registers PageListener and calls populateTabs, which builds
 * the tabs and then runs updateTabStyles. During a drag, PageListener.onPageScrolled records
 * currentPosition and positionOffset, scrolls the strip, runs the effect chosen by animStyle and
 * invalidates, so onDraw can blend the indicator between two neighbouring tabs. onPageSelected
 * moves currentTab and restyles every tab. Optional badge views sit beside the titles and are kept
 * by tab index in tipViews.
 */
package com.galbelix.commonres.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.R;
import com.galbelix.commonres.widget.CommonViewPager;
import com.galbelix.commonres.widget.shape.ShapeTextView;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.aop.AopAutoTrackHelper;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;
import com.xiaomi.bn.utils.coreutils.SizeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The scroll view holds exactly one child, tabsContainer, which the constructor adds. Every tab
 * view lives inside that container, so a tab's position is its child index there, and tab left and
 * right values are measured from the container's edge.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Static hook passed to every PatchProxy.proxy call in this class. When the proxy reports a
     * call as supported, the method returns at once, with the proxy's result where a value is
     * expected, and skips its own body.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Two attribute ids read in the constructor. Index 0 is read as a pixel dimension into
     * textSize. Index 1 is read as a colour into both textColor and selectedTextColor.
     */
    private static final int[] tabTextAttrs = new int[]{16842901, 16842904};

    /**
     * Created once in the constructor and added to the pager in setViewPager. It is the only path
     * by which pager movement reaches currentPosition, positionOffset and currentTab.
     */
    private final PageListener pageListener;
    /**
     * Optional outside listener. PageListener forwards each pager callback to it only after
     * updating the strip, so it sees the strip's new state.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Told about a tap before the pager moves: onTabReselected when the tapped index is already
     * the pager's item, onTabSelected otherwise.
     */
    private OnTabClickListener tabClickListener;
    protected LinearLayout tabsContainer;

    /**
     * Set by setViewPager. populateTabs, tab clicks and onPageScrollStateChanged all dereference
     * it, so each of them needs setViewPager to have run first.
     */
    private CommonViewPager viewPager;
    /**
     * Page count read from the adapter in populateTabs. Loops, bounds checks and the last-tab
     * padding rely on it matching the number of children in tabsContainer.
     */
    protected int tabCount;

    /**
     * Index that updateTabStyles styles as selected. It is set from the pager in setViewPager and
     * again in onPageSelected.
     */
    protected int currentTab;
    /**
     * Read from the pstsTabsContainerGravity attribute. Value 1 makes tabsContainer wrap its
     * content and centre its children. Any other value makes it match the parent's width.
     */
    private int tabsContainerGravity;

    /**
     * Left-hand page of the current drag, as onPageScrolled reports it. onDraw uses it to pick the
     * tab under the indicator, and it is the value saved and restored with the instance state.
     */
    protected int currentPosition;
    /**
     * Fraction, from 0 to 1, of the way from currentPosition to the next page. onDraw blends the
     * indicator by it. applyTabState skips settled styling while it lies strictly between 0 and 1.
     */
    protected float positionOffset;

    /**
     * Used by the constructor and the dip-taking setters to turn dip values into pixels.
     */
    DisplayMetrics displayMetrics;

    private int indicatorColor;
    private int underlineColor;
    private int dividerColor;
    private int tipTextColor;
    private int tipSolidColor;
    /**
     * Fill paint for the underline rectangle. Its colour is set again on every onDraw, so colour
     * changes need only an invalidate.
     */
    private Paint underlinePaint;
    private Paint dividerPaint;
    /**
     * When true, each tab is added with weightParams (width 0, weight 1), so the tabs share the
     * width equally. When false, wrapParams lets each tab take its own width.
     */
    private boolean shouldExpand;
    /**
     * Fake-bold flag set on every title's TextPaint. On the selected title, selectTextBold then
     * replaces it.
     */
    private boolean textBold;
    private boolean selectTextBold;
    private boolean allCaps;

    /**
     * When false, onDraw skips the indicator and createIndicator builds none.
     */
    private boolean drawIndicator;
    private boolean roundedIndicator;

    /**
     * Left padding of tabsContainer in pixels, so the first tab starts this far in from the
     * strip's edge.
     */
    private int startOffset;
    /**
     * Margin in pixels that scrollToTab keeps between the moving tab's left edge and the visible
     * left edge. rightOffset plays the same part on the right.
     */
    private int leftOffset;
    private int rightOffset;

    /**
     * Handed to LineIndicator when createIndicator builds it.
     */
    private int indicatorHeight;
    private int indicatorFixedWidth;
    private int underlineHeight;
    private int dividerPadding;
    /**
     * Left and right padding, in pixels, that addTab applies to each tab view.
     */
    private int tabPaddingLeftRight;
    /**
     * Bottom padding that addTab applies to each tab. It is read only when a tab is added.
     */
    private int tabBottomPadding;
    /**
     * Gravity set on each title TextView in addTextTab. setGravity writes this field.
     */
    private int textGravity;
    /**
     * Extra right padding on the last tab only. onDraw subtracts it again, so the indicator ends
     * where the tab's normal padding ends.
     */
    private int paddingForLastTabRight;
    /**
     * Handed to LineIndicator at creation. setUnderlinePaddingLeftRight changes only the field.
     */
    private int underlinePaddingLeftRight;
    /**
     * Stroke width of dividerPaint, in pixels after the constructor converts it.
     */
    private int dividerWidth;

    /**
     * A single params object shared by every tab when shouldExpand is false.
     */
    private LinearLayout.LayoutParams wrapParams;

    /**
     * A single params object shared by every tab when shouldExpand is true.
     */
    private LinearLayout.LayoutParams weightParams;
    private boolean fullIndicatorWidth;

    /**
     * Locale used to upper-case titles when allCaps is on and the API level is below 14.
     */
    private Locale locale;
    /**
     * 0 selects CircleIndicator in createIndicator. Any other value, including the default 1,
     * selects LineIndicator.
     */
    private int indicatorStyle;

    @Retention(RetentionPolicy.SOURCE)
    public @interface IndicatorStyle {

    }

    /**
     * Pixel text size for the selected title, set after the base textSize in updateTabStyles.
     */
    private int selectedTextSize;
    private int textSize;
    private int textColor;
    private int selectedTextColor;

    /**
     * Taken from the first styled title while still null, then reused for every tab together with
     * fontStyle.
     */
    private Typeface typeface;

    private int fontStyle;

    private int spacing;

    /**
     * Keyed by title text. A title found here gets the drawable on both sides and the selected
     * colour in updateTabStyles. onDraw also narrows the indicator by the drawable's width on each
     * side.
     */
    private HashMap<String, Drawable> drawables;

    /**
     * Passed to ViewPager.setCurrentItem when a tab is tapped.
     */
    private boolean smoothScroll;

    private int dotColor;

    private int dotRadius;

    /**
     * Picks the transition effect. applyAnimation and applyTabState switch on it, handling 114 to
     * 117; any other value, including the default 0, leaves the titles alone.
     */
    private int animStyle;

    /**
     * Scale given to unselected titles, while the selected title is kept at 1. During a drag, the
     * two titles involved move linearly between scaleRate and 1.
     */
    private float scaleRate;

    /**
     * Drawable resource set as the background of each title TextView, not of the tab container
     * view.
     */
    private int tabBackground;
    /**
     * Built by createIndicator. onDraw gives it start x, end x and the view height on every frame
     * before drawing it.
     */
    private Indicator indicator;

    /**
     * Alpha on the 0 to 255 scale, cast to int for withAlpha. Both start at 0, so setMinAlpha and
     * setMaxAlpha need to be called before using styles 116 or 117.
     */
    private float minAlpha;
    private float maxAlpha;

    /**
     * Badge texts by tab index. They are read only while tabs are built, so a new array shows only
     * after the next populateTabs.
     */
    private String[] tabTips;

    /**
     * Gets one entry for each tab index below tabTips.length, with null where the tip formats to
     * empty text. Indexes therefore line up with tab positions only for tabs that tabTips covers.
     */
    private List<ShapeTextView> tipViews = new ArrayList<>();

    /**
     * Passes no attributes, so every default set in the three-argument constructor stays in force.
     */
    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each method brackets its body with AppMethodBeat.i and o using a matching id. Every
        // early return and throw calls o first, so the pair stays balanced.
        AppMethodBeat.i(19411);
        pageListener = new PageListener();
        tabsContainerGravity = 0;
        currentPosition = 0;
        positionOffset = 0f;
        // Colours are ARGB ints. For example, 0x1A000000 is black at a low alpha.
        indicatorColor = 0xFF666666;
        underlineColor = 0x1A000000;
        dividerColor = 0x1A000000;
        tipTextColor = Color.WHITE;
        tipSolidColor = 0xFFFF5028;

        shouldExpand = false;
        allCaps = false;

        drawIndicator = true;

        roundedIndicator = false;

        // These defaults are in dips. They are converted to pixels below, before any attribute can
        // replace them.
        startOffset = 0; // dip
        leftOffset = 10; // dip
        rightOffset = 7; // dip
        indicatorHeight = 8; // dip
        indicatorFixedWidth = 0;
        underlineHeight = 0; // dip
        dividerPadding = 0; // dip
        tabPaddingLeftRight = 20; // dip
        tabBottomPadding = 0;
        textGravity = Gravity.CENTER_VERTICAL;
        paddingForLastTabRight = 0;
        underlinePaddingLeftRight = 20;
        dividerWidth = 0; // dip

        fullIndicatorWidth = true; //全宽
        indicatorStyle = 1;

        // This default is converted from dips further down but is never read from the attributes.
        selectedTextSize = 12;
        textColor = 0xFF666666;
        textSize = 12;
        selectedTextColor = 0xFF666666;
        typeface = null;
        fontStyle = Typeface.NORMAL;
        spacing = 0;

        smoothScroll = false;
        dotColor = 0xFFFF4A2F;
        // Converted through ScreenUtils here, and replaced by pstsDotRadius when that attribute is
        // present.
        dotRadius = ScreenUtils.dp2px(3.0F);
        scaleRate = 1f;
        tabBackground = R.drawable.background_tab;

        currentTab = 0;

        // Lets tabsContainer stretch to the scroll view's full width when the tabs are narrower.
        // Both shouldExpand and the centred container gravity depend on this stretch.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default. This call is what makes the indicator, underline
        // and dividers get painted.
        setWillNotDraw(false);
        displayMetrics = getResources().getDisplayMetrics();

        // The dip defaults become pixels first, because attribute values come back in pixels and
        // replace these only when present. The casts truncate: a leftOffset of 10 at density 2.75
        // becomes 27 px.
        startOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, startOffset, displayMetrics);
        leftOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftOffset, displayMetrics);
        rightOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightOffset, displayMetrics);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, displayMetrics);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, displayMetrics);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, displayMetrics);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, displayMetrics);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, displayMetrics);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, displayMetrics);

        // Each read falls back to the current field. A colour given in the layout sets both
        // textColor and selectedTextColor, because both read index 1.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, tabTextAttrs);
        textSize = typedArray.getDimensionPixelSize(0, textSize);
        textColor = typedArray.getColor(1, textColor);
        selectedTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize, displayMetrics);
        selectedTextColor = typedArray.getColor(1, selectedTextColor);
        // Recycled before the second obtainStyledAttributes call reuses the variable.
        typedArray.recycle();

        // Each pstsXxx read keeps the pixel default from above as its fallback. Dimensions arrive
        // as whole pixels.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = typedArray.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = typedArray.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = typedArray.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        tipTextColor = typedArray.getColor(R.styleable.PagerSlidingTabStrip_pstsTipTextColor, tipTextColor);
        tipSolidColor = typedArray.getColor(R.styleable.PagerSlidingTabStrip_pstsTipSolidColor, tipSolidColor);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
        tabPaddingLeftRight = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
        tabBackground = typedArray.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground);
        shouldExpand = typedArray.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
        startOffset = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsStartOffset, startOffset);
        leftOffset = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsLeftOffset, leftOffset);
        rightOffset = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsRightOffset, rightOffset);
        allCaps = typedArray.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, allCaps);
        smoothScroll = typedArray.getBoolean(R.styleable.PagerSlidingTabStrip_pstsSmoothScroll, smoothScroll);
        dotColor = typedArray.getColor(R.styleable.PagerSlidingTabStrip_pstsDotColor, dotColor);
        dotRadius = typedArray.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDotRadius, dotRadius);
        tabsContainerGravity = typedArray.getInt(R.styleable.PagerSlidingTabStrip_pstsTabsContainerGravity, tabsContainerGravity);
        indicatorStyle = typedArray.getInt(R.styleable.PagerSlidingTabStrip_pstsIndicatorStyle, indicatorStyle);
        typedArray.recycle();

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);

        // A wrap-width container with centred gravity sits in the middle of the stretched
        // viewport. A match-width container starts its tabs at the left.
        if (tabsContainerGravity == 1) {
            tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabsContainer.setGravity(Gravity.CENTER);
        } else {
            tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        addView(tabsContainer);
        underlinePaint = new Paint();
        underlinePaint.setAntiAlias(true);
        underlinePaint.setStyle(Paint.Style.FILL);
        underlinePaint.setStrokeCap(Paint.Cap.ROUND);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        // Only the left side is padded. The right end relies on paddingForLastTabRight on the last
        // tab instead.
        tabsContainer.setPadding(startOffset, 0, 0, 0);
        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // At this point locale is still null, so it is always taken from the current
        // configuration.
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
        drawables = new HashMap<>();

        // drawIndicator defaults to true, so an indicator exists once construction finishes. It
        // uses the style and colour read above.
        createIndicator();
        AppMethodBeat.o(19411);
    }

    public void setViewPager(CommonViewPager pager) {
        AppMethodBeat.i(19412);
        if (PatchProxy.proxy(new Object[]{pager}, this, patchRedirect, false, 7252, new Class[]{CommonViewPager.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19412);
            return;
        }
        // The pager is stored before the adapter check, so a pager without an adapter is still
        // kept even though the call throws.
        viewPager = pager;
        if (pager.getAdapter() == null) {
            IllegalStateException e = new IllegalStateException("ViewPager does not have adapter instance.");
            AppMethodBeat.o(19412);
            throw e;
        }

        // Taken before the tabs are built, so the first updateTabStyles highlights the pager's
        // current page.
        currentTab = viewPager.getCurrentItem();

        // From here on, drag and selection events drive the strip.
        viewPager.addOnPageChangeListener(this.pageListener);
        populateTabs();
        AppMethodBeat.o(19412);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter. It clears the old tabs and badges, then adds an icon
     * tab when the adapter implements IconProvider and a text tab from getPageTitle otherwise. It
     * applies styles, then scrolls to the current item once layout has given the tabs their
     * widths.
     */
    public void populateTabs() {
        AppMethodBeat.i(19413);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7253, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19413);
            return;
        }
        tabsContainer.removeAllViews();
        // Cleared together with the tabs, so badge indexes restart at 0 alongside the new
        // children.
        tipViews.clear();

        // Has to be set before any tab is added, because addTab compares each position with
        // tabCount - 1 to pad the last tab.
        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount; i++) {
            if (viewPager.getAdapter() instanceof IconProvider) {
                addIconTab(i, ((IconProvider) viewPager.getAdapter()).getIconResId(i));
            } else {
                // A null page title makes toString throw, so text adapters must return a title for
                // every page.
                addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }
        updateTabStyles();

        // Tab edges are known only after layout. The listener removes itself on its first call, so
        // it runs once for each populateTabs.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onGlobalLayout() {
                AppMethodBeat.i(19469);
                if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7315, new Class[0], Void.TYPE).isSupported) {
                    AppMethodBeat.o(19469);
                    return;
                }
                // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Resetting currentPosition moves the indicator under the pager's item.
                // scrollToTab with offset 0 then brings that tab fully into view.
                currentPosition = viewPager.getCurrentItem();
                scrollToTab(currentPosition, 0);
                AppMethodBeat.o(19469);
            }
        });
        AppMethodBeat.o(19413);
    }

    public void addTextTab(final int position, String title) {
        AppMethodBeat.i(19414);
        if (PatchProxy.proxy(new Object[]{position, title}, this, patchRedirect, false, 7254, new Class[]{int.class, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19414);
            return;
        }
        // The inflated layout must be a ConstraintLayout that holds a TextView with id title, or
        // the cast and the lookup fail. It is inflated against this view for its layout params but
        // not attached here.
        ConstraintLayout tabview = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.sliding_title_item, this, false);
        TextView textView = tabview.findViewById(R.id.title);
        textView.setText(title);
        textView.setGravity(textGravity);
        textView.setSingleLine();
        textView.setTag(animStyle);
        // A ChangeColorText title gets the normal and selected colours it blends between during
        // color-change drags.
        if (textView instanceof ChangeColorText) {
            ((ChangeColorText) textView).setNormalColor(textColor);
            ((ChangeColorText) textView).setChangeColor(selectedTextColor);
        }

        // The badge is attached before addTab, so it is already part of the tab view when padding
        // and layout params are applied.
        addTipView(position, textView, tabview);
        addTab(position, tabview);
        AppMethodBeat.o(19414);
    }

    private void addTipView(int position, TextView textView, ConstraintLayout tabview) {
        AppMethodBeat.i(19415);
        if (PatchProxy.proxy(new Object[]{position, textView, tabview}, this, patchRedirect, false, 7255, new Class[]{int.class, TextView.class, ConstraintLayout.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19415);
            return;
        }
        // With no tips, or no tip for this index, tipViews gets no entry at all.
        if (tabTips == null || position >= tabTips.length) {
            AppMethodBeat.o(19415);
            return;
        }
        String tipRaw = tabTips[position];
        // Numeric tips are clamped by formatTipText, and an empty result means no badge.
        String tip = formatTipText(tipRaw);
        if (!TextUtils.isEmpty(tip)) {
            ShapeTextView tipView = new ShapeTextView(getContext());
            tipView.setId(View.generateViewId());
            tipView.setText(tip);
            tipView.setTextColor(tipTextColor);
            // 8 dp corner radius with a solid fill of tipSolidColor.
            tipView.setCornerSolidColor(ScreenUtils.dp2px(8.0F), tipSolidColor);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tipView.setHeight(ScreenUtils.dp2px(15.0F));
            tipView.setMinWidth(ScreenUtils.dp2px(15.0F));
            tipView.setGravity(Gravity.CENTER);
            // 3.33 dp side padding, so a two-digit count still fits inside the 15 dp minimum
            // width.
            int paddingRL = ScreenUtils.dp2px(3.33f);
            tipView.setPadding(paddingRL, 0, paddingRL, 0);
            tabview.addView(tipView);
            // The ConstraintSet is cloned after addView so that it includes the badge. The badge's
            // start is tied to the title's end and the tops are aligned. It is then shifted 4 dp
            // left, so it overlaps the title's top-right corner.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(tabview);
            constraintSet.connect(tipView.getId(), ConstraintSet.START, textView.getId(), ConstraintSet.END);
            constraintSet.connect(tipView.getId(), ConstraintSet.TOP, textView.getId(), ConstraintSet.TOP);
            float moveOffset = SizeUtils.dp2px(4.0F);
            constraintSet.setTranslationX(tipView.getId(), -moveOffset);
            constraintSet.applyTo(tabview);
            tipViews.add(tipView);
        } else {
            // The null placeholder keeps list indexes aligned with tab positions for later
            // setTipText calls.
            tipViews.add(null);
        }

        AppMethodBeat.o(19415);
    }

    public void setTabTips(String[] tabTips) {
        this.tabTips = tabTips;
    }

    /**
     * Updates or removes a badge that already exists. Positions past the end of tipViews, or with
     * a null entry, are ignored, so a badge cannot be created here for a tab that had none. An
     * empty formatted text detaches the badge from its tab, while its list entry stays.
     */
    public void setTipText(int position, String tip) {
        AppMethodBeat.i(19416);
        if (PatchProxy.proxy(new Object[]{position, tip}, this, patchRedirect, false, 7256, new Class[]{int.class, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19416);
            return;
        }
        if (position < tipViews.size()) {
            ShapeTextView tipView = tipViews.get(position);
            if (tipView == null) {
                AppMethodBeat.o(19416);
                return;
            }
            String text = formatTipText(tip);
            if (TextUtils.isEmpty(text)) {
                ViewGroup parent = (ViewGroup) tipView.getParent();
                if (parent != null) {
                    parent.removeView(tipView);
                }
            } else {
                tipView.setText(text);
            }
        }
        AppMethodBeat.o(19416);
    }

    /**
     * Clamps numeric tips for display: 0 or less gives empty text, which hides the badge; 1 to 99
     * give the number itself; larger values give "99+". For example, "5" gives "5", "120" gives
     * "99+" and "-3" gives "". Text that does not parse, such as " 5" or "new", is returned
     * unchanged, and null comes back as null.
     */
    private String formatTipText(String tip) {
        AppMethodBeat.i(19417);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tip}, this, patchRedirect, false, 7257, new Class[]{String.class}, String.class);
        if (proxyResult.isSupported) {
            String str = (String) proxyResult.result;
            AppMethodBeat.o(19417);
            return str;
        }
        try {
            String result = "";
            int intNum = Integer.parseInt(tip);
            if (intNum <= 0) {
                result = "";
            } else if (intNum <= 99) {
                result = String.valueOf(intNum);
            } else {
                result = "99+";
            }
            AppMethodBeat.o(19417);
            return result;
        } catch (NumberFormatException e) {
            AppMethodBeat.o(19417);
            return tip;
        }
    }


    /**
     * An ImageButton tab has no title, so findTitleView returns null for it and updateTabStyles
     * stops at the first such tab.
     */
    private void addIconTab(final int position, int resId) {
        AppMethodBeat.i(19418);
        if (PatchProxy.proxy(new Object[]{position, new Integer(resId)}, this, patchRedirect, false, 7258, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19418);
            return;
        }
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setImageResource(resId);
        addTab(position, imageButton);
        AppMethodBeat.o(19418);
    }

    public void addTab(final int position, View tabView) {
        AppMethodBeat.i(19419);
        if (PatchProxy.proxy(new Object[]{position, tabView}, this, patchRedirect, false, 7259, new Class[]{Integer.TYPE, View.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19419);
            return;
        }
        // Focusable so the tab can take focus, for example from key navigation.
        tabView.setFocusable(true);
        tabView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onClick(View v) {
                AppMethodBeat.i(19470);
                // Even when the proxy handles the click, it is still reported to
                // AopAutoTrackHelper before returning.
                if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 7316, new Class[]{View.class}, Void.TYPE).isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(v);
                    AppMethodBeat.o(19470);
                    return;
                }
                // Compared with the pager's item at click time, before setCurrentItem below
                // changes it.
                if (viewPager.getCurrentItem() == position) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabReselected(v, position);
                    }
                } else {
                    if (tabClickListener != null) {
                        tabClickListener.onTabSelected(v, position);
                    }
                }
                // Runs for reselection too. Selecting the page that is already current leaves the
                // pager on it.
                viewPager.setCurrentItem(position, smoothScroll);
                AopAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(19470);
            }
        });

        // Only the last tab gets paddingForLastTabRight on its right side. This relies on tabCount
        // already holding the final count while tabs are added in order.
        if (position == tabCount - 1) {
            tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight + paddingForLastTabRight, tabBottomPadding);
        } else {
            tabView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, tabBottomPadding);
        }
        // Inserted at index position, so children stay in page order.
        tabsContainer.addView(tabView, position, shouldExpand ? weightParams : wrapParams);
        AppMethodBeat.o(19419);
    }

    /**
     * Scans only the direct children of a ViewGroup and returns the last one that is a
     * DotTextView. It returns null for a view that is not a group, or for a group with no such
     * child.
     */
    private TextView findTitleView(View tab) {
        AppMethodBeat.i(19420);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tab}, this, patchRedirect, false, 7261, new Class[]{View.class}, TextView.class);
        if (proxyResult.isSupported) {
            TextView textView = (TextView) proxyResult.result;
            AppMethodBeat.o(19420);
            return textView;
        }
        TextView textView = null;
        if (tab instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) tab;
            for (int i = 0, count = vp.getChildCount(); i < count; i++) {
                View child = vp.getChildAt(i);
                if (child instanceof DotTextView) {
                    textView = (TextView) child;
                }
            }
        }
        AppMethodBeat.o(19420);
        return textView;
    }

    /**
     * Reapplies the base style to each title, then the selected overrides for currentTab, then the
     * animStyle end state. The loop breaks at the first tab without a title, so any later tabs are
     * left unstyled.
     */
    public void updateTabStyles() {
        AppMethodBeat.i(19421);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7262, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19421);
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            View viewGroup = v;
            TextView tab_title = findTitleView(viewGroup);

            if (tab_title == null) {
                break;
            }

            // The background goes on the title itself, not on the tab container view.
            tab_title.setBackgroundResource(tabBackground);
            // textSize already holds pixels, so the unit here is PX.
            tab_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab_title.setTextColor(textColor);

            // The first title's typeface is captured once and shared with all tabs, so fontStyle
            // is always applied on top of the same base typeface.
            if (typeface == null) {
                typeface = tab_title.getTypeface();
            }
            tab_title.setTypeface(typeface, fontStyle);

            // title holds the text before any upper-casing, and it is also the key used to look up
            // drawables below.
            String title = tab_title.getText().toString();
            if (allCaps) {
                // From API 14 the caps are a display transform, so the stored text stays as it
                // was. Older levels replace the text itself.
                if (Build.VERSION.SDK_INT >= 14) {
                    tab_title.setAllCaps(true);
                } else {
                    tab_title.setText(title.toUpperCase(locale));
                }
            }

            TextPaint paint = tab_title.getPaint();
            // The base fake-bold flag is set first and then replaced for the selected tab.
            paint.setFakeBoldText(textBold);
            if (i == currentTab) {
                tab_title.setTextColor(selectedTextColor);
                tab_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                paint.setFakeBoldText(selectTextBold);
            }
            // Runs after the colours are set, so the alpha styles apply withAlpha to the colour
            // just chosen.
            applyTabState(tab_title, i == currentTab);
            if (drawables.containsKey(title)) {
                Drawable drawable = drawables.get(title);
                // A tab with a drawable always uses the selected colour, selected or not.
                tab_title.setTextColor(selectedTextColor);
                tab_title.setCompoundDrawablePadding(dpToPx(1.7f));
                // The bounds are shifted 8 px down. The same drawable object is placed on both the
                // left and the right.
                drawable.setBounds(0, 8, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 8);
                tab_title.setCompoundDrawables(drawable, null, drawable, null);
            }
        }
        AppMethodBeat.o(19421);
    }

    /**
     * Positions outside 0 to tabCount - 1 are ignored. The child is cast to ConstraintLayout, so
     * an icon tab at that index makes the cast throw.
     */
    public void setTabText(int position, String text) {
        AppMethodBeat.i(19422);
        if (PatchProxy.proxy(new Object[]{position, text}, this, patchRedirect, false, 7265, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19422);
            return;
        }
        if (position >= 0 && position < tabCount) {
            View v = tabsContainer.getChildAt(position);
            ConstraintLayout viewGroup = (ConstraintLayout) v;
            TextView textView = findTitleView(viewGroup);
            if (textView != null) {
                textView.setText(text);
            }
        }
        AppMethodBeat.o(19422);
    }

    /**
     * Same bounds and cast as setTabText, but sets styled text. updateTabStyles later reads it
     * back through toString for the drawables lookup.
     */
    public void setTabSpannableText(int position, SpannableString spannableString) {
        AppMethodBeat.i(19423);
        if (PatchProxy.proxy(new Object[]{position, spannableString}, this, patchRedirect, false, 7266, new Class[]{Integer.TYPE, SpannableString.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19423);
            return;
        }
        if (position >= 0 && position < tabCount) {
            View v = tabsContainer.getChildAt(position);
            ConstraintLayout viewGroup = (ConstraintLayout) v;
            TextView tv = findTitleView(viewGroup);
            if (tv != null) {
                tv.setText(spannableString);
            }
        }
        AppMethodBeat.o(19423);
    }

    /**
     * Returns null for an out-of-range index or for a tab without a DotTextView title.
     */
    public TextView getTabTextView(int index) {
        AppMethodBeat.i(19424);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{index}, this, patchRedirect, false, 7267, new Class[]{Integer.TYPE}, TextView.class);
        if (proxyResult.isSupported) {
            TextView textView = (TextView) proxyResult.result;
            AppMethodBeat.o(19424);
            return textView;
        }
        if (index >= 0 && index < tabCount) {
            View v = tabsContainer.getChildAt(index);
            ConstraintLayout viewGroup = (ConstraintLayout) v;
            TextView textView = findTitleView(viewGroup);
            AppMethodBeat.o(19424);
            return textView;
        }
        AppMethodBeat.o(19424);
        return null;
    }

    /**
     * Scrolls just far enough to keep the moving tab inside the leftOffset and rightOffset
     * margins. The left check uses the current tab's left edge plus its own width times the
     * offset. The right check uses its right edge plus the next tab's width times the offset.
     */
    public void scrollToTab(int tabPosition, float positionOffset) {
        AppMethodBeat.i(19425);
        if (PatchProxy.proxy(new Object[]{tabPosition, positionOffset}, this, patchRedirect, false, 7268, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19425);
            return;
        }
        if (tabCount == 0) {
            AppMethodBeat.o(19425);
            return;
        }

        // Guards against a position that has no tab, for example while the pager is ahead of the
        // tab list.
        if (tabsContainer.getChildAt(tabPosition) == null) {
            AppMethodBeat.o(19425);
            return;
        }

        int currentLeft = getChildLeft(tabPosition);
        int currentRight = getChildRight(tabPosition);

        int currentWidth = tabsContainer.getChildAt(tabPosition).getWidth();
        // For the last tab there is no next tab, so its own width stands in.
        int nextWidth = tabsContainer.getChildAt(tabPosition + 1 < tabCount ? tabPosition + 1 : tabPosition)
                .getWidth();

        // Example: a left edge of 300, a width of 100 and an offset of 0.5 give 350. With scrollX
        // 0 and leftOffset 30, 350 is not below 30, so there is no left scroll.
        float currentOffsetLeft = currentLeft + currentWidth * positionOffset;
        if (currentOffsetLeft < getScrollX() + leftOffset) {
            // Scrolls so that the tab's moving left edge sits exactly leftOffset from the visible
            // left edge.
            scrollTo((int) (currentOffsetLeft - leftOffset), 0);
        }

        // Read after the left scroll, because scrollTo updates scrollX at once. Example: with
        // width 360, rightOffset 21 and scrollX 0, this is 339.
        float currentOffsetRight = getScrollX() + getWidth() - rightOffset;
        float nextOffsetRight = currentRight + nextWidth * positionOffset;
        // Continuing the example: a right edge of 400 and a next width of 120 at offset 0.5 give
        // 460. That exceeds 339, so the strip scrolls to 460 - 360 + 21 = 121.
        if (currentOffsetRight < nextOffsetRight) {
            scrollTo((int) (nextOffsetRight - getWidth() + rightOffset), 0);
        }
        AppMethodBeat.o(19425);
    }

    /**
     * Left edge of the tab within tabsContainer, which includes the container's startOffset
     * padding. It throws when no child exists at that index, so scrollToTab checks first.
     */
    private int getChildLeft(int tabPosition) {
        AppMethodBeat.i(19426);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tabPosition}, this, patchRedirect, false, 7270, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = (Integer) proxyResult.result;
            AppMethodBeat.o(19426);
            return intValue;
        }
        int left = tabsContainer.getChildAt(tabPosition).getLeft();
        AppMethodBeat.o(19426);
        return left;
    }

    /**
     * Right edge of the tab within tabsContainer. It has the same precondition as getChildLeft.
     */
    private int getChildRight(int tabPosition) {
        AppMethodBeat.i(19427);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{tabPosition}, this, patchRedirect, false, 7271, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = (Integer) proxyResult.result;
            AppMethodBeat.o(19427);
            return intValue;
        }
        int right = tabsContainer.getChildAt(tabPosition).getRight();
        AppMethodBeat.o(19427);
        return right;
    }

    /**
     * onDraw runs before the children are drawn, so the indicator, underline and dividers are
     * painted beneath the tab views.
     */
    @Override
    public void onDraw(Canvas canvas) {
        AppMethodBeat.i(19428);
        if (PatchProxy.proxy(new Object[]{canvas}, this, patchRedirect, false, 7272, new Class[]{Canvas.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19428);
            return;
        }
        super.onDraw(canvas);
        // Nothing is painted in the layout editor or before any tabs exist.
        if (isInEditMode() || tabCount == 0) {
            AppMethodBeat.o(19428);
            return;
        }

        final int height = getHeight();
        if (drawIndicator) {
            // If currentPosition has no tab, for example after a rebuild with fewer pages, the
            // indicator falls back to the first tab.
            View currentTabView = tabsContainer.getChildAt(currentPosition);
            if(currentTabView == null) {
                currentTabView = tabsContainer.getChildAt(0);
            }
            TextView titleView = findTitleView(currentTabView);
            float lineLeft = currentTabView.getLeft();
            float lineRight;
            // On the last tab the extra right padding is left out, so the indicator covers the
            // same part that it covers on the other tabs.
            if (currentPosition != tabCount - 1) {
                lineRight = currentTabView.getRight();
            } else {
                lineRight = currentTabView.getRight() - paddingForLastTabRight;
            }
            // A tab with a title drawable has the indicator pulled in by the drawable's width on
            // both sides.
            if (titleView != null && drawables.containsKey(titleView.getText().toString())) {
                Drawable drawable = drawables.get(titleView.getText().toString());
                lineLeft += drawable.getIntrinsicWidth();
                lineRight -= drawable.getIntrinsicWidth();
            }
            //We will have transition, so calculate it's position
            if (positionOffset > 0f && currentPosition < tabCount - 1) {
                // Only when a drag is under way and a next tab exists are the current edges
                // blended toward that tab.
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                TextView nextTitleView = findTitleView(nextTab);
                float nextTabLeft = nextTab.getLeft();
                float nextTabRight;

                // The next tab gets the same last-tab and drawable adjustments as the current one,
                // so the blend runs between like-for-like edges.
                if (currentPosition + 1 != tabCount - 1) {
                    nextTabRight = nextTab.getRight();
                } else {
                    nextTabRight = nextTab.getRight() - paddingForLastTabRight;
                }

                if (nextTitleView != null && drawables.containsKey(nextTitleView.getText().toString())) {
                    Drawable drawable = drawables.get(nextTitleView.getText().toString());
                    nextTabLeft += drawable.getIntrinsicWidth();
                    nextTabRight -= drawable.getIntrinsicWidth();
                }

                // Linear blend. With offset 0.25, a current left of 0 and a next left of 200,
                // lineLeft = 0.25 × 200 + 0.75 × 0 = 50.
                lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
                lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
            }

            indicator.setStartX(lineLeft);
            indicator.setEndX(lineRight);
            // The indicator gets the whole view height and decides for itself where to draw within
            // it.
            indicator.setIndicatorHeight2(height);

            indicator.draw(canvas);
        }

        // draw underline
        underlinePaint.setColor(underlineColor);
        // Covers the full container width and the bottom underlineHeight pixels. With the default
        // height of 0 the rectangle is empty.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);

        dividerPaint.setColor(dividerColor);
        // Draws one line at the right edge of every tab except the last, inset dividerPadding from
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
        AppMethodBeat.o(19428);
    }

    /**
     * During a drag, the current title's progress falls from 1 to 0 as it fills from the right,
     * while the next title's rises from 0 to 1 from the left; an offset of 0.3 gives 0.7 and 0.3.
     * At offset 0 every tab is restyled to its settled state.
     */
    private void updateColorChangeProgress(int position, float positionOffset) {
        AppMethodBeat.i(19429);
        if (PatchProxy.proxy(new Object[]{position, positionOffset}, this, patchRedirect, false, 7273, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19429);
            return;
        }
        if (positionOffset > 0) {
            View currentView = tabsContainer.getChildAt(position);
            if (currentView == null) {
                AppMethodBeat.o(19429);
                return;
            }
            TextView currentTitleView = findTitleView(currentView);
            if (currentTitleView instanceof ChangeColorText) {
                ChangeColorText changeColorText1 = (ChangeColorText) currentTitleView;
                changeColorText1.setDirection(ChangeColorText.TextDirection.FROM_RIGHT_TO_LEFT);
                float progress = 1 - positionOffset;
                changeColorText1.setCurrentProgress(progress);
            }
            // The current title has already been updated when a missing next tab ends the method.
            View nextView = tabsContainer.getChildAt(position + 1);
            if (nextView == null) {
                AppMethodBeat.o(19429);
                return;
            }
            TextView nextTitleView = findTitleView(nextView);
            if (nextTitleView instanceof ChangeColorText) {
                ChangeColorText changeColorText2 = (ChangeColorText) nextTitleView;
                changeColorText2.setDirection(ChangeColorText.TextDirection.FROM_LEFT_TO_RIGHT);
                changeColorText2.setCurrentProgress(positionOffset);
            }
        } else if (positionOffset == 0) {
            updateTabStyles();
        }
        AppMethodBeat.o(19429);
    }

    /**
     * Settles a ChangeColorText at progress 1, fully the selected colour, when it is the current
     * tab, and at 0 otherwise. Other TextViews are left untouched.
     */
    private void setColorChangeState(TextView currentTitleView, boolean isCurrentTab) {
        AppMethodBeat.i(19430);
        if (PatchProxy.proxy(new Object[]{currentTitleView, new Byte(isCurrentTab ? (byte) 1 : 0)}, this, patchRedirect, false, 7274, new Class[]{TextView.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19430);
            return;
        }
        if (!(currentTitleView instanceof ChangeColorText)) {
            AppMethodBeat.o(19430);
            return;
        }
        if (isCurrentTab) {
            ((ChangeColorText) currentTitleView).setCurrentProgress(1);
        } else {
            ((ChangeColorText) currentTitleView).setCurrentProgress(0);
        }
        AppMethodBeat.o(19430);
    }

    /**
     * Keeps the selected title at scale 1 and scales the others to scaleRate. The pivot is the
     * horizontal centre and, vertically, the bottom of a text-sized band centred in the view: a
     * height of 60 with a text size of 30 gives 60 - 15 = 45.
     */
    private void applyScaleState(TextView tab_title, boolean isCurrentTab) {
        AppMethodBeat.i(19431);
        if (PatchProxy.proxy(new Object[]{tab_title, new Byte(isCurrentTab ? (byte) 1 : 0)}, this, patchRedirect, false, 7275, new Class[]{TextView.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19431);
            return;
        }
        int width = tab_title.getWidth();
        int height = tab_title.getHeight();
        if (isCurrentTab) {
            tab_title.setScaleX(1);
            tab_title.setScaleY(1);
        } else {
            tab_title.setScaleX(scaleRate);
            tab_title.setScaleY(scaleRate);
        }
        tab_title.setPivotX((float) width / 2);
        tab_title.setPivotY(height - (height - tab_title.getTextSize()) / 2);
        AppMethodBeat.o(19431);
    }

    /**
     * Keeps the current text colours and replaces only their alpha: maxAlpha for the selected
     * title and minAlpha for the others.
     */
    private void applyAlphaState(TextView tab_title, boolean isCurrentTab) {
        AppMethodBeat.i(19432);
        if (PatchProxy.proxy(new Object[]{tab_title, new Byte(isCurrentTab ? (byte) 1 : 0)}, this, patchRedirect, false, 7276, new Class[]{TextView.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19432);
            return;
        }
        if (isCurrentTab) {
            ColorStateList color = tab_title.getTextColors().withAlpha((int) maxAlpha);
            tab_title.setTextColor(color);
        } else {
            ColorStateList color = tab_title.getTextColors().withAlpha((int) minAlpha);
            tab_title.setTextColor(color);
        }
        AppMethodBeat.o(19432);
    }

    /**
     * Both settled states are applied in turn, scale first and then alpha.
     */
    private void applyScaleAndAlpha(TextView tab_title, boolean isCurrentTab) {
        AppMethodBeat.i(19433);
        if (PatchProxy.proxy(new Object[]{tab_title, new Byte(isCurrentTab ? (byte) 1 : 0)}, this, patchRedirect, false, 7277, new Class[]{TextView.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19433);
            return;
        }
        applyScaleState(tab_title, isCurrentTab);
        applyAlphaState(tab_title, isCurrentTab);
        AppMethodBeat.o(19433);
    }

    private void updateScaleAnimation(int position, float positionOffset) {
        AppMethodBeat.i(19434);
        if (PatchProxy.proxy(new Object[]{position, positionOffset}, this, patchRedirect, false, 7278, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19434);
            return;
        }
        // Positive offsets interpolate the two titles involved. Offset 0 means the pager has
        // settled, so every tab returns to its settled state.
        if (positionOffset > 0) {
            updateScaleOffset(position, positionOffset);
        } else if (positionOffset == 0) {
            updateTabStyles();
        }
        AppMethodBeat.o(19434);
    }

    private void updateAlphaAnimation(int position, float positionOffset) {
        AppMethodBeat.i(19435);
        if (PatchProxy.proxy(new Object[]{position, positionOffset}, this, patchRedirect, false, 7279, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19435);
            return;
        }
        // Same split as the scale effect, but it blends alpha instead.
        if (positionOffset > 0) {
            updateAlphaColors(position, positionOffset);
        } else if (positionOffset == 0) {
            updateTabStyles();
        }
        AppMethodBeat.o(19435);
    }

    /**
     * Blends the alpha of the current and next titles. max and min are the alphas on a 0 to 1
     * scale, and max falls back to 1 when it is above 1 or not above min.
     */
    private void updateAlphaColors(int position, float positionOffset) {
        AppMethodBeat.i(19436);
        if (PatchProxy.proxy(new Object[]{position, positionOffset}, this, patchRedirect, false, 7280, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19436);
            return;
        }
        View currentView = tabsContainer.getChildAt(position);
        TextView currentTitleView = findTitleView(currentView);
        if (currentTitleView == null) {
            AppMethodBeat.o(19436);
            return;
        }
        View nextTabView = tabsContainer.getChildAt(position + 1);
        TextView nextTitleView = findTitleView(nextTabView);
        if (nextTitleView == null) {
            AppMethodBeat.o(19436);
            return;
        }
        float max = maxAlpha / 255;
        float min = minAlpha / 255;

        if (max > 1 || max <= min) {
            max = 1;
        }

        // Example: maxAlpha 255 and minAlpha 102 give max 1 and min 0.4. At offset 0.5 this is 0.6
        // × 0.5 × 255 + 102 = 178.5, which becomes 178. As the offset nears 1 it falls to 102.
        float alpha = (max - min) * (max - positionOffset) * maxAlpha + minAlpha;
        ColorStateList currentColor = currentTitleView.getTextColors().withAlpha((int) alpha);

        if (currentTitleView != null) {
            currentTitleView.setTextColor(currentColor);
        }
        // With the same numbers, the next title gets 0.6 × 0.5 × 255 + 102 = 178 at offset 0.5 and
        // rises toward 255 as the offset nears 1.
        alpha = (max - min) * positionOffset * maxAlpha + minAlpha;
        ColorStateList nextColor = nextTitleView.getTextColors().withAlpha((int) alpha);
        if (nextTitleView != null) {
            nextTitleView.setTextColor(nextColor);
        }
        AppMethodBeat.o(19436);
    }

    /**
     * 缩放和透明动画
     */
    private void updateScaleAndAlpha(int position, float positionOffset) {
        AppMethodBeat.i(19437);
        if (PatchProxy.proxy(new Object[]{position, positionOffset}, this, patchRedirect, false, 7281, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19437);
            return;
        }
        // Alpha is blended first, then scale, each on the same two titles.
        if (positionOffset > 0) {
            updateAlphaColors(position, positionOffset);
            updateScaleOffset(position, positionOffset);
        } else if (positionOffset == 0) {
            updateTabStyles();
        }
        AppMethodBeat.o(19437);
    }

    /**
     * Scales the current title from 1 down toward scaleRate and the next from scaleRate up toward
     * 1, using the same pivot rule as applyScaleState.
     */
    private void updateScaleOffset(int position, float positionOffset) {
        AppMethodBeat.i(19438);
        if (PatchProxy.proxy(new Object[]{position, positionOffset}, this, patchRedirect, false, 7282, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19438);
            return;
        }
        View currentView = tabsContainer.getChildAt(position);
        TextView currentTitleView = findTitleView(currentView);
        if (currentTitleView == null) {
            AppMethodBeat.o(19438);
            return;
        }
        View nextTabView = tabsContainer.getChildAt(position + 1);
        TextView nextTitleView = findTitleView(nextTabView);
        if (nextTitleView == null) {
            AppMethodBeat.o(19438);
            return;
        }
        // With scaleRate 0.8 and offset 0.25, the current title gets 0.8 + 0.2 × 0.75 = 0.95.
        currentTitleView.setScaleX(scaleRate + (1 - scaleRate) * (1 - positionOffset));
        currentTitleView.setScaleY(scaleRate + (1 - scaleRate) * (1 - positionOffset));
        currentTitleView.setPivotX(currentTitleView.getWidth() / 2.0F);
        currentTitleView.setPivotY(currentTitleView.getHeight() - (currentTitleView.getHeight() - currentTitleView.getTextSize()) / 2);
        // With the same numbers, the next title gets 0.8 + 0.2 × 0.25 = 0.85. The two values
        // always add up to scaleRate + 1.
        nextTitleView.setScaleX(scaleRate + (1 - scaleRate) * positionOffset);
        nextTitleView.setScaleY(scaleRate + (1 - scaleRate) * positionOffset);
        nextTitleView.setPivotX(nextTitleView.getWidth() / 2.0F);
        nextTitleView.setPivotY(nextTitleView.getHeight() - (nextTitleView.getHeight() - nextTitleView.getTextSize()) / 2);
        AppMethodBeat.o(19438);
    }

    /**
     * Read only in addTab, so it affects only tabs built after this call.
     */
    public void setTabBottomPadding(int tabBottomPadding) {
        this.tabBottomPadding = tabBottomPadding;
    }

    /**
     * Read during each drag frame and each restyle, so it takes effect from the next pager event.
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * Called from onPageScrolled with each frame's page and offset.
     */
    public  void applyAnimation(int position, float offset) {
        AppMethodBeat.i(19439);
        if (PatchProxy.proxy(new Object[]{position, offset}, this, patchRedirect, false, 7283, new Class[]{Integer.TYPE, Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19439);
            return;
        }
        switch (animStyle) {
            case 115: // color change
                updateColorChangeProgress(position, offset);
                break;
            case 116: // alpha
                updateAlphaAnimation(position, offset);
                break;
            case 114: // scale
                updateScaleAnimation(position, offset);
                break;
            case 117: // scale and alpha
                updateScaleAndAlpha(position, offset);
                break;
        }
        AppMethodBeat.o(19439);
    }

    /**
     * The boolean parameter named position is true for the selected title. While positionOffset
     * lies strictly between 0 and 1 a drag is in progress, so the per-frame updates keep control
     * and the settled states are not applied.
     */
    public  void applyTabState(TextView tabTextView, boolean position) {
        AppMethodBeat.i(19440);
        if (PatchProxy.proxy(new Object[]{tabTextView, new Byte(position ? (byte) 1 : 0)}, this, patchRedirect, false, 7284, new Class[]{TextView.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19440);
            return;
        }
        if (positionOffset < 1 && positionOffset > 0) {
            AppMethodBeat.o(19440);
            return;
        }
        switch (animStyle) {
            case 115: // color change
                setColorChangeState(tabTextView, position);
                break;
            case 116: // alpha
                applyAlphaState(tabTextView, position);
                break;
            case 114: // scale
                applyScaleState(tabTextView, position);
                break;
            case 117: // scale and alpha
                applyScaleAndAlpha(tabTextView, position);
                break;
        }
        AppMethodBeat.o(19440);
    }

    /**
     * Stores the gravity for title TextViews. It is read only in addTextTab, so it affects tabs
     * built afterwards.
     */
    public void setGravity(int gravity) {
        this.textGravity = gravity;
    }

    /**
     * Used by the next drag frame or restyle.
     */
    public void setScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
    }

    /**
     * Takes effect at the next updateTabStyles, such as the one run by onPageSelected.
     */
    public void setSelectTextBold(boolean selectTextBold) {
        this.selectTextBold = selectTextBold;
    }

    public void setTextBold(boolean bold) {
        this.textBold = bold;
    }

    /**
     * Also passes the colour to the existing indicator, then invalidates so the next onDraw shows
     * it.
     */
    public void setIndicatorColor(int indicatorColor) {
        AppMethodBeat.i(19441);
        if (PatchProxy.proxy(new Object[]{indicatorColor}, this, patchRedirect, false, 7285, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19441);
            return;
        }
        this.indicatorColor = indicatorColor;
        if (indicator != null) {
            indicator.setIndicatorColor2(indicatorColor);
        }
        invalidate();
        AppMethodBeat.o(19441);
    }

    public void setIndicatorColorResource(int resId) {
        AppMethodBeat.i(19442);
        if (PatchProxy.proxy(new Object[]{new Integer(resId)}, this, patchRedirect, false, 7286, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19442);
            return;
        }

        // The resource is resolved to a colour int before it is stored and passed on, as in
        // setIndicatorColor.
        this.indicatorColor = getResources().getColor(resId);
        if (indicator != null) {
            indicator.setIndicatorColor2(indicatorColor);
        }
        invalidate();
        AppMethodBeat.o(19442);
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    /**
     * The value is in pixels with no dip conversion, unlike setLeftOffset.
     */
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        AppMethodBeat.i(19443);
        if (PatchProxy.proxy(new Object[]{indicatorLineHeightPx}, this, patchRedirect, false, 7287, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19443);
            return;
        }
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
        AppMethodBeat.o(19443);
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    /**
     * onDraw sets the underline paint colour from this field on every frame.
     */
    public void setUnderlineColor(int underlineColor) {
        AppMethodBeat.i(19444);
        if (PatchProxy.proxy(new Object[]{underlineColor}, this, patchRedirect, false, 7288, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19444);
            return;
        }
        this.underlineColor = underlineColor;
        invalidate();
        AppMethodBeat.o(19444);
    }

    public void setUnderlineColorResource(int resId) {
        AppMethodBeat.i(19445);
        if (PatchProxy.proxy(new Object[]{new Integer(resId)}, this, patchRedirect, false, 7289, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19445);
            return;
        }

        // Resolved once here, so a later theme change does not update it.
        this.underlineColor = getResources().getColor(resId);
        invalidate();
        AppMethodBeat.o(19445);
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public void setDividerColor(int dividerColor) {
        AppMethodBeat.i(19446);
        if (PatchProxy.proxy(new Object[]{dividerColor}, this, patchRedirect, false, 7290, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19446);
            return;
        }
        this.dividerColor = dividerColor;
        invalidate();
        AppMethodBeat.o(19446);
    }

    public void setDividerColorResource(int resId) {
        AppMethodBeat.i(19447);
        if (PatchProxy.proxy(new Object[]{new Integer(resId)}, this, patchRedirect, false, 7291, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19447);
            return;
        }
        this.dividerColor = getResources().getColor(resId);
        invalidate();
        AppMethodBeat.o(19447);
    }

    public int getDividerColor() {
        return dividerColor;
    }

    /**
     * In pixels. Drawn as the bottom band of the view in onDraw.
     */
    public void setUnderlineHeight(int underlineHeightPx) {
        AppMethodBeat.i(19448);
        if (PatchProxy.proxy(new Object[]{underlineHeightPx}, this, patchRedirect, false, 7292, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19448);
            return;
        }
        this.underlineHeight = underlineHeightPx;
        invalidate();
        AppMethodBeat.o(19448);
    }

    /**
     * In pixels. Only the field changes here.
     */
    public void setUnderlinePaddingLeftRight(int underlinePadding) {
        AppMethodBeat.i(19449);
        if (PatchProxy.proxy(new Object[]{underlinePadding}, this, patchRedirect, false, 7293, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19449);
            return;
        }

        this.underlinePaddingLeftRight = underlinePadding;
        invalidate();
        AppMethodBeat.o(19449);
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    /**
     * In pixels. It is the inset of each divider line from the top and bottom in onDraw.
     */
    public void setDividerPadding(int dividerPaddingPx) {
        AppMethodBeat.i(19450);
        if (PatchProxy.proxy(new Object[]{dividerPaddingPx}, this, patchRedirect, false, 7294, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19450);
            return;
        }
        this.dividerPadding = dividerPaddingPx;
        invalidate();
        AppMethodBeat.o(19450);
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    /**
     * Takes dips and stores truncated pixels: 10 dip at density 2.75 gives 27 px.
     */
    public void setLeftOffset(int leftOffset) {
        AppMethodBeat.i(19451);
        if (PatchProxy.proxy(new Object[]{leftOffset}, this, patchRedirect, false, 7295, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19451);
            return;
        }

        this.leftOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftOffset, displayMetrics);
        invalidate();
        AppMethodBeat.o(19451);
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    /**
     * Rounds to the nearest pixel: 10 dip at density 2.75 is 27.5, plus 0.5 gives 28 px. The
     * container padding is updated at once.
     */
    public void setStartOffset(int startOffset) {
        AppMethodBeat.i(19452);
        if (PatchProxy.proxy(new Object[]{startOffset}, this, patchRedirect, false, 7296, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19452);
            return;
        }

        this.startOffset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                startOffset, displayMetrics) + 0.5f);
        tabsContainer.setPadding(this.startOffset, 0, 0, 0);
        invalidate();
        AppMethodBeat.o(19452);
    }

    public int getStartOffset() {
        return startOffset;
    }

    /**
     * Takes dips and stores truncated pixels, like setLeftOffset. scrollToTab reads it on the next
     * scroll.
     */
    public void setRightOffset(int rightOffset) {
        AppMethodBeat.i(19453);
        if (PatchProxy.proxy(new Object[]{rightOffset}, this, patchRedirect, false, 7297, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19453);
            return;
        }

        this.rightOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightOffset, displayMetrics);
        invalidate();
        AppMethodBeat.o(19453);
    }

    public int getRightOffset() {
        return rightOffset;
    }

    /**
     * Tabs that already exist keep the params they were added with. The new choice applies when
     * addTab next runs.
     */
    public void setShouldExpand(boolean shouldExpand) {
        AppMethodBeat.i(19454);
        if (PatchProxy.proxy(new Object[]{new Byte(shouldExpand ? (byte) 1 : 0)}, this, patchRedirect, false, 7298, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19454);
            return;
        }
        this.shouldExpand = shouldExpand;
        requestLayout();
        AppMethodBeat.o(19454);
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    /**
     * Read only by createIndicator, which builds a LineIndicator just once.
     */
    public void setRoundedIndicator(boolean roundedIndicator) {
        this.roundedIndicator = roundedIndicator;
    }

    /**
     * Read by updateTabStyles on its next run.
     */
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /**
     * Converted with COMPLEX_UNIT_DIP, so it does not follow the font scale: 14 at density 3 gives
     * 42 px. All titles are then restyled.
     */
    public void setTextSize(int textSizeSp) {
        AppMethodBeat.i(19455);
        if (PatchProxy.proxy(new Object[]{textSizeSp}, this, patchRedirect, false, 7299, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19455);
            return;
        }
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                textSizeSp, displayMetrics);
        updateTabStyles();
        AppMethodBeat.o(19455);
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * Restyles at once, so every unselected title picks up the colour.
     */
    public void setTextColor(int textColor) {
        AppMethodBeat.i(19456);
        if (PatchProxy.proxy(new Object[]{textColor}, this, patchRedirect, false, 7300, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19456);
            return;
        }
        this.textColor = textColor;
        updateTabStyles();
        AppMethodBeat.o(19456);
    }

    public void setTextColorResource(int resId) {
        AppMethodBeat.i(19457);
        if (PatchProxy.proxy(new Object[]{new Integer(resId)}, this, patchRedirect, false, 7301, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19457);
            return;
        }

        this.textColor = getResources().getColor(resId);
        updateTabStyles();
        AppMethodBeat.o(19457);
    }

    /**
     * Uses the same dip conversion as setTextSize and is applied only to currentTab's title.
     */
    public void setSelectedTabTextSize(int textSizeSp) {
        AppMethodBeat.i(19458);
        if (PatchProxy.proxy(new Object[]{textSizeSp}, this, patchRedirect, false, 7302, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19458);
            return;
        }
        this.selectedTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                textSizeSp, displayMetrics);
        updateTabStyles();
        AppMethodBeat.o(19458);
    }

    /**
     * Restyles at once. Titles that have a drawable also use this colour.
     */
    public void setSelectedTabTextColor(int selectedTextColor) {
        AppMethodBeat.i(19459);
        if (PatchProxy.proxy(new Object[]{selectedTextColor}, this, patchRedirect, false, 7303, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19459);
            return;
        }
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
        AppMethodBeat.o(19459);
    }

    /**
     * Read only when createIndicator builds the LineIndicator.
     */
    public void setFullIndicatorWidth(boolean fullIndicatorWidth) {
        this.fullIndicatorWidth = fullIndicatorWidth;
    }

    public int getIndicatorFixedWidth() {
        return indicatorFixedWidth;
    }

    /**
     * The value is passed straight to the indicator object, which the constructor creates while
     * drawIndicator is at its default of true.
     */
    public void setIndicatorFixedWidth(int indicatorWidth) {
        AppMethodBeat.i(19460);
        if (PatchProxy.proxy(new Object[]{indicatorWidth}, this, patchRedirect, false, 7304, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19460);
            return;
        }
        this.indicatorFixedWidth = indicatorWidth;
        indicator.setFixedWidth(indicatorFixedWidth);
        AppMethodBeat.o(19460);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Combined with the shared typeface in updateTabStyles, which runs here.
     */
    public void setFontStyle(int fontStyle) {
        AppMethodBeat.i(19461);
        if (PatchProxy.proxy(new Object[]{new Integer(fontStyle)}, this, patchRedirect, false, 7306, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19461);
            return;
        }
        this.fontStyle = fontStyle;
        updateTabStyles();
        AppMethodBeat.o(19461);
    }

    /**
     * Applied to the titles on the next updateTabStyles.
     */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    /**
     * In pixels. addTab reads it for tabs added later.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        AppMethodBeat.i(19462);
        if (PatchProxy.proxy(new Object[]{paddingPx}, this, patchRedirect, false, 7307, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19462);
            return;
        }
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
        AppMethodBeat.o(19462);
    }

    /**
     * Takes dips: the field first holds the raw value, then the converted pixels. It is read by
     * addTab for the last tab and by onDraw to trim the indicator.
     */
    public void setPaddingForLastTabRight(int paddingPx) {
        AppMethodBeat.i(19463);
        if (PatchProxy.proxy(new Object[]{paddingPx}, this, patchRedirect, false, 7308, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19463);
            return;
        }
        this.paddingForLastTabRight = paddingPx;
        this.paddingForLastTabRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                this.paddingForLastTabRight, displayMetrics);
        AppMethodBeat.o(19463);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }

    /**
     * Gives direct access to the tab views, which are indexed by page.
     */
    public LinearLayout getTabsContainer() {
        return this.tabsContainer;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    /**
     * Turning it on creates an indicator if none exists. Turning it off keeps the existing object,
     * and onDraw simply skips it.
     */
    public void setDrawIndicator(boolean drawIndicator1) {
        AppMethodBeat.i(19464);
        if (PatchProxy.proxy(new Object[]{new Byte(drawIndicator1 ? (byte) 1 : 0)}, this, patchRedirect, false, 7310, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19464);
            return;
        }
        this.drawIndicator = drawIndicator1;
        createIndicator();
        invalidate();
        AppMethodBeat.o(19464);
    }

    /**
     * Builds only when none exists, so the style, colour, height, rounding, fixed width,
     * full-width flag and underline padding are the values at that moment.
     */
    private void createIndicator() {
        AppMethodBeat.i(19465);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7311, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19465);
            return;
        }
        if (drawIndicator && indicator == null) {
            if (indicatorStyle == 0) {
                indicator = new CircleIndicator(indicatorColor);
            } else {
                indicator = new LineIndicator(indicatorColor, indicatorHeight, roundedIndicator, indicatorFixedWidth, fullIndicatorWidth,
                        underlinePaddingLeftRight);
            }
        }
        AppMethodBeat.o(19465);
    }

    /**
     * Carries the tab index across save and restore after the superclass state. writeToParcel and
     * the Parcel constructor must keep the same order: the superclass state first, then one int.
     */
    public static class SavedState extends BaseSavedState {
        public static ChangeQuickRedirect patchRedirect;
        /**
         * Assigned in the static block below.
         */
        public static final Creator<SavedState> CREATOR;
        int currentTab;

        static {
            AppMethodBeat.i(19476);
            CREATOR = new Creator<SavedState>() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public SavedState createFromParcel(Parcel parcel) {
                    AppMethodBeat.i(19479);
                    // Delegates to createState, which reads the parcel through the private
                    // constructor.
                    SavedState savedState = createState(parcel);
                    AppMethodBeat.o(19479);
                    return savedState;
                }

                @Override
                public SavedState[] newArray(int size) {
                    AppMethodBeat.i(19478);
                    // An array of nulls of the requested size, as Parcelable.Creator expects.
                    SavedState[] savedStates = createStates(size);
                    AppMethodBeat.o(19478);
                    return savedStates;
                }

                public SavedState createState(Parcel parcel) {
                    AppMethodBeat.i(19477);
                    PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{parcel}, this, patchRedirect, false, 7322, new Class[]{Parcel.class}, SavedState.class);
                    if (proxyResult.isSupported) {
                        SavedState savedState = (SavedState) proxyResult.result;
                        AppMethodBeat.o(19477);
                        return savedState;
                    }
                    SavedState savedState = new SavedState(parcel);
                    AppMethodBeat.o(19477);
                    return savedState;
                }

                public SavedState[] createStates(int size) {
                    return new SavedState[size];
                }
            };
            AppMethodBeat.o(19476);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            AppMethodBeat.i(19474);
            // Read after the superclass state, mirroring the order in writeToParcel.
            currentTab = in.readInt();
            AppMethodBeat.o(19474);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            AppMethodBeat.i(19475);
            if (PatchProxy.proxy(new Object[]{dest, new Integer(flags)}, this, patchRedirect, false, 7321, new Class[]{Parcel.class, Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19475);
                return;
            }
            super.writeToParcel(dest, flags);
            // Written after the superclass data, so the read side finds it at the same place.
            dest.writeInt(currentTab);
            AppMethodBeat.o(19475);
        }
    }

    /**
     * The parameter named superState receives the tapped tab view, and position is its index.
     */
    public interface OnTabClickListener {
        void onTabReselected(View superState, int position);

        void onTabSelected(View superState, int position);
    }

    /**
     * An adapter that implements this gets ImageButton tabs built from the returned resources
     * instead of text tabs.
     */
    public interface IconProvider {
        int getIconResId(int index);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        AppMethodBeat.i(19466);
        if (PatchProxy.proxy(new Object[]{state}, this, patchRedirect, false, 7312, new Class[]{Parcelable.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19466);
            return;
        }
        // The cast assumes the state came from onSaveInstanceState. Only currentPosition is
        // restored; currentTab is left for the pager to set.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentTab;
        requestLayout();
        AppMethodBeat.o(19466);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        AppMethodBeat.i(19467);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7313, new Class[0], Parcelable.class);
        if (proxyResult.isSupported) {
            Parcelable parcelable = (Parcelable) proxyResult.result;
            AppMethodBeat.o(19467);
            return parcelable;
        }
        // currentPosition is saved into the field named currentTab.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentTab = currentPosition;
        AppMethodBeat.o(19467);
        return savedState;
    }

    /**
     * Inner class, so it writes the strip's fields directly. Its private constructor means only
     * this class creates it.
     */
    public class PageListener implements ViewPager.OnPageChangeListener {
        public static ChangeQuickRedirect patchRedirect;

        private PageListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            AppMethodBeat.i(19471);
            if (PatchProxy.proxy(new Object[]{new Integer(position), new Float(positionOffset), new Integer(positionOffsetPixels)}, this, patchRedirect, false, 7318, new Class[]{Integer.TYPE, Float.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19471);
                return;
            }
            // Positions with no tab are ignored, for example before populateTabs has built the
            // tabs.
            if (tabsContainer.getChildAt(position) == null) {
                AppMethodBeat.o(19471);
                return;
            }
            // State is set first, so scrollToTab, the animation and the invalidated onDraw all see
            // this frame's values.
            currentPosition = position;
            SlidingTabLayout.this.positionOffset = positionOffset;

            scrollToTab(position, positionOffset);

            applyAnimation(position, positionOffset);
            invalidate();
            // The outside listener is called last and sees the strip already updated.
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            AppMethodBeat.o(19471);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppMethodBeat.i(19472);
            if (PatchProxy.proxy(new Object[]{new Integer(state)}, this, patchRedirect, false, 7319, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19472);
                return;
            }
            // When the pager comes to rest, the strip snaps so the settled item is fully in view
            // with offset 0.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
            AppMethodBeat.o(19472);
        }

        @Override
        public void onPageSelected(int position) {
            AppMethodBeat.i(19473);
            if (PatchProxy.proxy(new Object[]{new Integer(position)}, this, patchRedirect, false, 7320, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(19473);
                return;
            }
            // Moves the selected styling to the new page before the outside listener hears about
            // it.
            currentTab = position;
            updateTabStyles();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
            AppMethodBeat.o(19473);
        }

    }

    /**
     * Rounds to the nearest pixel: 1.7 dp at density 3 is 5.1, plus 0.5 gives 5.
     */
    public int dpToPx(float dp) {
        AppMethodBeat.i(19468);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Float(dp)}, this, patchRedirect, false, 7314, new Class[]{Float.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            int intValue = (Integer) proxyResult.result;
            AppMethodBeat.o(19468);
            return intValue;
        }
        int px = (int) (dp * (getContext().getResources().getDisplayMetrics().density) + 0.5f);
        AppMethodBeat.o(19468);
        return px;
    }

    /**
     * On the 0 to 255 scale; used for unselected titles and as the lower end of the drag blend.
     */
    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
    }


    /**
     * On the 0 to 255 scale; it must be above minAlpha, or the blend in updateAlphaColors treats
     * its upper end as 1.
     */
    public void setMaxAlpha(float maxAlpha) {
        this.maxAlpha = maxAlpha;
    }

    /**
     * Implemented by CircleIndicator and LineIndicator. On each frame, onDraw calls setStartX,
     * setEndX and setIndicatorHeight2 before draw.
     */
    public interface Indicator {
        void setStartX(float v);

        void setEndX(float v);

        void setIndicatorColor2(int indicatorColor);

        void setIndicatorHeight2(int height);

        void setFixedWidth(int indicatorFixedWidth);

        void draw(Canvas canvas);
    }
}

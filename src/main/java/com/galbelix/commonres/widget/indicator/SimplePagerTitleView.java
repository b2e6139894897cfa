/*
 * A text view used as a pager tab title. Callers store colors, a selected flag and a minimum scale
 * on it, and indicators read the box its drawn text occupies. setTvScale either shrinks it toward
 * one edge or restores full size, by comparing a given index with tvScaleIndex. Text changes that
 * alter the content post refreshTask, and detaching from the window removes it again. Most methods
 * first pass their arguments to PatchProxy and skip their body when it reports the call as
 * supported, calling AppMethodBeat.o on both exits so the trace markers stay paired.
 */
package com.galbelix.commonres.widget.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class SimplePagerTitleView extends AppCompatTextView {
    /**
     * Passed to every PatchProxy.proxy call in this class, which decides whether a method body
     * runs.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * Posted when setText changes the content, and removed in onDetachedFromWindow so it does not
     * stay queued after the view leaves the window.
     */
    private Runnable refreshTask;
    protected  int selectedColor, normalColor;
    protected boolean selected;
    /**
     * Factor applied to both axes by shrinkFromLeft and shrinkFromRight; resetScale uses 1.0
     * instead.
     */
    protected float minScale;
    /**
     * This title's own position, compared with the index passed to setTvScale.
     */
    protected int tvScaleIndex;
    /**
     * Last size given to setTextSize(float), in pixels.
     */
    protected float textSize;

    @Override
    public void setTextSize(float textSize) {
        AppMethodBeat.i(19297);
        if (PatchProxy.proxy(new Object[]{new Float(textSize)}, this, patchRedirect, false, 7073, new Class[]{Float.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19297);
            return;
        }
        this.textSize = textSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        AppMethodBeat.o(19297);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public String getTabText() {
        AppMethodBeat.i(19298);
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7076, new Class[0], String.class);
        if (patchResult.isSupported) {
            String patchedText = (String) patchResult.result;
            AppMethodBeat.o(19298);
            return patchedText;
        }
        // Returns an empty string rather than null when the view has no text.
        String tabText = getText() == null ? "" : getText().toString();
        AppMethodBeat.o(19298);
        return tabText;
    }

    public int getContentLeft() {
        AppMethodBeat.i(19299);
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7077, new Class[0], Integer.TYPE);
        if (patchResult.isSupported) {
            int patchedValue = ((Integer) patchResult.result).intValue();
            AppMethodBeat.o(19299);
            return patchedValue;
        }
        // Centers the measured glyph width within the view and adds getLeft(), so the result is in
        // parent coordinates. With left 100, width 200 and text 80 px wide, this gives 100 + 100 -
        // 40 = 160, and getContentRight gives 240 for the same numbers.
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        int contentWidth = bound.width();
        int contentLeft = getLeft() + (getWidth() / 2) - (contentWidth / 2);
        AppMethodBeat.o(19299);
        return contentLeft;
    }

    public int getContentTop() {
        AppMethodBeat.i(19300);
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7078, new Class[0], Integer.TYPE);
        if (patchResult.isSupported) {
            int patchedValue = ((Integer) patchResult.result).intValue();
            AppMethodBeat.o(19300);
            return patchedValue;
        }
        // Height comes from font metrics (top to bottom), not from the glyphs, so it is the same
        // for any text at this size. The result is relative to the view's own top, not to the
        // parent: height 120 with a metrics height of 50.5 truncates to 50 and gives (120 - 50) /
        // 2 = 35.
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        int contentTop = (getHeight() - ((int) contentHeight)) / 2;
        AppMethodBeat.o(19300);
        return contentTop;
    }

    public int getContentRight() {
        AppMethodBeat.i(19301);
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7079, new Class[0], Integer.TYPE);
        if (patchResult.isSupported) {
            int patchedValue = ((Integer) patchResult.result).intValue();
            AppMethodBeat.o(19301);
            return patchedValue;
        }
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        int contentWidth = bound.width();
        int contentRight = getLeft() + (getWidth() / 2) + (contentWidth / 2);
        AppMethodBeat.o(19301);
        return contentRight;
    }

    public int getContentBottom() {
        AppMethodBeat.i(19302);
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7080, new Class[0], Integer.TYPE);
        if (patchResult.isSupported) {
            int patchedValue = ((Integer) patchResult.result).intValue();
            AppMethodBeat.o(19302);
            return patchedValue;
        }
        // Mirrors getContentTop: with the same numbers, (120 + 50) / 2 = 85.
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        int contentBottom = (getHeight() + ((int) contentHeight)) / 2;
        AppMethodBeat.o(19302);
        return contentBottom;
    }

    /**
     * Protected, so only subclasses or classes in this package can create it.
     */
    protected SimplePagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        AppMethodBeat.i(19303);
        if (PatchProxy.proxy(new Object[]{text, type}, this, patchRedirect, false, 7081, new Class[]{CharSequence.class, BufferType.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19303);
            return;
        }
        // TextUtils.equals compares the characters, so setting identical text posts nothing. post
        // defers the task until after super.setText below has stored the new text.
        if (!TextUtils.equals(text, getText())) {
            post(this.refreshTask);
        }
        super.setText(text, type);
        AppMethodBeat.o(19303);
    }

    @Override 
    public void onDetachedFromWindow() {
        AppMethodBeat.i(19304);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7082, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19304);
            return;
        }
        // Any pending refreshTask is dropped here, so it cannot run against a detached view.
        super.onDetachedFromWindow();
        removeCallbacks(this.refreshTask);
        AppMethodBeat.o(19304);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    // Keeps full size at the own index, otherwise shrinks towards the side facing the given index.
    public void setTvScale(int index) {
        AppMethodBeat.i(19305);
        if (PatchProxy.proxy(new Object[]{new Integer(index)}, this, patchRedirect, false, 7084, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19305);
            return;
        }
        // With tvScaleIndex 2, index 3 pins the left edge (pivot x 0) and index 1 pins the right
        // edge (pivot x at the width); index 2 restores scale 1.
        int current = this.tvScaleIndex;
        if (current == index) {
            resetScale();
        } else if (index > current) {
            shrinkFromLeft();
        } else {
            shrinkFromRight();
        }
        AppMethodBeat.o(19305);
    }

    public void shrinkFromRight() {
        AppMethodBeat.i(19306);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7085, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19306);
            return;
        }
        // A pivot at the right edge keeps that edge in place while the view scales down by
        // minScale.
        setPivotX((float) getWidth());
        setPivotY(getScalePivotY());
        setScaleX(this.minScale);
        setScaleY(this.minScale);
        AppMethodBeat.o(19306);
    }

    public void shrinkFromLeft() {
        AppMethodBeat.i(19307);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7086, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19307);
            return;
        }
        // A pivot at the left edge keeps that edge in place while the view scales down.
        setPivotX(0.0f);
        setPivotY(getScalePivotY());
        setScaleX(this.minScale);
        setScaleY(this.minScale);
        AppMethodBeat.o(19307);
    }

    public void resetScale() {
        AppMethodBeat.i(19308);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7087, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19308);
            return;
        }
        // At scale 1 the pivot has no visible effect, so this undoes either shrink.
        setPivotX(0.0f);
        setPivotY(getScalePivotY());
        setScaleX(1.0f);
        setScaleY(1.0f);
        AppMethodBeat.o(19308);
    }

    /**
     * Stores the flag only; it does not call View.setSelected.
     */
    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Read by the shrink and reset methods on each call. A value of 0 keeps the top edge fixed
     * while scaling, and a subclass can override this to move the vertical pivot.
     */
    public float getScalePivotY() {
        return 0.0f;
    }
}

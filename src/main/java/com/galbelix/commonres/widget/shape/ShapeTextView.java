/*
 * AppCompatTextView whose background is a shape built from XML attributes and can be reshaped at
 * runtime. Each constructor calls its matching super constructor and then initShape. initShape
 * creates the ShapeDelegate, reads the attributes and installs the first drawable. The two public
 * setters forward to the delegate, which updates only the fields it is given and redraws while the
 * other fields keep their last values. A stroke set by one setter therefore survives a later fill
 * change by the other. Radius, width and colours are raw pixels and ARGB ints, not resource ids.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatTextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ShapeTextView extends AppCompatTextView {
    public static ChangeQuickRedirect quickRedirect;
    private ShapeDelegate shapeDelegate;

    public ShapeTextView(Context context) {
        super(context);
        AppMethodBeat.i(19387);
        // No attributes here, so nothing is drawn until a setter supplies a stroke or fill.
        initShape(context, null);
        AppMethodBeat.o(19387);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(19388);
        initShape(context, attrs);
        AppMethodBeat.o(19388);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(19389);
        initShape(context, attrs);
        AppMethodBeat.o(19389);
    }

    private void initShape(Context context, AttributeSet attrs) {
        AppMethodBeat.i(19390);
        // When the redirect reports isSupported, the body is skipped and no delegate is made; the
        // trace mark is closed before returning.
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, quickRedirect, false,
                7234, new Class[]{
                        Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19390);
            return;
        }
        shapeDelegate = new ShapeDelegate(this);
        shapeDelegate.readAttributes(context, attrs);
        shapeDelegate.updateBackground();
        AppMethodBeat.o(19390);
    }

    /**
     * Example: setCornerStrokeColor(12, 2, 0xFFFF0000) gives a border 2 px wide in opaque red with
     * 12 px corners, keeping any fill already set.
     */
    public void setCornerStrokeColor(int cornerRadius, int strokeWidth, @ColorInt int strokeColor) {
        AppMethodBeat.i(19391);
        if (PatchProxy.proxy(new Object[]{new Integer(cornerRadius), new Integer(strokeWidth), new Integer(strokeColor)}, this, quickRedirect, false,
                7235, new Class[]{
                        Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19391);
            return;
        }
        // The delegate calls setBackground itself, so the new drawable appears without further
        // calls here.
        shapeDelegate.setCornerStrokeColor(cornerRadius, strokeWidth, strokeColor);
        AppMethodBeat.o(19391);
    }

    /**
     * A radius of 0 falls back to the per-corner radii read from XML, which give square corners
     * only if none were set.
     */
    public void setCornerSolidColor(int cornerRadius, @ColorInt int solidColor) {
        AppMethodBeat.i(19392);
        if (PatchProxy.proxy(new Object[]{new Integer(cornerRadius), new Integer(solidColor)}, this, quickRedirect, false,
                7236, new Class[]{
                        Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19392);
            return;
        }
        shapeDelegate.setCornerSolidColor(cornerRadius, solidColor);
        AppMethodBeat.o(19392);
    }
}

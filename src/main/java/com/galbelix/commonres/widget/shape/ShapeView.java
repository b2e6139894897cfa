/*
 * Plain View whose only visible content is a shape background from XML attributes. The shorter
 * constructors chain to the three-argument one, which runs initShape once to create a
 * ShapeDelegate, read the attributes and draw. setCornerSolidColor then changes radius and fill
 * through the delegate and leaves any stroke from XML in place. No stroke setter is exposed.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ShapeView extends View {
    public static ChangeQuickRedirect quickRedirect;
    private ShapeDelegate shapeDelegate;

    public ShapeView(Context context) {
        // Chains through the two-argument constructor with null attributes, leaving all shape
        // values 0.
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(19393);
        initShape(context, attrs);
        AppMethodBeat.o(19393);
    }

    private void initShape(Context context, AttributeSet attrs) {
        AppMethodBeat.i(19394);
        // An isSupported result means the redirect handled initialisation, so no delegate is
        // created; the trace mark is closed first.
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, quickRedirect, false,
                7238, new Class[]{
                        Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19394);
            return;
        }
        shapeDelegate = new ShapeDelegate(this);
        shapeDelegate.readAttributes(context, attrs);
        shapeDelegate.updateBackground();
        AppMethodBeat.o(19394);
    }

    /**
     * Example: setCornerSolidColor(4, 0xFF00FF00) draws an opaque green fill with 4 px corners;
     * colour 0 with no stroke swaps a shape installed here for a blank drawable.
     */
    public void setCornerSolidColor(int cornerRadius, @ColorInt int solidColor) {
        AppMethodBeat.i(19395);
        if (PatchProxy.proxy(new Object[]{new Integer(cornerRadius), new Integer(solidColor)}, this, quickRedirect, false,
                7240, new Class[]{
                        Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19395);
            return;
        }
        shapeDelegate.setCornerSolidColor(cornerRadius, solidColor);
        AppMethodBeat.o(19395);
    }
}

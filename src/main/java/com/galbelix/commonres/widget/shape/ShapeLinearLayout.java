/*
 * LinearLayout whose rounded, stroked or filled background is described by shape attributes in
 * XML. Both shorter constructors forward to the three-argument one, passing null attributes or
 * style 0. The three-argument constructor runs initShape once: a new ShapeDelegate reads the
 * attributes and sets the background. No setters are offered, so the shape is set only at
 * construction.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ShapeLinearLayout extends LinearLayout {
    public static ChangeQuickRedirect quickRedirect;
    private ShapeDelegate shapeDelegate;

    public ShapeLinearLayout(Context context) {
        this(context, null);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(19385);
        initShape(context, attrs);
        AppMethodBeat.o(19385);
    }

    private void initShape(Context context, AttributeSet attrs) {
        AppMethodBeat.i(19386);
        // An isSupported result means the redirect took the call, skipping delegate creation; the
        // trace mark is closed first.
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, quickRedirect, false,
                7230, new Class[]{
                        Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19386);
            return;
        }
        shapeDelegate = new ShapeDelegate(this);
        // Read first, then draw; reversing these would build from zeroed fields and keep the old
        // background.
        shapeDelegate.readAttributes(context, attrs);
        shapeDelegate.updateBackground();
        AppMethodBeat.o(19386);
    }
}

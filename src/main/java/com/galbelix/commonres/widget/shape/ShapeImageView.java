/*
 * AppCompatImageView with a shape background taken from its layout XML. The one- and two-argument
 * constructors chain down to the three-argument one, so initShape runs exactly once per instance.
 * initShape creates a ShapeDelegate, loads the attributes and installs the background. The shape
 * sets the view's background, not its image.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ShapeImageView extends AppCompatImageView {
    public static ChangeQuickRedirect quickRedirect;
    private ShapeDelegate shapeDelegate;

    public ShapeImageView(Context context) {
        // Forwards null attributes, so the delegate keeps every value at 0 and draws nothing.
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        // defStyleAttr 0 applies no default style from the theme.
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(19383);
        initShape(context, attrs);
        AppMethodBeat.o(19383);
    }

    private void initShape(Context context, AttributeSet attrs) {
        AppMethodBeat.i(19384);
        // When the redirect handles the call, no delegate is created; the trace mark is closed
        // before returning.
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, quickRedirect, false,
                7226, new Class[]{
                        Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19384);
            return;
        }
        shapeDelegate = new ShapeDelegate(this);
        shapeDelegate.readAttributes(context, attrs);
        shapeDelegate.updateBackground();
        AppMethodBeat.o(19384);
    }
}

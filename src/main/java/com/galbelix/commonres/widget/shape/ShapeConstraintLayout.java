/*
 * ConstraintLayout whose background is drawn from shape attributes in its layout XML. Every
 * constructor calls super first and then initShape. initShape hands this view to a new
 * ShapeDelegate, lets it read the attributes and then has it build the background. This class
 * offers no way to change the shape after construction.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ShapeConstraintLayout extends ConstraintLayout {
    /**
     * Redirect that PatchProxy.proxy consults in initShape; it is static, so one value serves
     * every instance.
     */
    public static ChangeQuickRedirect quickRedirect;
    private ShapeDelegate shapeDelegate;

    public ShapeConstraintLayout(Context context) {
        super(context);
        AppMethodBeat.i(19371);
        // With null attributes the delegate reads nothing, so its values stay 0 and the view's
        // existing background is left alone.
        initShape(context, null);
        AppMethodBeat.o(19371);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(19372);
        initShape(context, attrs);
        AppMethodBeat.o(19372);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(19373);
        initShape(context, attrs);
        AppMethodBeat.o(19373);
    }

    private void initShape(Context context, AttributeSet attrs) {
        AppMethodBeat.i(19374);
        // When the proxy reports isSupported, the redirect has handled the call and no delegate is
        // created; the early exit still closes the AppMethodBeat mark opened above, so enter and
        // exit stay paired.
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, quickRedirect, false,
                7209, new Class[]{
                        Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19374);
            return;
        }
        // Order matters: readAttributes must fill the fields before updateBackground builds the
        // drawable from them.
        shapeDelegate = new ShapeDelegate(this);
        shapeDelegate.readAttributes(context, attrs);
        shapeDelegate.updateBackground();
        AppMethodBeat.o(19374);
    }
}

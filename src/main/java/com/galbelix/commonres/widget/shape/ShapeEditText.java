/*
 * AppCompatEditText that draws its background from the shape attributes in its layout XML. Each
 * constructor calls the matching super constructor and then initShape. initShape creates a
 * ShapeDelegate for this view, has it read the attributes and install the drawable. Because the
 * shape is applied after super returns, it replaces the default edit text background whenever a
 * stroke or fill is set; with neither, the default stays.
 */
package com.galbelix.commonres.widget.shape;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ShapeEditText extends AppCompatEditText {
    public static ChangeQuickRedirect quickRedirect;
    private ShapeDelegate shapeDelegate;

    public ShapeEditText(Context context) {
        super(context);
        AppMethodBeat.i(19375);
        // No attributes here, so the delegate finds nothing to draw and the default background
        // remains.
        initShape(context, null);
        AppMethodBeat.o(19375);
    }

    public ShapeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(19376);
        initShape(context, attrs);
        AppMethodBeat.o(19376);
    }

    public ShapeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(19377);
        initShape(context, attrs);
        AppMethodBeat.o(19377);
    }

    private void initShape(Context context, AttributeSet attrs) {
        AppMethodBeat.i(19378);
        // An isSupported result means the redirect handled the call, so no delegate is made; the
        // trace mark is still closed before returning.
        if (PatchProxy.proxy(new Object[]{context, attrs}, this, quickRedirect, false,
                7213, new Class[]{
                        Context.class, AttributeSet.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19378);
            return;
        }
        shapeDelegate = new ShapeDelegate(this);
        // Must run before updateBackground, which draws from the values read here.
        shapeDelegate.readAttributes(context, attrs);
        shapeDelegate.updateBackground();
        AppMethodBeat.o(19378);
    }
}

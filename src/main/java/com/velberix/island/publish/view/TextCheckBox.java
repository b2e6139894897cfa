/*
 * Shows a checked or unchecked state only by swapping the background drawable of a text view. Both
 * constructors call init, which applies the unchecked background, matching the checked field's
 * default of false. setChecked stores the flag and then calls refreshBackground, which reads it to
 * pick one of two drawables. Each method lets PatchProxy.proxy take over the call when it reports
 * support.
 */
package com.velberix.island.publish.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velberix.island.publish.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 用背景图表示选中状态的TextView
 */
public class TextCheckBox extends AppCompatTextView {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Starts false; only refreshBackground reads it.
     */
    private boolean checked;

    public TextCheckBox(Context context) {
        super(context);
        AppMethodBeat.i(15591);
        init();
        AppMethodBeat.o(15591);
    }

    public TextCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        AppMethodBeat.i(15592);
        init();
        AppMethodBeat.o(15592);
    }

    public void init() {
        AppMethodBeat.i(15593);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3232, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(15593);
        } else {
            setUncheckedBackground();
            AppMethodBeat.o(15593);
        }
    }

    // 没被选中时的背景
    private void setUncheckedBackground() {
        AppMethodBeat.i(15594);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3233, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(15594);
        } else {
            setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_check_box_uncheck));
            AppMethodBeat.o(15594);
        }
    }

    private void setCheckedBackground() {
        AppMethodBeat.i(15595);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3234, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(15595);
        } else {
            setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_check_box_checked));
            AppMethodBeat.o(15595);
        }
    }

    public void setChecked(boolean checked) {
        AppMethodBeat.i(15596);
        // The boolean is passed to the proxy as a Byte of 1 or 0.
        if (PatchProxy.proxy(new Object[]{new Byte(checked ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 3235, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(15596);
        } else {
            // The flag must be stored before refreshBackground runs, since that method reads it;
            // in the opposite order the previous state would be drawn.
            this.checked = checked;
            refreshBackground();
            AppMethodBeat.o(15596);
        }
    }

    private void refreshBackground() {
        AppMethodBeat.i(15597);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3236, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(15597);
        } else {
            // true shows the checked drawable, false the unchecked one.
            if (checked) {
                setCheckedBackground();
            } else {
                setUncheckedBackground();
            }
            AppMethodBeat.o(15597);
        }
    }
}

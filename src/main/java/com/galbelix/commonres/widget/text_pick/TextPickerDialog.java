/*
 * A bottom-aligned, full-width dialog that wraps a single TextPicker created on first use.
 * setItems can therefore be called before the dialog is shown. onCreate sets the layout, places
 * the picker into the wheel container, wires the two buttons and positions the window. The confirm
 * button dismisses the dialog and passes the main and sub selections to the callback.
 */
package com.galbelix.commonres.widget.text_pick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.R;
import com.galbelix.commonres.callback.TwoArgCallback;
import com.galbelix.commonres.widget.date_picker.ScreenUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.aop.AopAutoTrackHelper;

/**
 * 双列选择器弹窗。
 */
public class TextPickerDialog extends Dialog {
    public static ChangeQuickRedirect patchRedirect;

    private TextPicker picker;
    /**
     * Receives the main and sub selected strings on confirm; if no callback is set, confirming
     * only dismisses.
     */
    private TwoArgCallback<String, String> callback;

    public void setCallback(TwoArgCallback<String, String> callback) {
        this.callback = callback;
    }

    public TextPickerDialog(Context context) {
        super(context, R.style.DialogBottom);
    }

    public void setItems(String[] mainData, String[][] subData) {
        AppMethodBeat.i(19480);
        if (PatchProxy.proxy(new Object[]{mainData, subData}, this, patchRedirect, false, 7323, new Class[]{String[].class, String[][].class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19480);
            return;
        }
        // Going through getPicker lets data be loaded before onCreate has run.
        getPicker().setItems(mainData, subData);
        AppMethodBeat.o(19480);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(19481);
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, patchRedirect, false, 7325, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(19481);
            return;
        }
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up the buttons and container,
        // otherwise those lookups find nothing.
        setContentView(R.layout.dialog_pick_text);
        initViews();
        initWindow();
        AppMethodBeat.o(19481);
    }

    /**
     * 获取选项
     *
     * @return TextPicker
     */
    private TextPicker getPicker() {
        AppMethodBeat.i(19482);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7326, new Class[0], TextPicker.class);
        if (result.isSupported) {
            TextPicker picker = (TextPicker) result.result;
            AppMethodBeat.o(19482);
            return picker;
        } else {
            // The picker is created once and reused, so items set before showing stay in place.
            // Its initViews runs right away, so its wheels exist before setItems reaches them.
            if (picker == null) {
                picker = new TextPicker(getContext());
                this.picker.initViews();
            }
            TextPicker picker = this.picker;
            AppMethodBeat.o(19482);
            return picker;
        }
    }

    private void initViews() {
        AppMethodBeat.i(19483);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7327, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19483);
            return;
        }
        TextView ok = (TextView) findViewById(R.id.sure);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        FrameLayout wheelLayout = (FrameLayout) findViewById(R.id.wheelLayout);
        // The same picker instance returned by getPicker is the one that receives items and is
        // read on confirm.
        wheelLayout.addView(getPicker());

        cancel.setOnClickListener(this::onCancelClick );
        ok.setOnClickListener(this::onSureClick);
        AppMethodBeat.o(19483);
    }

    private void onCancelClick(View view) {
        AppMethodBeat.i(19486);
        if (PatchProxy.proxy(new Object[]{view}, this, patchRedirect, false, 7330, new Class[]{View.class}, Void.TYPE).isSupported) {
            // The click is still recorded for tracking even when the patch takes over.
            AopAutoTrackHelper.trackViewOnClick(view);
            AppMethodBeat.o(19486);
            return;
        }
        dismiss();
        AopAutoTrackHelper.trackViewOnClick(view);
        AppMethodBeat.o(19486);
    }

    private void onSureClick(View v) {
        AppMethodBeat.i(19485);
        if (PatchProxy.proxy(new Object[]{v}, this, patchRedirect, false, 7329, new Class[]{View.class}, Void.TYPE).isSupported) {
            AopAutoTrackHelper.trackViewOnClick(v);
            AppMethodBeat.o(19485);
            return;
        }
        // The dialog is dismissed before the callback, but the picker object is kept, so its
        // selections can still be read.
        dismiss();
        if (callback != null) {
            callback.accept(getPicker().getMainSelectData(), getPicker().getSubSelectData());
        }
        AopAutoTrackHelper.trackViewOnClick(v);
        AppMethodBeat.o(19485);
    }

    private void initWindow() {
        AppMethodBeat.i(19484);
        if (PatchProxy.proxy(new Object[0], this, patchRedirect, false, 7328, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(19484);
            return;
        }
        Window window = getWindow();
        if (window == null) {
            AppMethodBeat.o(19484);
            return;
        }
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // The width is the screen width in pixels, and with bottom gravity the dialog spans the
        // screen's lower edge.
        wlp.width = ScreenUtil.getScreenWidth(getContext());
        getWindow().setAttributes(wlp);
        AppMethodBeat.o(19484);
    }
}

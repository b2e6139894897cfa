/*
 * Wraps a SafeDialog so callers get null-tolerant show, dismiss and content calls. The constructor
 * builds the dialog with the theme from getThemeResId and then runs initWindow, which drops the
 * title bar and applies the default background. Content is attached afterwards with
 * setContentLayout or setContentView, and the chosen root is kept in contentView so findViewById
 * searches only it. Most methods first ask PatchProxy whether a patch handles the call and return
 * at once if so. Each exit of a method that calls AppMethodBeat.i must call the matching o, so a
 * new early return needs one too.
 */
package com.galbelix.commonres.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonres.R;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class BaseDialog {
    public static ChangeQuickRedirect changeQuickRedirect;

    protected Context context;
    /**
     * Typed as SafeDialog so show and dismiss go through its activity checks; getDialog exposes it
     * as a plain Dialog.
     */
    protected SafeDialog dialog;
    /**
     * Null until setContentLayout or setContentView succeeds, and findViewById returns null until
     * then.
     */
    protected View contentView;

    public BaseDialog(Context context) {
        AppMethodBeat.i(18738);
        // A null context returns early and leaves context and dialog null, so later calls fall
        // through their null checks and do nothing.
        if (null == context) {
            AppMethodBeat.o(18738);
            return;
        }
        this.context = context;
        // getThemeResId and initWindow can be overridden yet run inside this constructor, so a
        // subclass override runs before that subclass's own field initializers and sees them
        // unset.
        dialog = new SafeDialog(this.context, getThemeResId());
        initWindow();
        AppMethodBeat.o(18738);
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        AppMethodBeat.i(18739);
        if(PatchProxy.proxy(new Object[]{cancelListener},this,changeQuickRedirect,false,6339,new Class[]{DialogInterface.OnCancelListener.class},Void.TYPE).isSupported){
            AppMethodBeat.o(18739);
            return;
        }
        if (null != dialog) {
            dialog.setOnCancelListener(cancelListener);
        }
        AppMethodBeat.o(18739);
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        AppMethodBeat.i(18740);
        if(PatchProxy.proxy(new Object[]{dismissListener},this,changeQuickRedirect,false,6340,new Class[]{DialogInterface.OnDismissListener.class},Void.TYPE).isSupported){
            AppMethodBeat.o(18740);
            return;
        }
        if (null != dialog) {
            dialog.setOnDismissListener(dismissListener);
        }
        AppMethodBeat.o(18740);
    }

    /**
     * Read once, in the constructor, so a subclass changes the dialog style by overriding this; a
     * later change has no effect on a dialog already built.
     */
    public int getThemeResId() {
        return R.style.CustomDialogStyle;
    }

    public void initWindow() {
        AppMethodBeat.i(18741);
        if(PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,6341,new Class[0],Void.TYPE).isSupported){
            AppMethodBeat.o(18741);
            return;
        }
        if (null == dialog) {
            AppMethodBeat.o(18741);
            return;
        }
        Window window = dialog.getWindow();
        if (null == window) {
            AppMethodBeat.o(18741);
            return;
        }
        // The no-title feature has to be requested before content is added to the window, which is
        // why this runs from the constructor, ahead of any setContentLayout or setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setBackgroundRes(R.drawable.dialog_base_background);
        AppMethodBeat.o(18741);
    }

    public void setBackgroundRes(int resId) {
        AppMethodBeat.i(18742);
        if(PatchProxy.proxy(new Object[]{new Integer(resId)},this,changeQuickRedirect,false,6342,new Class[]{Integer.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18742);
            return;
        }
        if (null != dialog) {
            dialog.getWindow().setBackgroundDrawableResource(resId);
        }
        AppMethodBeat.o(18742);
    }

    public void setBackground(Drawable background) {
        AppMethodBeat.i(18743);
        if(PatchProxy.proxy(new Object[]{background},this,changeQuickRedirect,false,6343,new Class[]{Drawable.class},Void.TYPE).isSupported){
            AppMethodBeat.o(18743);
            return;
        }
        if (null != dialog) {
            dialog.getWindow().setBackgroundDrawable(background);
        }
        AppMethodBeat.o(18743);
    }


    public void setContentLayout(int layoutId) {
        AppMethodBeat.i(18744);
        if(PatchProxy.proxy(new Object[]{new Integer(layoutId)},this,changeQuickRedirect,false,6344,new Class[]{Integer.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18744);
            return;
        }
        if (null == context) {
            AppMethodBeat.o(18744);
            return;
        }
        // Inflated with a null parent, so the layout root's own layout parameters are ignored and
        // the dialog window supplies its defaults.
        contentView = View.inflate(context, layoutId, null);
        if (null == contentView) {
            AppMethodBeat.o(18744);
            return;
        }
        dialog.setContentView(contentView);
        AppMethodBeat.o(18744);
    }

    public void setContentView(View contentView, ViewGroup.MarginLayoutParams param) {
        AppMethodBeat.i(18745);
        if(PatchProxy.proxy(new Object[]{contentView,param},this,changeQuickRedirect,false,6346,new Class[]{View.class,ViewGroup.MarginLayoutParams.class},Void.TYPE).isSupported){
            AppMethodBeat.o(18745);
            return;
        }
        if (null == contentView) {
            AppMethodBeat.o(18745);
            return;
        }
        // Replaces any earlier content root, so findViewById searches this view from now on; a
        // null view leaves the previous content in place.
        this.contentView = contentView;
        dialog.setContentView(this.contentView, param);
        AppMethodBeat.o(18745);
    }

    public View findViewById(int viewId) {
        AppMethodBeat.i(18746);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(viewId)},this,changeQuickRedirect,false,6347,new Class[]{Integer.TYPE},View.class);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18746);
            return (View) patchProxyResult.result;
        }
        // Searches only the stored content root, not the whole window.
        View view = null != contentView ? contentView.findViewById(viewId) : null;
        AppMethodBeat.o(18746);
        return view;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        AppMethodBeat.i(18747);
        if(PatchProxy.proxy(new Object[]{new Byte(cancel ? (byte) 1 : (byte) 0)},this,changeQuickRedirect,false,6348,new Class[]{Boolean.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18747);
            return;
        }
        if (null == dialog) {
            AppMethodBeat.o(18747);
            return;
        }
        // With true, a touch outside the window cancels the dialog, so the listener given to
        // setCancelListener runs.
        dialog.setCanceledOnTouchOutside(cancel);
        AppMethodBeat.o(18747);
    }

    public void show() {
        AppMethodBeat.i(18748);
        if(PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,6349,new Class[0],Void.TYPE).isSupported){
            AppMethodBeat.o(18748);
            return;
        }
        // The isShowing check makes a repeated show a no-op.
        if ((null != dialog) && !dialog.isShowing()) {
            dialog.show();
        }
        AppMethodBeat.o(18748);
    }

    public void showAtPosition(int y) {
        AppMethodBeat.i(18749);
        if(PatchProxy.proxy(new Object[]{new Integer(y)},this,changeQuickRedirect,false,6351,new Class[]{Integer.TYPE},Void.TYPE).isSupported){
            AppMethodBeat.o(18749);
            return;
        }
        if ((null != dialog) && !dialog.isShowing()) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (null != params) {
                // With bottom gravity, y is measured up from the bottom edge, so y = 100 puts the
                // dialog 100 pixels above it, centred horizontally.
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.y = y;
                // Written before show so the first layout already uses them; when the dialog is
                // already showing nothing here runs and its position stays as it was.
                dialog.getWindow().setAttributes(params);
            }
            dialog.show();
        }
        AppMethodBeat.o(18749);
    }


    public void dismiss() {
        AppMethodBeat.i(18750);
        if(PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,6352,new Class[0],Void.TYPE).isSupported){
            AppMethodBeat.o(18750);
            return;
        }
        // Dismissing only a showing dialog makes repeated calls no-ops.
        if ((null != dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppMethodBeat.o(18750);
    }

    public boolean isShowing() {
        AppMethodBeat.i(18751);
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,6353,new Class[0],Boolean.TYPE);
        if(patchProxyResult.isSupported){
            AppMethodBeat.o(18751);
            return (boolean) patchProxyResult.result;
        }
        boolean showing = (null != dialog) && dialog.isShowing();
        AppMethodBeat.o(18751);
        return showing;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Null when the constructor got a null context.
     */
    public Dialog getDialog() {
        return dialog;
    }
}

/*
 * Shows and hides a blocking tip dialog with the login-running message for the presenter, and
 * hands the presenter its Context. showLoading builds a fresh dialog on every call and keeps only
 * the newest in a field, so dismissLoading can close only that one.
 */
package com.galbelix.account.mvp;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LoadingView2 implements LoginContract.View2 {
    public static ChangeQuickRedirect changeQuickRedirect;
    private Context context;
    /**
     * Null until the first showLoading; each later showLoading replaces it.
     */
    private QMUITipDialog dialog;

    public LoadingView2(Context context) {
        this.context = context;
    }

    @Override
    public void showLoading() {
        AppMethodBeat.i(17084);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4475, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17084);
            return;
        }
        dialog = new com.qmuiteam.qmui.widget.dialog.QMUITipDialog.Builder(context)
                .setIconType(1)
                .setTipWord(context.getResources().getString(com.galbelix.account.R.string.login_running_alert_message)).create();
        dialog.show();
        AppMethodBeat.o(17084);
    }

    @Override
    public void dismissLoading() {
        AppMethodBeat.i(17085);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4476, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17085);
            return;
        }
        // The null check covers a dismiss before any show, and the isShowing check makes repeated
        // dismisses harmless, such as the two that follow a status-500 phone login.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppMethodBeat.o(17085);
    }

    @Override
    public Context getContext() {
        return context;
    }
}

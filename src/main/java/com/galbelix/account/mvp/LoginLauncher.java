/*
 * Turns a LoginConfig into one of several login flows. login stores the config and callback, maps
 * the config's login type onto the presenter's, then branches on the show type: open the login
 * page route, build a LoginDialog2 bound to the shared presenter, or drive the presenter directly.
 * The constructor creates one presenter around a LoadingView2 for the same Context, so the dialog
 * and direct paths share that presenter and its loading dialog. A call made while a tip dialog
 * from an earlier call is still showing is dropped.
 */
package com.galbelix.account.mvp;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.account.LoginCallbacks;
import com.galbelix.account.R;
import com.galbelix.account.export.config.LoginConfig;
import com.galbelix.account.widget.LoginDialog2;
import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class LoginLauncher {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Callback from the latest accepted login call, passed on to the login page, the dialog or the
     * presenter.
     */
    private LoginPresenter.LoginCallback callback;
    private LoginDialog2 tipDialog;
    private Context context;
    private LoginPresenter presenter;
    /**
     * Read by both dialog builders for the login source.
     */
    private LoginConfig request;

    public LoginLauncher(Context context) {
        AppMethodBeat.i(17052);
        this.context = context;
        this.presenter = new LoginPresenter(new LoadingView2(context));
        AppMethodBeat.o(17052);
    }

    public void login(LoginConfig request, LoginPresenter.LoginCallback callback) {
        AppMethodBeat.i(17053);
        if (PatchProxy.proxy(new Object[]{request, callback}, this, changeQuickRedirect, false, 4421, new Class[]{LoginConfig.class, LoginPresenter.LoginCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17053);
            return;
        }
        // Drops the whole call while an earlier dialog is visible, leaving that call's callback
        // and request in place.
        if (isTipDialogShowing()) {
            AppMethodBeat.o(17053);
            return;
        }
        this.callback = callback;
        // Must be set before the show-type switch, because showTipDialog and showDefaultTipDialog
        // read request.
        this.request = request;

        // Map the configured login type onto the presenter's login type
        @LoginPresenter.LoginType
        int loginType = 0;
        // Example: a config type of 0 becomes 2, which the presenter sends to the phone route; 2
        // becomes 1, the WeChat path; any other value keeps 0, the presenter's default branch.
        switch (request.getLoginType()) {
            case 0:
                loginType = 2;
                break;
            case 2:
                loginType = 1;
                break;
        }
        // The mapped value is kept locally for the DIRECT branch below; the config's own type
        // is left as passed.

        switch (request.getLoginShowType()) {
            case LOGIN_PAGE:
                launchLoginPage(request);
                break;
            case DIALOG:
                if (!TextUtils.isEmpty(request.getDialogTitle())) {
                    showTipDialog(request.getDialogTitle(), request.getDialogSubTitle(), request.getDialogRecommend(), request.getLoginSource());
                } else {
                    showDefaultTipDialog();
                }
                break;
            // setLoginType must come first, because setCallback immediately calls
            // presenter.login(), which reads the type.
            case DIRECT:
                presenter.setLoginType(loginType)
                        .setCallback(callback);
                break;
            // NONE takes the same route as LOGIN_PAGE.
            case NONE:
                launchLoginPage(request);
                break;
        }
        AppMethodBeat.o(17053);
    }

    private void launchLoginPage(LoginConfig request) {
        AppMethodBeat.i(17054);
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, 4422, new Class[]{LoginConfig.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17054);
            return;
        }
        // The route carries only string extras, so the callback is parked in the shared
        // LoginCallbacks holder for the login page to pick up.
        LoginCallbacks.INSTANCE.setLoginCallback(callback);
        // Opens the "/login" route sliding in from the bottom, passing the dialog title and the
        // login source as extras.
        new DefaultUriRequest(context, "/login")
                .overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_hold)
                .putExtra("login_tips", request.getDialogTitle())
                .putExtra("login_reason", request.getLoginSource())
                .start();
        AppMethodBeat.o(17054);
    }

    private void showTipDialog(String mainTitle, String subTitle, String text, String loginSource) {
        AppMethodBeat.i(17055);
        if (PatchProxy.proxy(new Object[]{mainTitle, subTitle, text, loginSource}, this, changeQuickRedirect, false, 4423, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17055);
            return;
        }
        // The dialog receives the launcher's presenter, so logins it starts reuse the same
        // LoadingView2.
        tipDialog = new LoginDialog2(context, presenter)
                .setContent(mainTitle, subTitle, text)
                .setSource(request.getLoginSource())
                .bindProtocolLinks()
                .setCallback(callback);
        AppMethodBeat.o(17055);
    }

    private void showDefaultTipDialog() {
        AppMethodBeat.i(17056);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4424, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17056);
            return;
        }
        // With no configured title, only a fixed main title is set, and the subtitle and text are
        // null.
        tipDialog = new LoginDialog2(context, presenter)
                .setContent("登录体验更多精彩", null, null)
                .setSource(request.getLoginSource())
                .bindProtocolLinks()
                .setCallback(callback);
        AppMethodBeat.o(17056);
    }

    private boolean isTipDialogShowing() {
        AppMethodBeat.i(17057);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4425, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            boolean dispatched = (Boolean) result.result;
            AppMethodBeat.o(17057);
            return dispatched;
        }
        // False before any dialog has been built.
        boolean showing = tipDialog != null && tipDialog.isShowing();
        AppMethodBeat.o(17057);
        return showing;
    }
}

/*
 * Runs the login flows: it chooses between WeChat and the phone route, exchanges credentials for a
 * LoginInfo and reports the outcome. The caller sets the login type and then calls setCallback,
 * which stores the callback and starts login at once. The phone route is opened through the
 * router, and its outcome comes back over the "Login" LiveEventBus channel, where 1, 2 and 3 mean
 * success, error and dismissed; requestLoginByPhone posts 1 or 2 there when it finishes. The
 * WeChat path goes through one cached listener that fetches the account info, then updates
 * AccountManager, the loading view and the callback directly.
 */
package com.galbelix.account.mvp;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.bikan.reading.social.SocialLogin;
import com.bikan.reading.social.login.SocialLoginListener;
import com.bikan.reading.social.login.SocialLoginResult;
import com.google.gson.JsonObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.account.AccountManager;
import com.galbelix.account.R;
import com.galbelix.account.activity.LoginActivity;
import com.galbelix.account.api.AccountApi;
import com.galbelix.account.log.AccountLogger;
import com.galbelix.account.model.LoginInfo;
import com.galbelix.commonbase.error.ApiException;
import com.galbelix.commonbase.model.ModelBase;
import com.galbelix.commonbase.statistics.AppStatsTracker;
import com.galbelix.commonbase.statistics.o2o.O2oTracker;
import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.AppUtils;
import com.xiaomi.bn.utils.coreutils.NetworkUtils;
import com.xiaomi.bn.utils.coreutils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginPresenter {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Taken from the view in the constructor. It is used for routing and resources, and, when it
     * is a LifecycleOwner, for scoping the event observer.
     */
    private Context context;
    /**
     * Built on first use by getWeChatListener and reused for every later WeChat login.
     */
    private SocialLoginListener wechatListener;
    private LoginContract.View2 view;
    /**
     * Set by setCallback or requestLoginByPhone. Each result path reads this field when the result
     * arrives, so the most recently set callback is the one notified.
     */
    private LoginCallback callback;

    /**
     * Page name passed to O2oTracker on a tracked WeChat success.
     */
    private String statPage = "";
    /**
     * 0 means no explicit type, and login() then decides by the kind of view.
     */
    @LoginType
    private int loginType = 0;
    /**
     * A WeChat success is reported to O2oTracker only when this is non-empty; it is also written
     * into the tracker JSON.
     */
    private String source;

    private boolean firstLogin = true;
    private int inviteCode;

    /**
     * The view must be non-null here, since getContext is called on it straight away.
     */
    public LoginPresenter(LoginContract.View2 view) {
        AppMethodBeat.i(17059);
        this.context = view.getContext();
        this.view = view;
        AppMethodBeat.o(17059);
    }

    public void login() {
        AppMethodBeat.i(17060);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4426, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17060);
            return;
        }
        // Example: type 1 goes straight to WeChat, 2 goes to the phone route with the event
        // observer, and 0 or any other value falls through to the view check below.
        if (this.loginType == 1) {
            loginWithWeChat();
        } else if (this.loginType == 2) {
            // Registered before the route starts, so results posted while the route runs reach the
            // callback.
            observeLoginEvents();
            loginWithPhoneRoute();
        } else {
            // Outside the login page the phone route is the default
            if (!(view instanceof LoginActivity)) {
                // Any view that is not a LoginActivity, such as LoadingView2, lands here.
                observeLoginEvents();
                loginWithPhoneRoute();
            } else {
                loginWithWeChat();
            }
        }
        AppMethodBeat.o(17060);
    }

    public LoginPresenter setLoginType(@LoginType int loginType) {
        this.loginType = loginType;
        return this;
    }

    public void loginWithWeChat() {
        AppMethodBeat.i(17061);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4432, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17061);
            return;
        }
        // When the app with that package is missing, only a toast is shown and the callback is not
        // called, so the caller hears neither success nor failure.
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            ToastUtils.showText(String.format(AppContext.getContext().getResources().getString(R.string.not_install_app), "微信", "微信"));
            AppMethodBeat.o(17061);
            return;
        }
        // The listener's methods handle every outcome of this launch.
        SocialLogin.launch(context, 3, getWeChatListener());
        AppMethodBeat.o(17061);
    }

    public void loginWithPhoneRoute() {
        AppMethodBeat.i(17062);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4433, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17062);
            return;
        }
        // Opens the phone login route with scene 3; its outcome returns only through the "Login"
        // event channel.
        new DefaultUriRequest(context, "/login_phone").putExtra("scene", 3).start();
        AppMethodBeat.o(17062);
    }

    /**
     * Exchanges the phone verification ticket and random string for a LoginInfo, stores it in
     * AccountManager and reports the result; any exception thrown along the chain, including from
     * checkNetwork or checkStatus, ends in onLoginError.
     */
    public void requestLoginByPhone(String ticket, String randStr, LoginCallback callback) {
        AppMethodBeat.i(17063);
        if (PatchProxy.proxy(new Object[]{ticket, randStr, callback}, this, changeQuickRedirect, false, 4434, new Class[]{String.class, String.class, LoginCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17063);
            return;
        }
        // Stored before the request starts, so onLoginSuccess and onLoginError can reach it.
        this.callback = callback;
        // Both doOnSubscribe steps run on the thread that subscribes, because subscribeOn sits
        // upstream of them; the request itself runs on the io scheduler, and the result is handled
        // on the main thread.
        AccountApi.create().getLoginInfoByPhone(randStr, "phonenumber", ticket)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> {
                    checkNetwork(disposable);
                })
                .doOnSubscribe(disposable -> {
                    showLoading(disposable);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(base -> {
                    checkStatus(base);
                })
                .map((ModelBase<LoginInfo> base) -> base.getData())
                .doOnNext(info -> {
                    // The info goes to AccountManager before saveUser persists the user. If
                    // getData returned null, RxJava's map would have thrown a
                    // NullPointerException, which takes the generic error path.
                    saveLoginInfo(info);
                })
                .doOnNext(info -> {
                    resetAccount(info);
                })
                .subscribe(info -> {
                    onLoginSuccess(info);
                }, e -> {
                    onLoginError(e);
                });
        AppMethodBeat.o(17063);
    }

    private void checkNetwork(Disposable disposable) throws Exception {
        AppMethodBeat.i(17074);
        if (PatchProxy.proxy(new Object[]{disposable}, this, changeQuickRedirect, false, 4460, new Class[]{Disposable.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17074);
            return;
        }
        // Throwing here aborts the subscription and sends an ApiException carrying the no-network
        // message to onLoginError, which shows that message.
        if (!NetworkUtils.isNetworkAvailable()) {
            ApiException exception = new ApiException(ApiException.ApiErrorType.STATUS, context.getResources().getString(R.string.login_fail_network_err));
            AppMethodBeat.o(17074);
            throw exception;
        }
        AppMethodBeat.o(17074);
    }

    private void showLoading(Disposable disposable) throws Exception {
        AppMethodBeat.i(17073);
        if (PatchProxy.proxy(new Object[]{disposable}, this, changeQuickRedirect, false, 4459, new Class[]{Disposable.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17073);
            return;
        }
        if (view != null) {
            view.showLoading();
        }
        AppMethodBeat.o(17073);
    }

    private void checkStatus(ModelBase base) throws Exception {
        AppMethodBeat.i(17072);
        if (PatchProxy.proxy(new Object[]{base}, this, changeQuickRedirect, false, 4458, new Class[]{ModelBase.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17072);
            return;
        }
        // Example: status 500 dismisses loading here and then still throws below, while status 404
        // only throws; onLoginError then shows the server message and dismisses again.
        if (base.getStatus() == 500 && view != null) {
            view.dismissLoading();
        }
        if (base.getStatus() != 200) {
            ApiException exception = new ApiException(ApiException.ApiErrorType.STATUS, base.getMsg());
            AppMethodBeat.o(17072);
            throw exception;
        }
        AppMethodBeat.o(17072);
    }

    private static void saveLoginInfo(LoginInfo info) throws Exception {
        AppMethodBeat.i(17071);
        if (PatchProxy.proxy(new Object[]{info}, null, changeQuickRedirect, true, 4457, new Class[]{LoginInfo.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17071);
            return;
        }
        AccountManager.getInstance().onLoginSuccess(info);
        AppMethodBeat.o(17071);
    }

    private static void resetAccount(LoginInfo info) throws Exception {
        AppMethodBeat.i(17070);
        if (PatchProxy.proxy(new Object[]{info}, null, changeQuickRedirect, true, 4456, new Class[]{LoginInfo.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17070);
            return;
        }
        AccountManager.getInstance().saveUser();
        AppMethodBeat.o(17070);
    }

    private void onLoginSuccess(LoginInfo info) throws Exception {
        AppMethodBeat.i(17069);
        if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 4455, new Class[]{LoginInfo.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17069);
            return;
        }
        if (view != null) {
            view.dismissLoading();
        }

        // The login status is flagged before the user fields are copied from info; phoneBinded is
        // true exactly when the returned phone is non-empty.
        AccountManager.getInstance().notifyLoginStatus(true);
        AccountManager.getInstance().getUser().setNewUser(info.isNewUser());
        AccountManager.getInstance().getUser().setUserStatus(info.getUserStatus());
        AccountManager.getInstance().getUser().setPhoneBinded(!TextUtils.isEmpty(info.getPhone()));
        AccountManager.getInstance().getUser().setPhone(info.getPhone());

        if (callback != null) {
            callback.onSuccess();
        }

        // Posts 1, so an observer added by observeLoginEvents calls onSuccess and unregisters.
        LiveEventBus.get("Login", Integer.class).post(1);
        AppMethodBeat.o(17069);
    }

    private void onLoginError(Throwable e) throws Exception {
        AppMethodBeat.i(17068);
        if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 4454, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17068);
            return;
        }
        e.printStackTrace();
        // ApiExceptions from checkNetwork or checkStatus carry a user-readable message; any other
        // error gets the generic failure text.
        if (e instanceof ApiException) {
            ToastUtils.showText(e.getMessage());
        } else {
            ToastUtils.showRes(R.string.login_failed_message);
        }

        if (view != null) {
            view.dismissLoading();
        }

        // Posts 2, which makes the observer call onFailure but leaves it registered.
        LiveEventBus.get("Login", Integer.class).post(2);
        AppMethodBeat.o(17068);
    }

    private void observeLoginEvents() {
        AppMethodBeat.i(17064);
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4435, new Class[0], Void.TYPE).isSupported) {
            AppMethodBeat.o(17064);
            return;
        }
        // Without a LifecycleOwner context no observer is added, so the phone route's result never
        // reaches the callback.
        if (context instanceof LifecycleOwner) {
            LiveEventBus.get("Login", Integer.class).observe((LifecycleOwner) context, new Observer() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onChanged(Object o) {
                    AppMethodBeat.i(17077);
                    handleLoginEvent((Integer) o);
                    AppMethodBeat.o(17077);
                }

                public void handleLoginEvent(Integer integer) {
                    AppMethodBeat.i(17076);
                    if (PatchProxy.proxy(new Object[]{integer}, this, changeQuickRedirect, false, 4465, new Class[]{Integer.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(17076);
                        return;
                    }
                    // 1: success, 2: error, 3: dismissed
                    switch (integer) {
                        // Success and dismissal end the observation; an error keeps the observer
                        // registered, so a later 1 or 3 still reaches the callback.
                        case 1:
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            LiveEventBus.get("Login", Integer.class).removeObserver(this);
                            break;
                        case 2:
                            if (callback != null) {
                                callback.onFailure();
                            }
                            break;
                        case 3:
                            if (callback != null) {
                                callback.onFailure();
                            }
                            LiveEventBus.get("Login", Integer.class).removeObserver(this);
                            break;
                    }
                    AppMethodBeat.o(17076);
                }
            });
        }
        AppMethodBeat.o(17064);
    }

    /**
     * Starts login as a side effect, so setLoginType must already have been called.
     */
    public void setCallback(LoginCallback callback) {
        AppMethodBeat.i(17065);
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, 4436, new Class[]{LoginCallback.class}, Void.TYPE).isSupported) {
            AppMethodBeat.o(17065);
            return;
        }
        this.callback = callback;
        login();
        AppMethodBeat.o(17065);
    }

    private SocialLoginListener getWeChatListener() {
        AppMethodBeat.i(17066);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4439, new Class[0], SocialLoginListener.class);
        if (result.isSupported) {
            SocialLoginListener listener = (SocialLoginListener) result.result;
            AppMethodBeat.o(17066);
            return listener;
        }
        // The cached listener reads view and callback from the presenter each time, so it follows
        // whichever callback was set last.
        if (wechatListener == null) {
            wechatListener = new SocialLoginListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onResult(SocialLoginResult loginResult) {
                    AppMethodBeat.i(17078);
                    if (PatchProxy.proxy(new Object[]{loginResult}, this, changeQuickRedirect, false, 4466, new Class[]{SocialLoginResult.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(17078);
                        return;
                    }
                    // Trades the social login token for a LoginInfo on io and handles the result
                    // on the main thread through the listener's own helpers, which shadow the
                    // presenter's methods of the same names.
                    AccountManager.getInstance().fetchLoginInfo(loginResult.getToken())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe((Disposable disposable) -> {
                                showLoading(disposable);
                            })
                            .subscribe((LoginInfo info) -> {
                                onLoginSuccess(info);
                            }, (Throwable e) -> {
                                onLoginError(e);
                            });
                    AppMethodBeat.o(17078);
                }

                private void showLoading(Disposable disposable) throws Exception {
                    AppMethodBeat.i(17083);
                    if (PatchProxy.proxy(new Object[]{disposable}, this, changeQuickRedirect, false, 4471, new Class[]{Disposable.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(17083);
                        return;
                    }
                    if (view != null) {
                        view.showLoading();
                    }
                    AppMethodBeat.o(17083);
                }

                private void onLoginSuccess(LoginInfo info) throws Exception {
                    AppMethodBeat.i(17082);
                    if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 4470, new Class[]{LoginInfo.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(17082);
                        return;
                    }
                    // Unlike the phone path, this success updates the user directly and posts
                    // nothing on the "Login" channel.
                    if (view != null) {
                        view.dismissLoading();
                    }
                    AccountManager.getInstance().notifyLoginStatus(true);
                    AccountManager.getInstance().getUser().setNewUser(info.isNewUser());
                    AccountManager.getInstance().getUser().setUserStatus(info.getUserStatus());
                    AccountManager.getInstance().getUser().setPhoneBinded(!TextUtils.isEmpty(info.getPhone()));
                    AccountManager.getInstance().getUser().setPhone(info.getPhone());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // The tracker event is sent only when source is non-empty.
                    if (!TextUtils.isEmpty(source)) {
                        O2oTracker.trackEventWithValue(statPage, "登录", "成功", "登录成功", buildLoginParams(!info.isNewUser() ? 1 : 0, 0));
                    }
                    AppStatsTracker.trackUserActive();
                    AppMethodBeat.o(17082);
                }

                private void onLoginError(Throwable e) throws Exception {
                    AppMethodBeat.i(17081);
                    if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 4469, new Class[]{Throwable.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(17081);
                        return;
                    }
                    // Fetch errors are wrapped with AccountLogger.wrap and passed to onFailure, so
                    // they end the same way as failures the login SDK reports.
                    onFailure(AccountLogger.wrap("loginSuccess error@@@@@@@@@@@@@@", e));
                    AppMethodBeat.o(17081);
                }

                @Override
                public void onFailure(Exception e) {
                    AppMethodBeat.i(17079);
                    if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 4467, new Class[]{Exception.class}, Void.TYPE).isSupported) {
                        AppMethodBeat.o(17079);
                        return;
                    }
                    e.printStackTrace();

                    if (view != null) {
                        view.dismissLoading();
                    }

                    if (callback != null) callback.onFailure();

                    ToastUtils.showRes(R.string.login_failed_message);
                    // A failed WeChat login ends with logout, and so does a cancel below.
                    AccountManager.getInstance().logout();
                    AppMethodBeat.o(17079);
                }

                @Override
                public void onCancel() {
                    AppMethodBeat.i(17080);
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 4468, new Class[0], Void.TYPE).isSupported) {
                        AppMethodBeat.o(17080);
                        return;
                    }
                    // Logout runs first here, then loading is hidden and the callback is told of
                    // failure; no toast is shown for a cancel.
                    AccountManager.getInstance().logout();

                    if (view != null) {
                        view.dismissLoading();
                    }

                    if (callback != null) callback.onFailure();
                    AppMethodBeat.o(17080);
                }
            };
        }
        SocialLoginListener listener = wechatListener;
        AppMethodBeat.o(17066);
        return listener;
    }

    /**
     * Builds the tracker JSON from the two arguments plus the source and inviteCode fields.
     * Example: isNew 1, type 0, source "home" and inviteCode 0 give
     * {"is_new":1,"source":"home","type":0,"invite_code":0}.
     */
    private String buildLoginParams(int isNew, int type) {
        AppMethodBeat.i(17067);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(isNew), new Integer(type)}, this, changeQuickRedirect, false, 4440, new Class[]{Integer.TYPE, Integer.TYPE}, String.class);
        if (result.isSupported) {
            String dispatched = (String) result.result;
            AppMethodBeat.o(17067);
            return dispatched;
        }
        JsonObject params = new JsonObject();
        params.addProperty("is_new", isNew);
        params.addProperty("source", source);
        params.addProperty("type", type);
        params.addProperty("invite_code", inviteCode);
        String json = params.toString();
        AppMethodBeat.o(17067);
        return json;
    }

    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Source-retained marker for login type ints; it lists no allowed values, so it does not limit
     * which ints are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {
    }
}

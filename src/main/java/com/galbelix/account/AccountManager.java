/*
 * Keeps the signed-in user as a process-wide singleton: the User is read from AccountPrefs JSON
 * when the instance is built, filled from a LoginInfo after login, written back to prefs, and
 * copied into WebView cookies and the network cookie store. Login data comes through
 * fetchLoginInfo, whose stream checks the response status and then calls onLoginSuccess. Logout
 * calls the server first and clears the user, prefs, cookies and caches only when that call
 * completes. Registered Consumer<Boolean> listeners hear login-state changes on the main thread.
 * Most methods first ask PatchProxy whether a patch redirect handles them, and if so return its
 * result instead of running their own body.
 */
package com.galbelix.account;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.velberix.island.feed.export.FeedServiceHolder;
import com.velberix.island.user.export.router.UserService;
import com.velberix.island.user.export.router.UserServiceProvider;
import com.galbelix.account.api.AccountApi;
import com.galbelix.account.export.model.User;
import com.galbelix.account.model.LoginInfo;
import com.galbelix.commonbase.account.AccountPrefs;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.model.ModelBase;
import com.galbelix.commonbase.net.NetCookieManager;
import com.galbelix.commonbase.util.BaseTypeUtils;
import com.galbelix.commonbase.util.DeviceUtils;
import com.miui.webkit_api.CookieManager;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.GsonUtils;
import com.xiaomi.bn.utils.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AccountManager {
    /**
     * Redirect consulted by the PatchProxy checks at the top of the methods; while it handles
     * nothing, each method runs its own body.
     */
    public static ChangeQuickRedirect patchRedirect;
    /**
     * A copy-on-write list, so a listener can add or remove itself while dispatchLoginStatus is
     * iterating without disturbing that loop.
     */
    private List<Consumer<Boolean>> loginListeners;

    /**
     * In-memory current user. getUser replaces null with an empty User, and resetUser swaps in a
     * fresh one on logout.
     */
    private User user;

    /**
     * The JVM initializes this holder class once, on first access from getInstance, so exactly one
     * AccountManager is built and only when first needed.
     */
    public static class SingletonHolder {
        private static final AccountManager INSTANCE =
                new AccountManager();
    }

    public static AccountManager getInstance() {
        if (PatchProxy.isSupport(new Object[0], null, patchRedirect, true, 4251, new Class[0], AccountManager.class)) {
            return (AccountManager) PatchProxy.accessDispatch(new Object[0], null, patchRedirect, true, 4251, new Class[0], AccountManager.class);
        }
        return AccountManager.SingletonHolder.INSTANCE;
    }

    /**
     * Runs once, inside the holder's class initialization, so the stored user is loaded from prefs
     * before the first getInstance caller gets the instance.
     */
    private AccountManager() {
        loginListeners = new CopyOnWriteArrayList<>();
        user = loadLocalUser();
    }

    public User getUser() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4252, new Class[0], User.class)) {
            return (User) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4252, new Class[0], User.class);
        }
        // setUser may have stored null; callers always get a non-null User, which is empty until
        // login fills it.
        if (user == null) {
            user = new User();
        }
        return user;
    }

    /**
     * Sets user.
     *
     * @param user the user
     */
    public void setUser(User user) {
        // Only replaces the in-memory user; call saveUser or saveUserInfo afterwards to persist
        // it.
        this.user = user;
    }

    private User loadLocalUser() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4253, new Class[0], User.class)) {
            return (User) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4253, new Class[0], User.class);
        }
        User user;
        String userJson = AccountPrefs.getUserJson();
        // No stored JSON (first launch or after logout cleared the prefs) gives an empty,
        // logged-out User.
        if (TextUtils.isEmpty(userJson)) {
            return new User();
        }
        try {
            user = (User) GsonUtils.fromJson(userJson, new TypeToken<User>() {
            }.getType());
            // older stored data keeps the name under "nickName"
            if (TextUtils.isEmpty(user.getNickname())) {
                // optString returns an empty string when the key is absent, so the nickname stays
                // empty rather than null in that case.
                user.setNickname(new JSONObject(userJson).optString("nickName"));
            }
        } catch (Throwable e) {
            // Any parse failure, including malformed JSON, falls back to an empty User, so a
            // corrupt record reads as logged out instead of crashing startup.
            e.printStackTrace();
            user = new User();
        }
        return user;
    }

    public void saveUserInfo() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4254, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4254, new Class[0], Void.TYPE);
        } else {
            // Persists the whole user as JSON plus the id and token separately; loadLocalUser
            // reads only the JSON back.
            AccountPrefs.setUserJson(GsonUtils.toJson(user));
            AccountPrefs.setUserId(BaseTypeUtils.toLong(user.getUserId()));
            AccountPrefs.setBusinessToken(user.getToken());
        }
    }

    public void saveUser() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4255, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4255, new Class[0], Void.TYPE);
        } else {
            final String userJson = GsonUtils.toJson(user);
            AccountPrefs.setUserJson(userJson);
            AccountPrefs.setUserId(BaseTypeUtils.toLong(user.getUserId()));
            AccountPrefs.setBusinessToken(user.getToken());
        }
    }

    /**
     * Writes every cookie to every whitelisted host, so with 3 hosts and 6 keys that is 18
     * setCookie calls. The values must be non-null; onLoginSuccess strips null entries before
     * calling.
     */
    private void syncCookies(Map<String, String> cookies) {
        if (PatchProxy.isSupport(new Object[]{cookies}, this, patchRedirect, false, 4256, new Class[]{Map.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{cookies}, this, patchRedirect, false, 4256, new Class[]{Map.class}, Void.TYPE);
            return;
        }
        final CookieManager manager = CookieManager.getInstance();
        for (String host : com.galbelix.commonbase.AppUrls.whitelistHosts) {
            for (String key : cookies.keySet()) {
                manager.setCookie(host, formatCookie(host, key, cookies.get(key)));
            }
        }

        // API 21 and above flush the cookie store directly; older versions need the sync manager
        // to write cookies to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            manager.flush();
        } else {
            com.miui.webkit_api.CookieSyncManager.createInstance(AppContext.getContext()).sync();
        }

        // Also hands the same map to the HTTP-side cookie store so network requests carry these
        // values, not only WebViews.
        NetCookieManager.getInstance().setCookies(cookies);
    }

    private static String formatCookie(String domain, String key, String value) {
        if (PatchProxy.isSupport(new Object[]{domain, key, value}, null, patchRedirect, true, 4257, new Class[]{String.class, String.class, String.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{domain, key, value}, null, patchRedirect, true, 4257, new Class[]{String.class, String.class, String.class}, String.class);
        }
        // For host h, key "userId" and value "42" this gives "userId=42; domain=h; path=/".
        return String.format("%s=%s; domain=%s; path=/", key, value, domain);
    }

    public boolean isLoggedIn() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4258, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4258, new Class[0], Boolean.TYPE)).booleanValue();
        }
        // Login state depends only on a non-empty user id. Going through getUser means a null
        // field counts as logged out instead of throwing.
        return !TextUtils.isEmpty(getUser().getUserId());
    }

    public void logout() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4259, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4259, new Class[0], Void.TYPE);
            return;
        }
        // Already logged out: no server call and no clearing.
        if (!isLoggedIn()) {
            return;
        }
        // The mine cache is cleared right away, before the request. Everything else waits for the
        // server call.
        clearMineCache();
        // clearAllData runs only when the logout request completes; if it errors, the trace is
        // printed and the local user, prefs and cookies stay as they were.
        AccountApi.create()
                .logout()
                .subscribeOn(Schedulers.io())
                .map(ModelBase::getData)
                .doOnComplete(this::clearAllData)
                .subscribe(AccountManager::ignore, Throwable::printStackTrace);
    }

    /**
     * onNext consumer that discards the response body; only completion matters for logout.
     */
    private static void ignore(Object o) throws Exception {
    }

    /**
     * Invoked from doOnComplete, so it runs on the IO thread that finished the request;
     * notifyLoginStatus posts the listener calls to the main thread rather than running them here.
     */
    private void clearAllData() throws Exception {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4274, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4274, new Class[0], Void.TYPE);
            return;
        }
        resetUser();
        AccountPrefs.clearAll();
        notifyLoginStatus(false);
        clearCookies();
        // Resets the stored login tracking time to 0 along with the other account data.
        AppPrefs.setLoginTrackTime(0L);
        FeedServiceHolder.INSTANCE.getFeedService().clearVideoData();
    }

    private void clearMineCache() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4260, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4260, new Class[0], Void.TYPE);
            return;
        }
        // The user service may be unavailable, in which case there is no mine cache to clear.
        UserService userService = UserServiceProvider.INSTANCE.getUserService();
        if (userService != null) {
            userService.clearCacheOfMine();
        }
    }

    private void clearCookies() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4261, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4261, new Class[0], Void.TYPE);
            return;
        }
        // Clears WebView cookies, then the HTTP-side store at the end, undoing both targets that
        // syncCookies writes.
        CookieManager.getInstance().removeAllCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
            com.miui.webkit_api.CookieSyncManager.createInstance(AppContext.getContext()).sync();
        }

        NetCookieManager.getInstance().clearCookies();
    }

    /**
     * The returned stream is cold: nothing is requested until it is subscribed. The request runs
     * on the IO scheduler. A non-200 status becomes an error before map, so onLoginSuccess runs
     * only for accepted responses, as a side effect before the subscriber gets the LoginInfo.
     */
    public Observable<LoginInfo> fetchLoginInfo(String token) {
        if (PatchProxy.isSupport(new Object[]{token}, this, patchRedirect, false, 4262, new Class[]{String.class}, Observable.class)) {
            return (Observable) PatchProxy.accessDispatch(new Object[]{token}, this, patchRedirect, false, 4262, new Class[]{String.class}, Observable.class);
        }
        return AccountApi.create()
                .getLoginInfo(token, "wechat")
                .subscribeOn(Schedulers.io())
                .doOnNext(AccountManager::checkStatus)
                .map(ModelBase::getData)
                .doOnNext(this::onLoginSuccess);
    }

    private static void checkStatus(final ModelBase resp) throws Exception {
        if (PatchProxy.isSupport(new Object[]{resp}, null, patchRedirect, true, 4273, new Class[]{ModelBase.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{resp}, null, patchRedirect, true, 4273, new Class[]{ModelBase.class}, Void.TYPE);
        } else if (resp.getStatus() != 200) {
            throw new RuntimeException("requestUserInfo::login status error.status=" + resp.getStatus());
        }
    }

    public void onLoginSuccess(LoginInfo loginInfo) {
        if (PatchProxy.isSupport(new Object[]{loginInfo}, this, patchRedirect, false, 4263, new Class[]{LoginInfo.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{loginInfo}, this, patchRedirect, false, 4263, new Class[]{LoginInfo.class}, Void.TYPE);
            return;
        }
        // Updates the singleton's user in place rather than replacing it, so any other code
        // holding this User object sees the new values.
        final User user = AccountManager.getInstance().getUser();
        user.setAvatarUrl(loginInfo.getIcon());
        user.setUserId(loginInfo.getUserId());
        user.setNickname(getDisplayName(loginInfo));
        user.setUserVerified(loginInfo.getUserVerified());
        user.setToken(loginInfo.getBusiness_token());
        user.setVerifiedContent(loginInfo.getVerifiedContent());
        user.setGender(loginInfo.getGender());
        user.setProvince(loginInfo.getProvince());
        user.setCity(loginInfo.getCity());
        user.setNewUser(loginInfo.isNewUser());
        // The phone counts as bound exactly when the login data has a non-empty phone.
        user.setPhoneBinded(!TextUtils.isEmpty(loginInfo.getPhone()));
        user.setPhone(loginInfo.getPhone());
        // Persists the user before setting cookies, so the stored id and token are already written
        // when the cookies go out.
        saveUserInfo();

        final Map<String, String> cookies = new HashMap<>();
        cookies.put("business_token", loginInfo.getBusiness_token());
        cookies.put("userId", loginInfo.getUserId());
        cookies.put("deviceId", DeviceUtils.getDeviceId());
        cookies.put("androidId", DeviceUtils.getAndroidId());
        cookies.put("business_type", loginInfo.getBusiness_type());
        cookies.put("phone", loginInfo.getPhone());
        // Removes every entry whose value is null (for example, a missing phone), because
        // syncCookies formats each value into a cookie string.
        cookies.values().removeAll(Collections.singleton(null));
        syncCookies(cookies);
    }

    private void resetUser() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 4264, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 4264, new Class[0], Void.TYPE);
        } else {
            user = new User();
        }
    }

    public void addLoginListener(Consumer<Boolean> listener) {
        if (PatchProxy.isSupport(new Object[]{listener}, this, patchRedirect, false, 4265, new Class[]{Consumer.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{listener}, this, patchRedirect, false, 4265, new Class[]{Consumer.class}, Void.TYPE);
        } else {
            loginListeners.add(listener);
        }
    }

    public void removeLoginListener(Consumer<Boolean> listener) {
        if (PatchProxy.isSupport(new Object[]{listener}, this, patchRedirect, false, 4266, new Class[]{Consumer.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{listener}, this, patchRedirect, false, 4266, new Class[]{Consumer.class}, Void.TYPE);
        } else if (loginListeners.contains(listener)) {
            loginListeners.remove(listener);
        }
    }

    public void notifyLoginStatus(final boolean hasLogin) {
        if (PatchProxy.isSupport(new Object[]{new Byte(hasLogin ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 4267, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(hasLogin ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 4267, new Class[]{Boolean.TYPE}, Void.TYPE);
        } else {
            // listeners are notified on the main thread
            AndroidSchedulers.mainThread().scheduleDirect(() -> dispatchLoginStatus(hasLogin));
        }
    }

    /**
     * A listener that throws is logged and skipped, and the rest still receive the status.
     */
    private void dispatchLoginStatus(final boolean hasLogin) {
        if (PatchProxy.isSupport(new Object[]{new Byte(hasLogin ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 4272, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(hasLogin ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 4272, new Class[]{Boolean.TYPE}, Void.TYPE);
            return;
        }
        for (Consumer<Boolean> listener : loginListeners) {
            try {
                listener.accept(hasLogin);
            } catch (Exception e) {
                Logger.w("wlm", "updateLoginStatus: error" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public String getDisplayName(LoginInfo loginInfo) {
        if (PatchProxy.isSupport(new Object[]{loginInfo}, this, patchRedirect, false, 4269, new Class[]{LoginInfo.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{loginInfo}, this, patchRedirect, false, 4269, new Class[]{LoginInfo.class}, String.class);
        }
        // The app's user label plus the user id is used only when the nickname is empty and the
        // user has no bound items. Otherwise the nickname is returned, even if empty. With user id
        // "42", the result is that label followed by "42".
        String userName = TextUtils.isEmpty(loginInfo.getNickName()) && user.getBindItems().size() == 0 ? AppContext.getContext().getString(R.string.app_name_user) + loginInfo.getUserId() : loginInfo.getNickName();
        // A name at least as long as the limit is cut to exactly the limit. With a limit of 10, a
        // 12-character name keeps its first 10 characters, and a 10-character name is unchanged.
        if (userName != null && userName.length() >= AppPrefs.getUserNameLenLimit()) {
            userName = userName.substring(0, AppPrefs.getUserNameLenLimit());
        }
        return userName;
    }
}

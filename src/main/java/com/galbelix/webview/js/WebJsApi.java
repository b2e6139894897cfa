/*
 * Exposes a set of native actions to page scripts in a WebView and sends calls back into the page.
 * Page code calls invoke with an action name and up to two JSON strings; the name is matched
 * case-insensitively against the JsMethod annotations on this class, the matching method runs by
 * reflection, and its return value is wrapped as {"code", "data"} JSON. In the other direction,
 * callJs and its variants build a script string, using any alias the page registered through
 * register, and post it to the WebView through the handler. Login changes from the account service
 * also reach the page this way. Work that touches views, the activity or sharing is posted to the
 * handler's thread, while log upload runs on RxJava's io scheduler.
 */
package com.galbelix.webview.js;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.galbelix.account.export.config.LoginConfig;
import com.galbelix.account.export.model.User;
import com.galbelix.account.export.services.AccountService;
import com.galbelix.account.export.services.AccountServiceLocator;
import com.galbelix.commonbase.account.AppPrefs;
import com.galbelix.commonbase.account.WebWhiteListManager;
import com.galbelix.commonbase.base.BaseBackActivity;
import com.galbelix.commonbase.log.LogManager;
import com.galbelix.commonbase.net.LogApi;
import com.galbelix.commonbase.util.DeviceUtils;
import com.galbelix.commonbase.util.IntentUtils;
import com.galbelix.commonbase.util.MarketUtilsKt;
import com.galbelix.commonbase.util.ParamSigner;
import com.galbelix.commonbase.util.QqScannerOpener;
import com.galbelix.commonbase.util.ShareHelper;
import com.galbelix.webview.WebViewEx;
import com.miui.webkit_api.ValueCallback;
import com.miui.webkit_api.VersionInfo;
import com.xiaomi.bn.utils.encrypt.Md5Utils;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.AppUtils;
import com.xiaomi.bn.utils.coreutils.FileUtils;
import com.xiaomi.bn.utils.coreutils.FileZipper;
import com.xiaomi.bn.utils.coreutils.StatusBarUtils;
import com.xiaomi.bn.utils.coreutils.ToastUtils;
import com.xiaomi.bn.utils.logger.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJsApi {

    /**
     * The WebView that receives the scripts built here; its current URL is also what
     * checkSupportedUrl tests on every invoke.
     */
    private WebViewEx webView;
    /**
     * Held weakly so the bridge does not keep the activity alive; get() may return null once the
     * activity is gone, and several actions check for that.
     */
    private WeakReference<Context> contextRef;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so the
     * object must be created on the UI thread for posted view work to run there.
     */
    private Handler handler;
    /**
     * May be null when no account service is available; each use checks for that.
     */
    private AccountService loginService;
    /**
     * Kept in a field so that unregisterLogin can pass the same instance that the constructor
     * registered.
     */
    private Consumer<Boolean> loginConsumer;

    /**
     * Maps a native event name to the script function the page wants called for it; it is filled
     * from the bridge thread by register and read by buildJsCall.
     */
    private Map<String, String> jsNameMap = new ConcurrentHashMap<>();
    /**
     * Caches the lookup by the exact name the page passed, so "Reload" and "reload" become two
     * entries that point to the same Method.
     */
    private Map<String, Method> jsMethodCache = new HashMap<>();

    public WebJsApi(WebViewEx webView) {
        this.loginService = AccountServiceLocator.INSTANCE.getAccountService();
        this.loginConsumer = loggedIn -> onLoginStateChanged(loggedIn);
        this.contextRef = new WeakReference<>(webView.getContext());
        this.webView = webView;
        handler = new Handler();
        // Registering gives the service a reference to this object through the lambda, so
        // unregisterLogin must be called when the page is torn down.
        if (loginService != null) {
            loginService.registerLoginConsumer(loginConsumer);
        }
    }

    private void onLoginStateChanged(boolean loggedIn) {
        // The page learns of a login change by a call to its onLogin or onLogout function, or to
        // the alias registered for that name, with no arguments.
        callJs(loggedIn ? "onLogin" : "onLogout", (ValueCallback) null);
    }

    public void unregisterLogin() {
        if (loginService != null) {
            loginService.unregisterLoginConsumer(loginConsumer);
        }
    }

    /**
     * Replaces the weak reference, for example when the WebView moves to another activity; later
     * actions that need a context use the new one.
     */
    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void callJs(String name, ValueCallback<String> callback) {
        callJsWithArg(name, null, callback);
    }

    public void callJsWithArg(String name, Object arg, ValueCallback<String> callback) {
        callJsWithArgs(name, arg, null, callback);
    }

    /**
     * 调用js方法
     */
    public void callJsWithArgs(String name, Object arg1, Object arg2, ValueCallback<String> callback) {
        // A null result means the resolved name was empty, so nothing is evaluated and only a log
        // line is written.
        String scriptParameter = buildJsCall(name, arg1, arg2);
        if (scriptParameter != null) {
            postEvaluate(scriptParameter, callback);
        } else {
            Logger.i("MiuiJsApiImpl", "executeJSMethod  cannot find js method  name:" + name);
        }
    }

    public void postEvaluate(final String script, final ValueCallback<String> callback) {
        // evaluateJavascript has to run on the WebView's thread, so both the call and the callback
        // delivery are posted rather than run directly.
        handler.post(() -> evaluateJs(script, callback));
    }

    private void evaluateJs(String script, ValueCallback callback) {
        try {
            webView.evaluateJavascript(script, callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //---------------Export method to web-------------

    @JavascriptInterface
    public String invoke(String name, String arg1) {
        return invoke(name, arg1, null);
    }

    @JavascriptInterface
    public String invoke(String name, String arg1, String arg2) {
        // Runs outside the try block, so a page whose URL the whitelist rejects gets the
        // UnsupportedOperationException on its bridge call instead of a code -1 result.
        checkSupportedUrl();
        try {
            Method method = jsMethodCache.get(name);
            if (method == null) {
                // getDeclaredMethods covers private methods of the runtime class but not inherited
                // ones, which is why setAccessible is called before invoking.
                for (Method m : getClass().getDeclaredMethods()) {
                    if (m.isAnnotationPresent(JsMethod.class)) {
                        JsMethod jsMethod = m.getAnnotation(JsMethod.class);
                        String jsMethodName = jsMethod.name();
                        if (!TextUtils.isEmpty(jsMethodName) && jsMethodName.toLowerCase().equalsIgnoreCase(name)) {
                            jsMethodCache.put(name, m);
                            method = m;
                            break;
                        }
                    }
                }
            }
            if (method != null) {
                method.setAccessible(true);
                // Every JsMethod must take exactly two String parameters. An exception thrown
                // inside the target arrives wrapped and falls to the catch below, and a void
                // method yields null, which buildResultJson turns into the string "{}".
                Object result = method.invoke(this, arg1, arg2);
                return buildResultJson(0, result);
            }
            Logger.e("MiuiJsApiImpl", "No method found for js call: " + name);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached when no method matches or anything throws; the page gets
        // {"code":-1,"data":"{}"}.
        return buildResultJson(-1, "{}");
    }

    /**
     * Takes a JSON object of event name to page function name; for example
     * {"onLogin":"app.handleLogin"} makes later onLogin calls run app.handleLogin(). Values are
     * read with getString, so a non-string value is stored as its text. A parse error stops the
     * loop, but keys already copied stay in the map.
     */
    @JavascriptInterface
    public void register(String jsMap) {
        if (!TextUtils.isEmpty(jsMap)) {
            try {
                JSONObject jsonObject = new JSONObject(jsMap);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    jsNameMap.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JsMethod(name = "reload")
    public void reloadPage(String arg1, String arg2) {
        // The bridge method runs off the UI thread, so the reload is posted to the handler.
        handler.post(this::reloadWebView);
    }

    public void reloadWebView() {
        webView.reload();
    }

    @JsMethod(name ="setSwipeBackStatus")
    public void setSwipeBackStatus(String arg1, String arg2) throws JSONException {
        // Expects arg1 like {"value":true}; only the text "true" (any case) enables swipe-back,
        // and any other value disables it.
        Object enable = getJsonValue(arg1, "value");
        Context context = contextRef.get();
        if (context instanceof BaseBackActivity) {
            ((BaseBackActivity) context).setSwipeBackEnabled(Boolean.valueOf(enable.toString()));
        }
    }

    @JsMethod(name = "openDeepLink")
    public boolean openDeepLink(String arg1, String arg2) throws JSONException {
        Object objUrl = getJsonValue(arg1, "value");
        // Uses the WebView's own context rather than the weak reference, so it works even after
        // the activity reference has been cleared.
        return IntentUtils.openUriWithFlags(webView.getContext(), Uri.parse(objUrl.toString()), true);
    }

    @JavascriptInterface
    public static boolean isMiWebViewPrefetchContent() {
        // True when the WebView core's integer version is at or above the fixed threshold.
        return VersionInfo.getCoreIntVersion() >= 65547;
    }

    @JsMethod(name = "share")
    private String share(String arg1, String arg2) throws JSONException {
        if (TextUtils.isEmpty(arg1)) {
            throw new JSONException("empty json");
        }
        JSONObject jsonObject = new JSONObject(arg1);
        String title = jsonObject.optString("title");
        String url = jsonObject.optString("url");
        String content = jsonObject.optString("text");
        String thumb = jsonObject.optString("thumb");
        String type = jsonObject.optString("shareType", String.valueOf(2));
        // With no title and no url, text takes priority over the image; for example
        // {"text":"hi","thumb":"a.png"} shares only the text.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(url)) { // 无分享信息
            if (!TextUtils.isEmpty(content)) { // 分享文本
                shareText(content, type);
            } else if (!TextUtils.isEmpty(thumb)) { // 分享图片
                shareThumb(thumb, type);
            } else {
                throw new JSONException("empty text or thumb");
            }
        } else {
            if (TextUtils.isEmpty(url)) {
                throw new JSONException("empty url");
            }
            // A link share needs a url; a title alone fails above with "empty url" and the page
            // gets code -1.
            postShare(title, url, content, thumb, type);
        }
        return "{}";
    }

    @JsMethod(name = "toast")
    private void showToast(String arg1, String arg2) throws JSONException {
        Object objValue = getJsonValue(arg1, "value");
        ToastUtils.showText(objValue.toString());
    }

    @JsMethod(name = "quitCurrentWebview")
    public void closeWebView(String arg1, String arg2) {
        Context context = contextRef.get();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @JsMethod(name = "setTakeOverBackByWeb")
    private void setTakeOverBackByWeb(String arg1, String arg2) throws JSONException {
        // Same value rule as swipe-back: only "true" hands the back key to the page.
        String enable = getJsonValue(arg1, "value").toString();
        webView.setTakeOverBackByWeb(Boolean.valueOf(enable));
    }

    @JsMethod(name = "onCoinChanged")
    private void onCoinChanged(String arg1, String arg2) {

    }

    @JsMethod(name = "openQQGroup")
    private boolean openQQGroup(String arg1, String arg2) {
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        return QqScannerOpener.openQqScanner(context);
    }

    @JsMethod(name = "openAppStoreDetail")
    private void openAppStore(String arg1, String arg2) throws JSONException {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        MarketUtilsKt.openAppDetails(context, getJsonValue(arg1, "packageName").toString());
    }

    @JsMethod(name = "isAppInstalled")
    private boolean isAppInstalled(String arg1, String arg2) throws JSONException {
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        // The context null check only decides the false result; the installed check itself uses
        // the app-wide context inside AppUtils.
        return AppUtils.isPackageInstalled(getJsonValue(arg1, "packageName").toString());
    }

    @JsMethod(name = "uploadLog")
    private void uploadLog(String arg1, String arg2) throws JSONException {
        // Returns at once; the upload runs on the io scheduler, and its result or failure never
        // reaches the page.
        uploadLogFiles(getJsonValue(arg1, "document").toString());
    }

    @JsMethod(name = "getUserInfo")
    private String getUserInfo(String arg1, String arg2) {
        // Returned when the user is logged out or there is no service; buildResultJson sends it as
        // a string, not as a nested object.
        String userInfo = "{}";
        if (loginService != null && loginService.isLogin()) {
            User user = loginService.getUser();
            JsonObject json = new JsonObject();
            json.addProperty("userId", user.getUserId());
            json.addProperty("userName", user.getNickname());
            json.addProperty("icon", user.getAvatarUrl());
            userInfo = json.toString();
        }
        return userInfo;
    }

    @JsMethod(name = "login")
    private void login(String arg1, String arg2) {
        if (contextRef.get() != null) {
            // arg2 is treated as the name of a page function to call with the login result, for
            // example "onDone" leads later to onDone(true).
            handler.post(() -> startLogin(arg2));
        }
    }

    private void startLogin(String callback) {
        if (loginService != null) {
            LoginConfig config = new LoginConfig();
            config.setLoginSource("JS");
            // contextRef is read again here, after the post, so it may be null by the time the
            // login starts.
            loginService.login(contextRef.get(), config, result -> onLoginResult(callback, result));
        }
    }

    private void onLoginResult(String callback, Boolean result) throws Exception {
        if (callback != null) {
            // Builds a call such as "javascript:onDone(false)"; the result is unboxed, so a null
            // Boolean would throw here.
            String script = "javascript:" + callback + (result ? "(true)" : "(false)");
            postEvaluate(script, null);
        }
        // Reloads whether or not login succeeded, so the page picks up the new session state.
        reloadWebView();
    }

    @JsMethod(name = "getDeviceInfo")
    public String getDeviceInfo(String arg1, String arg2) {
        return DeviceUtils.getDeviceInfo();
    }

    @JsMethod(name = "getStatusBarHeight")
    private int getStatusBarHeight(String arg1, String arg2) {
        return StatusBarUtils.getStatusBarHeight();
    }

    @JsMethod(name = "getRequestKey")
    private String getRequestKey(String arg1, String arg2) throws JSONException {
        Object json = getJsonValue(arg1, "value");
        // The "value" field may be a JSON object or a string that holds one, since both give
        // parseable text through toString.
        JSONObject jsonObject = new JSONObject(json.toString());
        Iterator<String> iterator = jsonObject.keys();
        // A TreeMap orders the entries by key before signing; for example {"b":2,"a":"x"} becomes
        // a=x, b=2, so the signature does not depend on the order the page used. Numbers and
        // booleans are signed as their text.
        TreeMap<String, String> reqMap = new TreeMap<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            reqMap.put(key, value.toString());
        }
        return ParamSigner.buildSign(reqMap);
    }

    @JsMethod(name = "getApkVersion")
    private int getApkVersion(String arg1, String arg2) throws JSONException {
        Object objPackageName = getJsonValue(arg1, "appPackageName");
        return AppUtils.getVersionCode(objPackageName.toString());
    }

    @JsMethod(name = "changeStatusBarDarkMode")
    private void changeStatusBarDarkMode(String arg1, String arg2) throws JSONException {
        String enable = getJsonValue(arg1, "value").toString();
        // Skipped once the WebView is detached, since its activity may be finishing; the check
        // runs on the bridge thread before the post.
        if (!webView.isAttachedToWindow()) {
            return;
        }
        handler.post(() -> setStatusBarDarkMode(enable));
    }

    private void setStatusBarDarkMode(String enable) {
        if (contextRef.get() instanceof Activity) {
            StatusBarUtils.setDarkMode((Activity)contextRef.get(), Boolean.valueOf(enable));
        }
    }

    //-----------------Private method-----------------

    /**
     * 构建返回值JSON
     * @param code 返回code, 0为成功，-1为失败
     * @param data 返回值，最好是数字、布尔、字符、字符串
     * @return 返回json字符串
     */
    private String buildResultJson(int code, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        // Numbers, booleans and characters stay typed in the JSON, for example
        // {"code":0,"data":42}; anything else, such as a returned JSON string, is sent as a quoted
        // string.
        if (data instanceof Number) {
            json.addProperty("data", ((Number) data));
        } else if (data instanceof Boolean) {
            json.addProperty("data", ((Boolean) data));
        } else if (data instanceof Character) {
            json.addProperty("data", ((Character) data));
        } else {
            json.addProperty("data", data != null ? data.toString() : "{}");
        }
        return json.toString();
    }

    private Object getJsonValue(String json, String key) throws JSONException {
        // JSONObject.get throws when the key is missing, so a call that lacks the expected field
        // ends in invoke's catch with code -1; a null or malformed arg1 fails the same way.
        JSONObject jsonObject = new JSONObject(json);
        return jsonObject.get(key);
    }

    private void postShare(String title, String url, String content, String thumb, String type) {
        handler.post(() -> shareToPlatform(type, title, content, url, thumb));
    }

    private static void shareToPlatform(String type, String title, String content, String url, String thumb) {
        int platform = parseShareType(type);
        // The three ShareType constants bound the accepted range; for example "5" or "abc" (which
        // parses to -1) is logged and nothing is shared.
        if (platform < ShareType.SHARE_TYPE_QQ || platform > ShareType.SHARE_TYPE_TIMELINE) {
            Logger.e("share", "share platform invalid! " + type);
            return;
        }
        if (platform == ShareType.SHARE_TYPE_QQ) {
            ShareHelper.shareQq(title, content, url, thumb, "前端调起", null, null);
        } else if (platform == ShareType.SHARE_TYPE_WECHAT) {
            ShareHelper.shareWeChat(title, content, url, thumb, "前端调起", null, null);
        } else if (platform == ShareType.SHARE_TYPE_TIMELINE) {
            ShareHelper.shareMoments(title, content, url, thumb, "前端调起", null, null);
        }
    }

    /** A share type that is no number counts as out of range, so nothing is shared. */
    private static int parseShareType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void shareThumb(String thumb, String type) {
        handler.post(() -> shareThumbOnMain(type, thumb));
    }

    private void shareThumbOnMain(String shareType, String thumb) {
        int type = parseShareType(shareType);
        // The image path shares directly to the chosen platform; an out-of-range type does
        // nothing.
        if (type >= ShareType.SHARE_TYPE_QQ && type <= ShareType.SHARE_TYPE_TIMELINE) {
            ShareHelper.shareItemDirect(type, thumb, ShareHelper.createShareInfo(type, "前端调起"), null);
        } else if (contextRef.get() == null) {
            return;
        }
    }

    private void shareText(String text, String type) {
        handler.post(() -> shareTextOnMain(type, text));
    }

    private void shareTextOnMain(String shareType, String text) {
        int type = parseShareType(shareType);
        // Same range rule as the image path, but it shares the text item.
        if (type >= ShareType.SHARE_TYPE_QQ && type <= ShareType.SHARE_TYPE_TIMELINE) {
            ShareHelper.shareItem(type, text, ShareHelper.createShareInfo(type, "前端调起"), null);
        } else if (contextRef.get() == null) {
            return;
        }
    }

    /*
     * 构建js调用脚本
     */
    private String buildJsCall(String name, Object arg1, Object arg2) {
        // A registered alias wins; without one the native name is used as the page function name,
        // and an empty alias makes the call be skipped.
        String jsName = jsNameMap.get(name);
        if (jsName == null) {
            jsName = name;
        }
        if (!TextUtils.isEmpty(jsName)) {
            Logger.d("MiuiJsApiImpl", "getScriptParameter name:" + name + " jsMethodName:" + jsName + " arg1:" + arg1 + " arg2:" + arg2);
            StringBuilder builder = new StringBuilder();
            builder.append("javascript:");
            builder.append(jsName);
            builder.append("(");
            // Arguments are joined with a comma only when both are present; with only arg2 set it
            // is passed as the first argument, for example name("x").
            if (arg1 != null) {
                if (arg1 instanceof String) {
                    appendJsArg(builder, arg1);
                } else {
                    // Arguments that are not strings, such as numbers or booleans, are inserted as
                    // their toString text without quotes.
                    builder.append(arg1.toString());
                }
                if (arg2 != null) {
                    builder.append(",");
                    if (arg2 instanceof String) {
                        appendJsArg(builder, arg2);
                    } else {
                        builder.append(arg2.toString());
                    }
                }
            } else if (arg2 != null) {
                if (arg2 instanceof String) {
                    appendJsArg(builder, arg2);
                } else {
                    builder.append(arg2.toString());
                }
            }
            builder.append(")");
            return builder.toString();
        }
        return null;
    }

    private void appendJsArg(StringBuilder builder, Object arg) {
        String argStr = arg.toString();
        // Strings that start with "{" are inserted raw as object literals, so {"a":1} gives
        // name({"a":1}), while hi gives name('hi'). The text is not escaped, so a quote inside a
        // string ends the literal.
        if (argStr.startsWith("{")) {
            builder.append(argStr);
        } else {
            builder.append("'");
            builder.append(argStr);
            builder.append("'");
        }
    }

    /**
     * Platform codes used by the share paths; the range check depends on QQ being the lowest and
     * TIMELINE the highest.
     */
    private static class ShareType {
        public static final int SHARE_TYPE_QQ = 1;
        public static final int SHARE_TYPE_WECHAT = 2;
        public static final int SHARE_TYPE_TIMELINE = 3;
    }

    public void checkSupportedUrl() {
        // A null WebView skips the check; otherwise the current URL must pass the whitelist on
        // every bridge invoke.
        if (webView != null && !WebWhiteListManager.INSTANCE.isJsUrlAllowed(webView.getCurrentUrl())) {
            throw new UnsupportedOperationException("not support this operation, url: " + webView.getCurrentUrl());
        }
    }

    public void uploadLogFiles(String document) {
        File rootDir = AppContext.getApp().getCacheDir();
        int persistType = AppPrefs.getLogPersistType();
        // Built here but subscribed only through concatWith below, so the app log is uploaded
        // after the temp log has finished.
        Observable task1 = Observable.just(LogManager.INSTANCE.getAppLogFile(persistType))
                .subscribeOn(Schedulers.io())
                .filter((Predicate<File>) FileUtils::isFileExists)
                .map((Function<File, File>) file -> zipCopyLog(rootDir, persistType, file))
                .flatMap((Function<File, ObservableSource<String>>) file -> uploadDumpFile(document, file));
        Observable.just(LogManager.INSTANCE.getTempLogFile(persistType))
                .subscribeOn(Schedulers.io())
                .filter((Predicate<File>) FileUtils::isFileExists)
                .map((Function<File, File>) file -> zipTempCopyLog(rootDir, persistType, file))
                .flatMap((Function<File, ObservableSource<String>>) file -> uploadTempDump(document, file))
                .concatWith(task1)
                .subscribe(WebJsApi::consumeResult, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private static File zipCopyLog(File rootDir, int persistType, File oldFile) throws Exception {
        // Persist type 1 gives a copy name without the .txt extension; other types keep it.
        String fileName = persistType == 1 ? "copy_log" : "copy_log.txt";
        File newFile = new File(rootDir, fileName);
        File zipFile = new File(rootDir, "copy_log_zip.zip");
        // The fixed names are reused on every upload, so earlier copies are deleted first. The log
        // is copied before zipping so the zip reads a snapshot rather than a file that is still
        // being written.
        FileUtils.delete(newFile);
        FileUtils.delete(zipFile);
        FileUtils.copyFile(oldFile, newFile);
        FileZipper.zip(newFile, zipFile);
        return zipFile;
    }

    private static ObservableSource<String> uploadDumpFile(String document, File zipFile) throws Exception {
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/otcet-stream"), zipFile);
        // The current time in milliseconds is sent as the version field, and the same value goes
        // into the MD5 signature between two fixed strings, so every request carries a fresh
        // signature.
        long version = System.currentTimeMillis();
        String sign = Md5Utils.md5("1.0.90" + version + "your_sign_salt");
        return LogApi.create().uploadAppDump(requestFile,
                "1.0.90",
                version,
                sign,
                document,
                DeviceUtils.getDeviceId(),
                "island:" + AccountServiceLocator.INSTANCE.getAccountService().getUser().getUserId(),
                "xiangkan");
    }

    private static File zipTempCopyLog(File rootDir, int persistType, File oldFile) throws Exception {
        // Same steps as zipCopyLog, but with the temp file names, so the two uploads never
        // overwrite each other's copies.
        String fileName = persistType == 1 ? "temp_copy_log" : "temp_copy_log.txt";
        File newFile = new File(rootDir, fileName);
        File zipFile = new File(rootDir, "temp_copy_log_zip.zip");
        FileUtils.delete(newFile);
        FileUtils.delete(zipFile);
        FileUtils.copyFile(oldFile, newFile);
        FileZipper.zip(newFile, zipFile);
        return zipFile;
    }

    private static ObservableSource<String> uploadTempDump(String document, File zipFile) throws Exception {
        // Builds its own timestamp and signature in the same way as uploadDumpFile.
        long version = System.currentTimeMillis();
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/otcet-stream"), zipFile);
        String sign = Md5Utils.md5("1.0.90" + version + "your_sign_salt");
        return LogApi.create().uploadAppDump(requestFile,
                "1.0.90",
                version,
                sign,
                document,
                DeviceUtils.getDeviceId(),
                "island:" + AccountServiceLocator.INSTANCE.getAccountService().getUser().getUserId(),
                "xiangkan");
    }

    /**
     * Upload responses are accepted and dropped.
     */
    private static void consumeResult(Object result) throws Exception {

    }
}

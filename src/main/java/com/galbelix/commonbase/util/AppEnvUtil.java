/*
 * Answers build-environment questions: whether debug mode is on, whether a new user is being
 * simulated, the build number and the distribution channel. Debug mode gates the rest: getBuildNum
 * returns a value only in debug mode, getChannel returns "dev" in debug mode, and isDebugNewUser
 * needs debug mode for its file check. Values, once resolved, are kept in static fields so later
 * calls skip preferences, file checks and manifest metadata. Each method first offers its call to
 * PatchProxy.proxy and returns that result when isSupported is set, and brackets its work with
 * AppMethodBeat.i and .o using one id per method.
 */
package com.galbelix.commonbase.util;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.account.AppPrefs;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.AppContext;
import com.xiaomi.bn.utils.coreutils.AppUtils;
import com.xiaomi.bn.utils.coreutils.TimeUtils;

import java.io.File;

/**
 * 应用环境监测，编译等相关
 */
public class AppEnvUtil {
    /**
     * BUILD_NUM metadata once read; stays null until a debug-mode read returns a value, so a null
     * read or a failure is retried on the next call.
     */
    private static String cachedBuildNum;
    /**
     * Boxed so that null means undecided; set by the marker file or a non-empty DEBUG_MODE value,
     * and once set it is returned before the daily preference check is even looked at.
     */
    private static Boolean cachedDebug;
    /**
     * Set through setNewUserOverride; when true, isDebugNewUser returns true without checking
     * debug mode.
     */
    private static boolean newUserOverride = false;
    /**
     * Holds the resolved channel; a non-null value, including "UNKNOWN", is returned directly on
     * later non-debug calls.
     */
    private static String cachedChannel;
    /**
     * Passed to every PatchProxy.proxy call in this class; this class never assigns it.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * 是否是调试模式：依次检查缓存、当天手动开启的设置、调试文件和 DEBUG_MODE 配置
     */
    public static boolean isDebugMode() {
        AppMethodBeat.i(18527);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 6058, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean patched = (Boolean) proxyResult.result;
            AppMethodBeat.o(18527);
            return patched;
        }
        if (cachedDebug != null) {
            boolean debug = cachedDebug;
            AppMethodBeat.o(18527);
            return debug;
        }
        // 若当天手动开启了调试模式
        if (AppPrefs.isDebugMode() && TimeUtils.isToday(AppPrefs.getDebugModeTime())) {
            // Not cached: the answer depends on the saved time still being today, so it is
            // re-checked on every call.
            AppMethodBeat.o(18527);
            return true;
        }
        if (new File("/data/system/mas02_debug").exists()) {
            // An existing marker file turns debug on for the rest of the process.
            cachedDebug = true;
            AppMethodBeat.o(18527);
            return cachedDebug;
        }
        String value = null;
        try {
            value = AppUtils.getMetaData(AppContext.getContext(), "DEBUG_MODE");
        } catch (Exception e) {
            // A failing metadata read gives false without caching, so the next call tries again.
            AppMethodBeat.o(18527);
            return false;
        }
        // A missing or empty DEBUG_MODE value also gives false uncached.
        if (TextUtils.isEmpty(value)) {
            AppMethodBeat.o(18527);
            return false;
        }

        // Only the exact value "enabled" counts; "true" or "Enabled" cache false.
        cachedDebug = "enabled".equals(value) ? true : false;
        boolean debug = cachedDebug;
        AppMethodBeat.o(18527);
        return debug;
    }

    /**
     * 是否模拟新用户
     */
    public static boolean isDebugNewUser() {
        AppMethodBeat.i(18528);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 6059, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            boolean patched = (Boolean) proxyResult.result;
            AppMethodBeat.o(18528);
            return patched;
        }
        // 手动开启，或开启调试模式并且存在此文件，即认为模拟的是新用户
        if (newUserOverride || (isDebugMode() && new File("/data/system/mars02_debug_new_user").exists())) {
            AppMethodBeat.o(18528);
            return true;
        }
        AppMethodBeat.o(18528);
        return false;
    }

    /**
     * 修改isDebugNewUser显示的数据
     */
    public static void setNewUserOverride(boolean newUser) {
        AppMethodBeat.i(18529);
        if (PatchProxy.proxy(new Object[]{new Byte(newUser ? (byte) 1 : (byte) 0)}, null, patchRedirect, true, 6060, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            AppMethodBeat.o(18529);
            return;
        }
        // The flag is stored before DeviceUtils.refresh is called, so any read of isDebugNewUser
        // during the refresh sees the new value.
        newUserOverride = newUser;

        DeviceUtils.refresh();
        AppMethodBeat.o(18529);
    }

    /**
     * 获取编译号，只有当debug下有效
     */
    public static String getBuildNum() {
        AppMethodBeat.i(18530);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 6061, new Class[0], String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18530);
            return patched;
        }
        // Outside debug mode the result is the empty string, even when BUILD_NUM exists.
        if (!isDebugMode()) {
            AppMethodBeat.o(18530);
            return "";
        }

        if (cachedBuildNum != null) {
            String buildNum = cachedBuildNum;
            AppMethodBeat.o(18530);
            return buildNum;
        }
        // Without a context, or when the read throws, nothing is cached and the empty string is
        // returned.
        try {
            Context context = AppContext.getContext();
            if (context != null) {
                cachedBuildNum = AppUtils.getMetaData(context, "BUILD_NUM");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String buildNum = cachedBuildNum == null ? "" : cachedBuildNum;
        AppMethodBeat.o(18530);
        return buildNum;
    }

    /**
     * 获取渠道信息
     */
    public static String getChannel() {
        AppMethodBeat.i(18531);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 6062, new Class[0], String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18531);
            return patched;
        }
        // Debug mode reports "dev" before any cache or preference is consulted, and nothing is
        // stored for it.
        if (isDebugMode()) {
            AppMethodBeat.o(18531);
            return "dev";
        }
        try {
            if (cachedChannel != null) {
                String channel = cachedChannel;
                AppMethodBeat.o(18531);
                return channel;
            }
            // A channel saved in preferences takes precedence over reading it from the package.
            cachedChannel = AppPrefs.getAppChannel();
            if (!TextUtils.isEmpty(cachedChannel)) {
                String channel = cachedChannel;
                AppMethodBeat.o(18531);
                return channel;
            }
            Context context = AppContext.getContext();
            if (context == null) {
                // Returned without being stored in cachedChannel.
                AppMethodBeat.o(18531);
                return "UNKNOWN";
            }
            cachedChannel = readChannel(context);
            // A channel read from the package is saved to preferences so later processes find it
            // at the preference step; an empty read caches "UNKNOWN" for this process only.
            if (!TextUtils.isEmpty(cachedChannel)) {
                AppPrefs.setAppChannel(cachedChannel);
            } else {
                cachedChannel = "UNKNOWN";
            }
            String channel = cachedChannel;
            AppMethodBeat.o(18531);
            return channel;
        } catch (Throwable e) {
            // Any throwable while resolving gives "UNKNOWN"; cachedChannel keeps whatever value it
            // had reached.
            e.printStackTrace();
        }
        AppMethodBeat.o(18531);
        return "UNKNOWN";
    }

    /**
     * Reads the channel through AppChannelReader with the application context; getChannel calls it
     * only after the preference lookup comes back empty.
     */
    private static String readChannel(Context context) {
        AppMethodBeat.i(18532);
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, patchRedirect, true, 6063, new Class[]{Context.class}, String.class);
        if (proxyResult.isSupported) {
            String patched = (String) proxyResult.result;
            AppMethodBeat.o(18532);
            return patched;
        }
        String channel = com.meituan.a.a.AppChannelReader.getChannel(context.getApplicationContext());
        AppMethodBeat.o(18532);
        return channel;
    }
}

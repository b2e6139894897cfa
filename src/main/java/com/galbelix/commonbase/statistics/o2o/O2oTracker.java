/*
 * Builds analytics events as string maps and sends them through TrackerApi as GET query
 * parameters. The request runs on an IO thread and the response is delivered on the Android main
 * thread. trackResIds, trackEvent and trackEventWithValue each fill in defaults before reaching
 * trackEventWithExtras; buildEventParams then maps the strings to the e_c, e_a, e_n and e_x keys,
 * and track adds a still-fresh ref_type before sending. Static fields shared by all callers hold
 * the referral marker (refInfo) and the rolling session (sessionId, sessionTime), and
 * O2oParams.buildParams reads that session. Most methods first pass their arguments to PatchProxy
 * and return its result whenever isSupported is true.
 */
package com.galbelix.commonbase.statistics.o2o;

import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.statistics.o2o.api.TrackerApi;
import com.xiaomi.bn.utils.coreutils.AppContext;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class O2oTracker {
    /**
     * Passed to each PatchProxy.proxy call below, together with that method's own integer index.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static String refInfo = "";
    private static boolean sessionStarted = false;
    private static boolean trackingEnabled = false;
    private static boolean reportPending = false;
    private static boolean uploading = false;
    private static boolean paused = false;
    private static long refTimestamp = 0;
    private static Map<String, Object> pageCache = new ConcurrentHashMap();
    private static Map<String, Object> eventCache = new ConcurrentHashMap();
    private static Map<String, Object> sessionCache = new ConcurrentHashMap();
    private static Map<String, Object> traceCache = new ConcurrentHashMap();
    private static Map<String, Object> statCache = new ConcurrentHashMap();
    private static File historyFile = new File(AppContext.getContext().getFilesDir(), "o2o_history");
    /**
     * The empty string is the signal that makes getSessionId generate a new id.
     */
    private static String sessionId = "";
    /**
     * Wall-clock millis when sessionId was generated, which anchors the 30-minute expiry;
     * setSessionTime can overwrite it.
     */
    private static long sessionTime = 0;

    public static class EventParams {
        private String category;
        private String action;
        private String name;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The response string goes to onEventTracked on the main thread; an error only has its stack
     * trace printed, so callers never see a failure.
     */
    public static void track(Map<String, String> map) {
        if (PatchProxy.proxy(new Object[]{map}, null, changeQuickRedirect, true, 5663, new Class[]{Map.class}, Void.TYPE).isSupported) {
            return;
        }
        // addRefType changes and returns the same map object, so the caller's map also gains
        // ref_type.
        TrackerApi.create()
                .eventTrack(addRefType(map))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) s -> onEventTracked(s), (Throwable t) -> t.printStackTrace());
    }

    private static void onEventTracked(String s) throws Exception {

    }

    /**
     * Example: refInfo "a:1000000" with elapsedRealtime 2500000 gives an age of 1500000 ms, which
     * is within 1800000, so ref_type=a is put; at 2900000 the age is over 30 minutes, so refInfo
     * is reset to "" and nothing is added.
     */
    public static Map<String, String> addRefType(Map<String, String> map) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{map}, null, changeQuickRedirect, true, 5665, new Class[]{Map.class}, Map.class);
        if (proxy.isSupported) {
            return (Map) proxy.result;
        }
        // refInfo 形如 "类型:elapsedRealtime"，30 分钟内有效
        if (!TextUtils.isEmpty(refInfo)) {
            // A type that contains ':' splits into more than two parts and is skipped without
            // clearing refInfo; a non-numeric second part makes Long.parseLong throw
            // NumberFormatException out of this method.
            String[] split = refInfo.split(":");
            if (split.length == 2) {
                String str = split[0];
                long parseLong = Long.parseLong(split[1]);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // elapsedRealtime restarts at boot, so a current value below the stored one means
                // the marker is from before a reboot and counts as stale.
                if (elapsedRealtime < parseLong || elapsedRealtime - parseLong > 1800000 || TextUtils.isEmpty(str)) {
                    refInfo = "";
                } else {
                    map.put("ref_type", str);
                }
            }
        }
        return map;
    }


    /**
     * The three resource ids become category, action and name, and str becomes e_x; an id of 0
     * becomes null.
     */
    public static void trackResIds(int i, int i2, int i3, String str) {
        if (PatchProxy.proxy(new Object[]{new Integer(i), new Integer(i2), new Integer(i3), str}, null, changeQuickRedirect, true, 5666, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        trackEvent(getResourceString(i), getResourceString(i2), getResourceString(i3), str);
    }

    private static String getResourceString(int i) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(i)}, null, changeQuickRedirect, true, 5699, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // 0 is not a valid resource id, so it means "no value" here; getString(0) would throw.
        if (i == 0) {
            return null;
        }
        return AppContext.getContext().getString(i);
    }

    /**
     * The arguments become category, action, name and e_x in that order; the path is null, so no
     * path key is sent.
     */
    public static void trackEvent(String str, String str2, String str3, String str4) {
        if (PatchProxy.proxy(new Object[]{str, str2, str3, str4}, null, changeQuickRedirect, true, 5668, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        trackEventWithValue(null, str, str2, str3, str4);
    }

    public static void trackEventWithValue(String str, String str2, String str3, String str4, String str5) {
        if (PatchProxy.proxy(new Object[]{str, str2, str3, str4, str5}, null, changeQuickRedirect, true, 5670, new Class[]{String.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        trackEventWithExtras(str, str2, str3, str4, str5, (Map<String, String>) null);
    }

    /**
     * Extras are merged only under keys that buildEventParams did not produce. e_c and e_a are
     * always present (possibly null), so an extra e_c=x is ignored even when the category is null.
     */
    public static void trackEventWithExtras(String str, String str2, String str3, String str4, String str5, Map<String, String> map) {
        if (PatchProxy.proxy(new Object[]{str, str2, str3, str4, str5, map}, null, changeQuickRedirect, true, 5671, new Class[]{String.class, String.class, String.class, String.class, String.class, Map.class}, Void.TYPE).isSupported) {
            return;
        }
        Map<String, String> buildEventParams = buildEventParams(str, str2, str3, str4, str5, null);
        if (buildEventParams != null && map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!buildEventParams.containsKey(entry.getKey())) {
                    buildEventParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        track(buildEventParams);
    }

    /**
     * e_c and e_a are put even when null or empty; path, e_n, e_x and e_v are added only when
     * non-empty. Every caller in this class passes null for str6, so e_v is not sent.
     */
    private static Map<String, String> buildEventParams(String str, String str2, String str3, String str4, String str5, String str6) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{str, str2, str3, str4, str5, str6}, null, changeQuickRedirect, true, 5672, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class}, Map.class);
        if (proxy.isSupported) {
            return (Map) proxy.result;
        }
        HashMap hashMap = new HashMap();
        if (!TextUtils.isEmpty(str)) {
            hashMap.put("path", str);
        }
        hashMap.put("e_c", str2);
        hashMap.put("e_a", str3);
        if (!TextUtils.isEmpty(str4)) {
            hashMap.put("e_n", str4);
        }
        if (!TextUtils.isEmpty(str5)) {
            hashMap.put("e_x", str5);
        }
        if (!TextUtils.isEmpty(str6)) {
            hashMap.put("e_v", str6);
        }
        return hashMap;
    }


    /**
     * 返回会话标识，为空或超过 30 分钟时重新生成
     *
     * @return _id session id
     */
    public static String getSessionId() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 5697, new Class[0], String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        // On the first call a new id is made and sessionTime is set to now, so the age check below
        // sees about 0 ms and keeps it.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = generateRandomHex(32);
            sessionTime = System.currentTimeMillis();
            resetSession();
        }
        // Age is measured from generation, not from last use: an id made at T is replaced by a
        // call at T+1800001 ms even under constant tracking, unless setSessionTime has moved T.
        if (System.currentTimeMillis() - sessionTime > 30 * 60 * 1000) {
            sessionId = generateRandomHex(32);
            sessionTime = System.currentTimeMillis();
            resetSession();
        }
        return sessionId;
    }

    /**
     * Moves the start of the 30-minute window without changing sessionId.
     */
    public static void setSessionTime(long time) {
        sessionTime = time;
    }

    private static void resetSession() {
    }

    /**
     * 生成随机的16进制的数字
     *
     * @param length 生成长度
     * @return 返回长度为length，随机的16进制的数字组成的字符串
     */
    private static String generateRandomHex(int length) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(length)}, null, changeQuickRedirect, true, 5698, new Class[]{Integer.TYPE}, String.class);
        if (proxy.isSupported) {
            return (String) proxy.result;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                // nextInt(16) gives 0 to 15, which Integer.toHexString renders as one character
                // 0-9 or a-f, so the result has exactly length characters.
                sb.append(Integer.toHexString(new Random().nextInt(16)));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Reports the active network's connection state and kind, and passes connectivity broadcasts on to
 * registered listeners. Every query reads the active NetworkInfo afresh through activeInfo.
 * getNetworkCode maps the network type and mobile subtype onto numeric codes, and getNetworkType
 * turns those codes into names. Registering the first listener installs one broadcast receiver on
 * the application context; the receiver and the listener list are static, so the whole process
 * shares them. The differently named register, unregister and query methods forward to the same
 * few implementations.
 */
package com.xiaomi.bn.utils.coreutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity state of the active network and change listeners.
 * <p>
 * Network codes ({@link #getNetworkCode}): -1 none, 0 Wi-Fi, 1 2G, 2 3G, 3 4G, 4 5G, 5 other;
 * names ({@link #getNetworkType}): NONE, WIFI, 2G, 3G, 4G, 5G, UNKNOWN.
 * Listeners hear every connectivity broadcast with the then active NetworkInfo (null when none).
 */
public final class NetworkUtils {
    public interface OnNetworkChangedListener {
        void onNetworkChanged(NetworkInfo info);
    }

    public interface NetworkChangeListener extends OnNetworkChangedListener {
    }

    /**
     * Indexed by code plus one: code -1 reads NONE at index 0 and code 3 reads 4G at index 4. The
     * order must track getNetworkCode.
     */
    private static final String[] NAMES = {"NONE", "WIFI", "2G", "3G", "4G", "5G", "UNKNOWN"};
    /**
     * Copy-on-write, so the receiver can iterate the list while listeners are added or removed on
     * other threads, with no locking and no concurrent-modification error.
     */
    private static final List<OnNetworkChangedListener> LISTENERS = new CopyOnWriteArrayList<>();
    /**
     * Created at most once by ensureReceiver and never unregistered here. Removing the last
     * listener leaves the receiver registered, with an empty list to notify.
     */
    private static BroadcastReceiver receiver;

    private NetworkUtils() {
    }

    /**
     * Returns null when there is no application context, no connectivity service or no active
     * network. Callers treat all three cases as offline.
     */
    private static NetworkInfo activeInfo() {
        Context context = AppContext.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAvailable() {
        return isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }

    public static boolean isWifiConnected() {
        return getNetworkCode() == 0;
    }

    /**
     * True only for an active network that is connected and of the mobile type.
     */
    public static boolean isMobileData() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isConnectedMobile() {
        return isMobileData();
    }

    public static int getNetworkCode() {
        NetworkInfo info = activeInfo();
        // -1 covers both the case with no active network and one that exists but is not yet
        // connected.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        // Any type that is neither Wi-Fi nor mobile, such as Ethernet, gives 5 without looking at
        // the subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            // IWLAN is counted with LTE under code 3.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 3;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            // Mobile subtypes not listed above, including unknown ones, give 5.
            default:
                return 5;
        }
    }

    public static String getNetworkType() {
        return NAMES[getNetworkCode() + 1];
    }

    public static String getNetworkTypeName() {
        return getNetworkType();
    }

    public static void registerListener(OnNetworkChangedListener listener) {
        // Null and an already registered listener are ignored, so each listener is called once per
        // broadcast.
        if (listener == null || LISTENERS.contains(listener)) {
            return;
        }
        LISTENERS.add(listener);
        ensureReceiver();
    }

    public static void unregisterListener(OnNetworkChangedListener listener) {
        // Only drops the listener from the list. Removing a listener that was never registered
        // does nothing.
        LISTENERS.remove(listener);
    }

    public static void registerNetworkChangedListener(OnNetworkChangedListener listener) {
        registerListener(listener);
    }

    public static void unregisterNetworkChangedListener(OnNetworkChangedListener listener) {
        unregisterListener(listener);
    }

    public static void registerNetworkChangeListener(OnNetworkChangedListener listener) {
        registerListener(listener);
    }

    public static void unregisterNetworkChangeListener(OnNetworkChangedListener listener) {
        unregisterListener(listener);
    }

    public static void addNetworkListener(OnNetworkChangedListener listener) {
        registerListener(listener);
    }

    public static void removeNetworkListener(OnNetworkChangedListener listener) {
        unregisterListener(listener);
    }

    /**
     * Synchronized, so two first registrations racing on different threads install only one
     * receiver. If there is no context yet, nothing is installed, and the next new registration
     * tries again.
     */
    private static synchronized void ensureReceiver() {
        Context context = AppContext.getContext();
        if (receiver != null || context == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Ignores the intent's contents and reads the current active network, so listeners
                // get null when nothing is active.
                NetworkInfo info = activeInfo();
                for (OnNetworkChangedListener listener : LISTENERS) {
                    listener.onNetworkChanged(info);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}

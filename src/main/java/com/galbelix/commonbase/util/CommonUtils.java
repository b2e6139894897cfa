/*
 * Both executor getters return the same ThreadPoolManager.ioExecutor. The client is created lazily
 * on first use and shared from then on.
 */
package com.galbelix.commonbase.util;

import android.os.Build;
import java.util.concurrent.ExecutorService;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The shared network pieces: the executors that run HTTP calls, the User-Agent and a plain client.
 */
public class CommonUtils {
    /**
     * Volatile, so a thread passing the unlocked check sees a fully built client.
     */
    private static volatile OkHttpClient httpClient;

    public static ExecutorService getNetworkExecutor() {
        return ThreadPoolManager.ioExecutor;
    }

    public static ExecutorService getHttpExecutor() {
        return ThreadPoolManager.ioExecutor;
    }

    public static String getUserAgent() {
        // Made of the app version name, the Android release and the device model, read again on
        // every call.
        return "Island/" + DeviceUtils.getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static Call.Factory getHttpClient() {
        // Double-checked locking: the lock is taken only while no client exists, and the second
        // check stops two threads from each creating one.
        if (httpClient == null) {
            synchronized (CommonUtils.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }
}

/*
 * Reads device facts from the system on each call, except the device id and the ROM version name,
 * which are cached in static fields. Their getters and refresh are synchronized static methods, so
 * they share the class lock. refresh clears both caches, so the next call reads them again.
 */
package com.galbelix.commonbase.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.google.gson.JsonObject;
import com.xiaomi.bn.utils.coreutils.AppContext;
import java.util.Calendar;
import java.util.UUID;

/**
 * The device's ids and facts the app reports: ids are read once and kept until refresh().
 */
public class DeviceUtils {
    private static String deviceId;
    private static String miuiVersionName;

    public static String getAndroidId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing Android id reads as "" here, which makes getDeviceId take its fallback path.
        return id == null ? "" : id;
    }

    /**
     * The Android id, or an id made once and kept on this device when there is none.
     */
    public static synchronized String getDeviceId() {
        // The fallback order is the Android id, then an id stored in device_pref, then a new
        // random id. After refresh the stored id is found again, so the value stays the same while
        // the Android id stays empty.
        if (deviceId == null) {
            deviceId = getAndroidId();
            if (TextUtils.isEmpty(deviceId)) {
                SharedPreferences prefs = AppContext.getContext().getSharedPreferences("device_pref", Context.MODE_PRIVATE);
                deviceId = prefs.getString("device_id", null);
                if (deviceId == null) {
                    // A random UUID without its dashes, i.e. 32 hex characters. apply writes it in
                    // the background while the cached field already holds it.
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("device_id", deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    public static String getDid() {
        return getDeviceId();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        // Reading this id without the phone permission, or on newer Android versions, throws a
        // SecurityException, which is caught here and answered with "".
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getImei1() {
        return getImei();
    }

    public static String getOaid() {
        return OaidHelper.INSTANCE.getOaid();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName() {
        try {
            Context context = AppContext.getContext();
            // A null version name, or a failed package lookup, gives "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String versionName() {
        return getVersionName();
    }

    /**
     * The vendor ROM's version name ("V12" ...), "" on other ROMs.
     */
    public static synchronized String getMiuiVersionName() {
        if (miuiVersionName == null) {
            try {
                // The property is read through reflection on the hidden SystemProperties class
                // with "" as the default. Any failure also leaves "", and that empty result is
                // cached like a found one.
                Class<?> properties = Class.forName("android.os.SystemProperties");
                miuiVersionName = (String) properties.getMethod("get", String.class, String.class)
                        .invoke(null, "ro.miui.ui.version.name", "");
            } catch (Exception e) {
                miuiVersionName = "";
            }
        }
        return miuiVersionName;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getMiuiVersionName());
    }

    public static boolean isMiuiDevice() {
        return isMiui();
    }

    /**
     * True from 18:00 to 06:00 local time.
     */
    public static boolean isNight() {
        // HOUR_OF_DAY runs 0 to 23 in the default time zone, e.g. 17 gives false, while 23 and 5
        // give true.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 18 || hour < 6;
    }

    public static String getDeviceInfo() {
        // The JSON text sent with dump uploads, built anew on each call from the cached device id
        // and freshly read values.
        JsonObject info = new JsonObject();
        info.addProperty("deviceId", getDeviceId());
        info.addProperty("androidId", getAndroidId());
        info.addProperty("model", Build.MODEL);
        info.addProperty("brand", Build.BRAND);
        info.addProperty("osVersion", getOsVersion());
        info.addProperty("versionName", getVersionName());
        return info.toString();
    }

    public static synchronized void refresh() {
        // Only these two caches are dropped; the id stored in preferences is kept.
        deviceId = null;
        miuiVersionName = null;
    }
}

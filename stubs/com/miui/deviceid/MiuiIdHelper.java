/*
 * Stand-in for the vendor device-id SDK (com.miui.deviceid), which can't be had.
 * No vendor id service exists here, so no id is available: each getter answers null.
 */
package com.miui.deviceid;

import android.content.Context;

public class MiuiIdHelper {

    public static String getOaid(Context context) {
        return null;
    }

    public static String getAaid(Context context) {
        return null;
    }

    public static String getVaid(Context context) {
        return null;
    }
}

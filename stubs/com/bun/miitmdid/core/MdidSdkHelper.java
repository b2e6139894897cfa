/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid / com.bun.supplier), a vendor aar that can't be had.
 * No device id service exists here: the SDK answers that ids are not supported on this device.
 * InitSdk tells the listener "not supported, no supplier" and returns 1008612, the SDK's code for
 * a device it does not support.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}

/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid / com.bun.supplier), a vendor aar that can't be had.
 * No device id service exists here: the SDK answers that ids are not supported on this device.
 * InitEntry loads nothing (the real one loads the SDK's native part).
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}

/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid / com.bun.supplier), a vendor aar that can't be had.
 * No device id service exists here: the SDK answers that ids are not supported on this device.
 * What the app passes to MdidSdkHelper.InitSdk.
 */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}

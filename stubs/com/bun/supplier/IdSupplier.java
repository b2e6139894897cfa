/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid / com.bun.supplier), a vendor aar that can't be had.
 * No device id service exists here: the SDK answers that ids are not supported on this device.
 * The ids a supporting device would hand over (never handed over here).
 */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getAAID();

    String getVAID();
}

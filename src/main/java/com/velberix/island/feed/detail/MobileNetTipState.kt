package com.velberix.island.feed.detail

// Whether the mobile network tip may still be shown
private var mobileNetTipEnabled = true
/**
 * In-memory only, so it is true again in each new process.
 */
fun isMobileNetTipEnabled() = mobileNetTipEnabled

fun setMobileNetTipEnabled(enabled: Boolean) {
    mobileNetTipEnabled = enabled
}

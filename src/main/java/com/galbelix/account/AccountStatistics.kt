/*
 * Sends account-flow analytics events through OneTrackStatistics, with one method per event. Each
 * method builds a fresh mutable map of parameters under fixed snake_case keys. Boolean flags are
 * sent as 1 or 0, and list arguments go into the map as given.
 */
package com.galbelix.account

import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.galbelix.commonbase.util.DeviceUtils

object AccountStatistics {

    fun reportRegisterShow(belongPage: String, reason: String) {
        OneTrackStatistics.trackEvent(
            "register_show",
            mutableMapOf<String, Any>().apply {
                put("belong_page", belongPage)
                put("show_reason", reason)
            }
        )
    }

    fun reportRegisterClick(belongPage: String, clickModel: String) {
        OneTrackStatistics.trackEvent(
            "register_click",
            mutableMapOf<String, Any>().apply {
                put("belong_page", belongPage)
                put("click_model", clickModel)
            }
        )
    }

    fun reportGetCodeResult(isSuccess: Boolean) {
        OneTrackStatistics.trackEvent(
            "get_code_result",
            mutableMapOf<String, Any>().apply {
                // true is sent as 1 and false as 0; reportLoginSuccess encodes its flag the same
                // way.
                put("is_success", if (isSuccess) 1 else 0)
            }
        )
    }

    fun reportLoginSuccess(isSuccess: Boolean) {
        OneTrackStatistics.trackEvent(
            "login_success",
            mutableMapOf<String, Any>().apply {
                put("is_success", if (isSuccess) 1 else 0)
            }
        )
    }

    fun reportInterestSelect(interestOptions: List<String>, selectedInterest: List<String>) {
        OneTrackStatistics.trackEvent(
            "interest_select",
            mutableMapOf<String, Any>().apply {
                // Only the interest event attaches the device's Android ID, read from DeviceUtils
                // each time the event is reported.
                put("android_id", DeviceUtils.getAndroidId())
                put("content_list", interestOptions)
                // num is the count of selected items, so picking two of five options sends num=2
                // alongside both full lists.
                put("num", selectedInterest.size)
                put("select_list", selectedInterest)
            }
        )
    }
}

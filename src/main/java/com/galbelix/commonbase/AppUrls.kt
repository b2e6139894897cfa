/*
 * Builds every web address the app opens from one base URL chosen by the current environment
 * setting, and lists hosts for whitelist and test checks. Every val is assigned once in the init
 * block, on first use of the object. After that, an environment change shows only through direct
 * calls to resolveBaseUrl, not through these fields. shareVideoUrl is a format string whose two %s
 * slots take a video id and then a user id.
 */
package com.galbelix.commonbase

import android.net.Uri
import com.galbelix.commonbase.util.TestEnvUtils
import java.util.Collections

/**
 * Web addresses used by the app, built on the base URL of the current environment.
 */
object AppUrls {

    @JvmField
    val host: String

    @JvmField
    val agreementUrl: String

    @JvmField
    val feedbackUrl: String

    @JvmField
    val baseUrl: String

    @JvmField
    val incomeShopUrl: String

    @JvmField
    val shareVideoUrl: String

    @JvmField
    val privacyUrl: String

    @JvmField
    val privacyPageUrl: String

    @JvmField
    var privacyAssetUrl: String = "file:///android_asset/web/privacy.html"

    @JvmField
    val downloadUrl: String

    @JvmField
    val introductionUrl: String

    @JvmField
    val incomeUrl: String

    @JvmField
    val experienceUrl: String

    @JvmField
    val whitelistHosts: List<String>

    @JvmField
    val testHosts: List<String>

    @JvmStatic
    fun resolveBaseUrl(): String {
        return if (TestEnvUtils.isCustomEnv()) {
            TestEnvUtils.getTestEnvInput() ?: "https://www.sample-app.example"
        } else if (TestEnvUtils.isQaEnv()) {
            "http://qa.sample-app.example"
        } else if (TestEnvUtils.isPreviewEnv()) {
            "http://alpha.sample-app.example"
        } else if (TestEnvUtils.isStageEnv()) {
            "http://beta.sample-app.example"
        } else {
            "https://www.sample-app.example"
        }
    }

    init {
        // If the chosen base URL yields no host, the production host name is used instead.
        host = Uri.parse(resolveBaseUrl()).host ?: "www.sample-app.example"

        agreementUrl = "${resolveBaseUrl()}/#/setting/agreement"

        feedbackUrl = "${resolveBaseUrl()}/#/setting/feedback"

        baseUrl = resolveBaseUrl()

        incomeShopUrl = "${resolveBaseUrl()}/#/income/shop"

        shareVideoUrl = "${resolveBaseUrl()}/share/#/?videoId=%s&userId=%s"

        privacyUrl = "${resolveBaseUrl()}/#/setting/privacy"

        privacyPageUrl = "${resolveBaseUrl()}/privacy"

        privacyAssetUrl = "file:///android_asset/web/privacy.html"

        // Ends with "?", so text appended to it forms the query string.
        downloadUrl = "${resolveBaseUrl()}/download?"

        introductionUrl = "${resolveBaseUrl()}/#/introduction"

        incomeUrl = "${resolveBaseUrl()}/#/income"

        experienceUrl = "${resolveBaseUrl()}/#/setting/experience"

        whitelistHosts = Collections.unmodifiableList(listOf(
                "www.sample-app.example",
                "portal.sample-corp.example",
                "10.38.164.94",
                "https://www.sample-app.example",
                "http://alpha.sample-app.example",
                "beta.sample-app.example"
        ))

        testHosts = Collections.unmodifiableList(listOf(
                "alpha.sample-app.example",
                "www.sample-app.example",
                "qa.portal.sample-corp.example",
                "beta.sample-app.example"
        ))
    }
}

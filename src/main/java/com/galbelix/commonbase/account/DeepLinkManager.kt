/*
 * Decides whether a link may leave the app and, when allowed, starts the matching activity with a
 * custom open animation. For an http or https url, the host must match hostWhiteList and an
 * exported handler must belong to packageWhiteList; for an intent: url, the resolved activity's
 * package must be in packageWhiteList. Both lists start empty, so nothing opens until
 * loadCachedWhiteList reads them from preferences. refreshWhiteListAsync fetches the server
 * config, stores it when it is non-empty and differs from the stored value, then reloads the lists
 * from that stored copy. isNotBlockedScheme is a separate prefix check on raw urls.
 */
package com.galbelix.commonbase.account

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.galbelix.commonbase.R
import com.galbelix.commonbase.model.DeepLinkWhiteListModel
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiClient
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.PreferenceUtils

/**
 *###################################################
 * Deep link
 *###################################################
 */
object DeepLinkManager {

    /**
     * Only loadCachedWhiteList replaces these lists; while they are empty, every host and package
     * check fails.
     */
    private var hostWhiteList: List<String> = emptyList()
    private var packageWhiteList: List<String> = emptyList()
    /**
     * Matched as case-insensitive prefixes of the raw url, colon included.
     */
    private val blockedSchemes = arrayOf(
        "http:", "https:", "ftp:", "island:", "about:", "file:",
        "javascript:", "inline:", "data:"
    )

    fun openWhiteListedUrl(url: String, activity: Activity): Boolean {
        // Any url that is not http or https returns false before it is parsed.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) return false
        val parsedUrl = Uri.parse(url)
        parsedUrl.host ?: return false
        if (!isHostWhiteListed(parsedUrl.host)) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
        val packageManager = activity.packageManager
        var flag = false
        // The lookup also pins the intent to the chosen package, so startActivity goes to that app
        // instead of showing a chooser.
        findTrustedResolveInfo(packageManager, intent) ?: return flag

        activity.startActivity(intent, makeOpenAnimation(activity).toBundle())
        flag = true
        return flag
    }

    /**
     * Walks the handlers in the order queryIntentActivities returns them and takes the first one
     * that is exported and whose package is whitelisted. As a side effect it sets that package on
     * the intent, so the caller must use the same intent object.
     */
    private fun findTrustedResolveInfo(
        packageManager: PackageManager,
        intent: Intent
    ): ResolveInfo? {
        val resolveInfoList = packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resolveInfoList) {
            if (resolveInfo.activityInfo.exported
                && packageWhiteList.contains(resolveInfo.activityInfo.packageName)
            ) {
                intent.setPackage(resolveInfo.activityInfo.packageName)
                return resolveInfo
            }
        }
        return null
    }

    private fun isHostWhiteListed(host: String): Boolean {
        if (TextUtils.isEmpty(host)) return false
        for (itemHost in hostWhiteList) {
            if (matchesHost(host, itemHost)) {
                return true
            }
        }
        return false
    }

    /**
     * Matches the exact host or any subdomain, ignoring case: the entry "example.com" becomes the
     * suffix ".example.com", so "a.example.com" matches but "badexample.com" does not. An entry
     * that already starts with a dot matches subdomains only.
     */
    private fun matchesHost(host: String, itemHost: String): Boolean {
        if (TextUtils.isEmpty(itemHost)) return false
        if (host.equals(itemHost, ignoreCase = true)) return true
        val suffix = if (itemHost.startsWith(".")) itemHost else ".$itemHost"
        return host.endsWith(suffix, ignoreCase = true)
    }

    fun openIntentUrl(url: String, activity: Activity): Boolean {
        var intent: Intent
        try {
            // A malformed intent: url throws here, and openIntentUrl returns false instead of
            // crashing.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (t: Throwable) {
            return false
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // Clearing the explicit components makes resolveActivity choose the target. The package
        // checked against packageWhiteList is therefore the one that will actually be started,
        // whatever component the url named.
        intent.component = null
        val selector = intent.selector
        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE)
            selector.component = null
        }
        // Add Intent#FLAG_ACTIVITY_NEW_TASK unless the url contains newTask=false
        if (!url.contains("newTask=false")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val resolveInfo = activity.packageManager
            .resolveActivity(intent, 0) ?: return false
        val packageName = resolveInfo.activityInfo?.packageName ?: ""
        if (!packageWhiteList.contains(packageName)) return false
        try {
            // Request code -1 asks for no result. The returned value is startActivityIfNeeded's
            // own answer, and a thrown exception is printed and turned into false.
            return activity.startActivityIfNeeded(
                intent,
                -1,
                makeOpenAnimation(activity).toBundle()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun makeOpenAnimation(context: Context): ActivityOptions {
        return ActivityOptions.makeCustomAnimation(
            context,
            R.anim.activity_open_enter,
            R.anim.activity_open_exit
        )
    }

    /**
     * Runs the network call on the io scheduler. An empty config, or one equal to the stored
     * string, is filtered out, so the lists are reloaded only when the value has changed. Errors
     * go to ErrorPrinter and leave the current lists in place.
     */
    fun refreshWhiteListAsync() {
        ApiClient.getInstance()
            .getAndroidConfig("android_deep_link_white_list")
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .map(ConfigDataExtractor)
            .filter(NonEmptyStringFilter)
            .filter(NotCacheKeyFilter)
            .doOnNext(WhiteListSaver)
            .subscribe(WhiteListReloader, ActionConsumer(ErrorPrinter::printError))
    }

    private object ErrorPrinter {

        fun printError(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Ignores its argument and rereads preferences. It works only because WhiteListSaver in
     * doOnNext stores the value before this subscriber runs.
     */
    private object WhiteListReloader : io.reactivex.functions.Consumer<String> {

        override fun accept(t: String) {
            reloadWhiteList(t)
        }

        private fun reloadWhiteList(
            t: String
        ) {
            loadCachedWhiteList()
        }
    }

    private object ConfigDataExtractor : io.reactivex.functions.Function<ModelBase<String>, String> {

        override fun apply(t: ModelBase<String>): String {
            return extractData(t)
        }

        private fun extractData(
            t: ModelBase<String>
        ): String {
            return t.data
        }
    }

    private object NonEmptyStringFilter : io.reactivex.functions.Predicate<String> {

        override fun test(t: String): Boolean {
            return isNonEmpty(t)
        }

        private fun isNonEmpty(
            t: String
        ): Boolean {
            return !TextUtils.isEmpty(t)
        }
    }

    private object NotCacheKeyFilter : io.reactivex.functions.Predicate<String> {

        override fun test(t: String): Boolean {
            return isNotCacheKey(t)
        }

        private fun isNotCacheKey(
            t: String
        ): Boolean {
            return t != PreferenceUtils.getString("deepLinkWhiteList")
        }
    }

    private object WhiteListSaver : io.reactivex.functions.Consumer<String> {

        override fun accept(t: String) {
            saveWhiteList(t)
        }

        private fun saveWhiteList(
            t: String
        ) {
            PreferenceUtils.putString("deepLinkWhiteList", t)
        }
    }

    /**
     * If nothing is cached, the current lists are kept. A list missing from the JSON also keeps
     * its previous value, so an older list can stay active next to a newer one.
     */
    fun loadCachedWhiteList() {
        val cachedValue = PreferenceUtils.getString("deepLinkWhiteList")
        if (TextUtils.isEmpty(cachedValue)) return

        val whiteListModel = GsonUtils.fromJson(cachedValue, DeepLinkWhiteListModel::class.java)
        if (whiteListModel.hostList != null) {
            hostWhiteList = whiteListModel.hostList!!
        }
        if (whiteListModel.packageList != null) {
            packageWhiteList = whiteListModel.packageList!!
        }
    }

    fun isNotBlockedScheme(url: String): Boolean {
        for (blockedScheme in blockedSchemes) {
            if (url.startsWith(blockedScheme, ignoreCase = true)) return false
        }
        return true
    }
}

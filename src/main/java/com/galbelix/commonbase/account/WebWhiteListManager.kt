/*
 * Decides whether a web URL passes the jump check or the JS check by matching its host against a
 * fixed trusted list plus two lists loaded at runtime. fetchWhiteList pulls a JSON config string
 * on the IO scheduler and drops it if it is empty or unchanged. Otherwise it writes the string to
 * the cache and calls restoreFromCache, which parses the cache into the in-memory jump and JS
 * lists. Those lists start empty, so until a restore or a fetch has run, only the fixed trusted
 * hosts pass.
 */
package com.galbelix.commonbase.account

import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.WebWhiteListModel
import com.galbelix.commonbase.net.ApiClient
import com.xiaomi.bn.utils.coreutils.CacheUtils
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

object WebWhiteListManager {

    fun isJumpUrlAllowed(url: String?): Boolean {
        // Anything that is not an http or https URL is rejected before its host is examined.
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            return false
        }

        val uri = Uri.parse(url)
        val host = uri.host
        return hostMatches(host, trustedHosts!!) ||
                hostMatches(host, jumpHostList)
    }

    fun isJsUrlAllowed(url: String?): Boolean {
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            return false
        }

        val uri = Uri.parse(url)
        val host = uri.host
        return hostMatches(host, trustedHosts!!) ||
                hostMatches(host, jsHostList)
    }

    /**
     * Accepts the exact host or any subdomain of it, ignoring case. Entries are trimmed and
     * stripped of leading dots, and blank entries are skipped. For the entry ".news-site.example",
     * the host "m.news-site.example" matches through the dot suffix, while "xnews-site.example"
     * does not.
     */
    private fun hostMatches(host: String?, list: List<String>): Boolean {
        if (host == null) {
            return false
        }
        for (allowHost in list) {
            val domain = allowHost.trim().trimStart('.')
            if (domain.isEmpty()) {
                continue
            }
            if (host.equals(domain, ignoreCase = true) ||
                host.endsWith(".$domain", ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * 只有新的白名单才会更新到缓存中
     */
    fun fetchWhiteList() {
        ApiClient.api.getAndroidConfig("android_web_white_list")
            .subscribeOn(Schedulers.io())
            .map(ModelDataExtractor)
            .filter(NonEmptyFilter)
            .filter(ChangedKeyFilter)
            .doOnNext(WhiteListSaver)
            .subscribe(WhiteListReloader,
                FunctionConsumer<Throwable>(Throwable::printStackTrace))
    }

    /**
     * 将本地缓存的白名单读取到内存中
     */
    fun restoreFromCache() {
        val content =
            CacheUtils.getString("webWhiteList")
        if (TextUtils.isEmpty(content)) {
            return
        }

        val model = GsonUtils.fromJson(
            content,
            WebWhiteListModel::class.java)
        // A list missing from the JSON keeps the list already in memory instead of clearing it.
        if (model.jumpHostList != null) {
            jumpHostList = model.jumpHostList
        }
        if (model.jsHostList != null) {
            jsHostList = model.jsHostList
        }
    }

    object ModelDataExtractor: Function<ModelBase<String>, String> {
        override fun apply(t: ModelBase<String>): String {
            return t.data
        }
    }

    object NonEmptyFilter: Predicate<String> {
        override fun test(t: String): Boolean {
            return !TextUtils.isEmpty(t)
        }
    }

    object ChangedKeyFilter: Predicate<String> {
        override fun test(t: String): Boolean {
            val content =
                CacheUtils.getString("webWhiteList")
            return t != content
        }
    }

    object WhiteListReloader: Consumer<String> {
        override fun accept(t: String) {
            restoreFromCache()
        }
    }

    object WhiteListSaver: Consumer<String> {
        override fun accept(t: String) {
            CacheUtils.put("webWhiteList", t)
        }
    }

    private val trustedHosts = listOf("www.portal-one.example",
        "news-site.example",
        "os-vendor.example",
        "vendor.example",
        "vendor-corp.example",
        "preview.browser.internal.example")

    private var jumpHostList: List<String> = emptyList()
    private var jsHostList : List<String> = emptyList()
}

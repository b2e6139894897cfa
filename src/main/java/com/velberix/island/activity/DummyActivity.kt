/*
 * Takes a link opened from a push or from outside the app, tags it with its source, checks it with
 * isAllowedUri and hands it to the in-app router before closing. When
 * AppPrefs.isShowProtocolDialog is true, dispatchByRef picks handlePushLink or handleDeepLink by
 * the ref extra. Each of these tags the URI, writes it back into intent.data and calls
 * openRouterLink, whose listener finishes the activity. Otherwise onCreate itself sends an allowed
 * link to the /main route and finishes at once. onActivityResult with code 1002 runs the dispatch
 * again.
 */
package com.velberix.island.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.velberix.island.AppApplication
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.WebWhiteListManager
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.sankuai.waimai.router.core.OnCompleteListener
import com.sankuai.waimai.router.core.UriRequest
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.aop.activity.ActivityRecord
import com.xiaomi.bn.aop.activity.IActivityStarter
import com.xiaomi.bn.utils.coreutils.UriUtils
import java.util.concurrent.atomic.AtomicBoolean

class DummyActivity : Activity(), IActivityStarter {

    companion object {
        /**
         * JvmField makes this a static field. Each method passes it to PatchProxy.proxy and, when
         * the result isSupported, returns that result instead of running its own body.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        private const val PUSH_REF = "push"
        private const val DEEP_LINK_REF = "deeplink"

        /**
         * One name serves both as the intent extra read by dispatchByRef and as the query
         * parameter written onto link URIs and read back for tracking.
         */
        const val KEY_REF = "ref"
    }

    /**
     * Created once in init and returned as-is by getActivityRecord for IActivityStarter.
     */
    private val activityRecord: ActivityRecord

    init {
        AppMethodBeat.i(11512)
        activityRecord = ActivityRecord()
        AppMethodBeat.o(11512)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppMethodBeat.i(11505)
        if (PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, 17, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11505)
            return
        }
        val application = application
        if (application is AppApplication) {
            // cancelScheduledRestart runs before any DefaultUriRequest in this activity is built.
            application.restartGuard = AtomicBoolean(true)
            application.cancelScheduledRestart()
        }
        super.onCreate(savedInstanceState)

        // In this branch the activity is not finished here. It stays open until the router
        // listener in openRouterLink calls finish, or a link that is missing or refused ends it.
        if (AppPrefs.isShowProtocolDialog()) {
            dispatchByRef()
        } else {
            // On this path a missing or refused link is dropped without routing, and finish runs
            // in every case right after.
            val data: Uri? = intent.data
            if (data != null) {
                // Tagged before the check, so isAllowedUri, tracking and the dummy_link extra all
                // see the URI with its ref parameter.
                val dataWithRef = UriUtils.addOrModifyQuery(data, KEY_REF, DEEP_LINK_REF)
                if (isAllowedUri(dataWithRef)) {
                    AppStatsTracker.trackPageOpen(dataWithRef.getQueryParameter(KEY_REF), dataWithRef)
                    DefaultUriRequest(this@DummyActivity, "/main").putExtras(intent.extras)
                            .putExtra("dummy_link", dataWithRef.toString())
                            .start()
                }
            }
            finish()
        }
        AppMethodBeat.o(11505)
    }

    private fun dispatchByRef() {
        AppMethodBeat.i(11506)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 18, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(11506)
            return
        }
        // Chosen by the ref intent extra, not by a ref inside the URI: only the exact value push
        // takes the push path, while a missing extra or any other value goes to handleDeepLink.
        when (intent.getStringExtra(KEY_REF)) {
            PUSH_REF -> {
                handlePushLink()
            }
            else -> {
                handleDeepLink()
            }
        }
        AppMethodBeat.o(11506)
    }

    private fun handlePushLink() {
        AppMethodBeat.i(11507)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 19, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(11507)
            return
        }
        val pushUri: Uri? = intent.data
        // A push intent with no data finishes at once, and the let block below is skipped.
        if (pushUri == null) finish()
        pushUri?.let {
            var targetUri: Uri = it
            targetUri = UriUtils.addOrModifyQuery(targetUri, KEY_REF, PUSH_REF)
            if (!isAllowedUri(targetUri)) {
                finish()
                AppMethodBeat.o(11507)
                return
            }

            // openRouterLink reads intent.data, so the tagged URI must be written back first, or
            // routing and tracking would use the untagged link.
            intent.data = targetUri
            openRouterLink()
        }
        AppMethodBeat.o(11507)
    }

    private fun openRouterLink() {
        AppMethodBeat.i(11508)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 20, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(11508)
            return
        }
        // Tracks the open with the ref read from the URI's query, then starts routing from this
        // activity; the listener finishes it on success and on error alike.
        intent.data?.let {
            AppStatsTracker.trackPageOpen(it.getQueryParameter(KEY_REF), it)
            DefaultUriRequest.startFromProxyActivity(this@DummyActivity, object : OnCompleteListener {
                var changeQuickRedirect: ChangeQuickRedirect? = null

                override fun onSuccess(request: UriRequest) {
                    AppMethodBeat.i(11514)
                    if (PatchProxy.proxy(arrayOf<Any>(request), this, changeQuickRedirect, false, 26, arrayOf<Class<*>>(UriRequest::class.java), Void.TYPE).isSupported) {
                        AppMethodBeat.o(11514)
                        return
                    }
                    finish()
                    AppMethodBeat.o(11514)
                }

                override fun onError(request: UriRequest, code: Int) {
                    AppMethodBeat.i(11515)
                    if (PatchProxy.proxy(arrayOf<Any>(request, code), this, changeQuickRedirect, false, 27, arrayOf<Class<*>>(UriRequest::class.java, Int::class.java), Void.TYPE).isSupported) {
                        AppMethodBeat.o(11515)
                        return
                    }
                    finish()
                    AppMethodBeat.o(11515)
                }
            })
        }
        AppMethodBeat.o(11508)
    }

    private fun handleDeepLink() {
        AppMethodBeat.i(11509)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 21, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(11509)
            return
        }
        val dataUri: Uri? = intent.data
        if (dataUri == null) finish()
        dataUri?.let {
            val targetUri = UriUtils.addOrModifyQuery(it, KEY_REF, DEEP_LINK_REF)

            if (!isAllowedUri(targetUri)) {
                finish()
                AppMethodBeat.o(11509)
                return
            }

            intent.data = targetUri
            openRouterLink()
        }
        AppMethodBeat.o(11509)
    }

    private fun isAllowedUri(uri: Uri): Boolean {
        AppMethodBeat.i(11510)
        val result = PatchProxy.proxy(arrayOf<Any>(uri), this, changeQuickRedirect, false, 22, arrayOf<Class<*>>(Uri::class.java), Boolean::class.java)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(11510)
            return booleanValue
        }
        val scheme = uri.scheme
        val allowed = when (scheme) {
            "http", "https" -> WebWhiteListManager.isJumpUrlAllowed(uri.toString())
            "island" -> {
                // url_encode wins when both are present; getQueryParameter hands back the decoded
                // value.
                val innerTopUrl = uri.getQueryParameter("url_encode") ?: uri.getQueryParameter("url")
                // 没有内嵌链接的 island 链接直接放行
                innerTopUrl?.let { WebWhiteListManager.isJumpUrlAllowed(it) } ?: true
            }
            else -> false
        }
        AppMethodBeat.o(11510)
        return allowed
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppMethodBeat.i(11511)
        if (PatchProxy.proxy(arrayOf<Any?>(requestCode, resultCode, data), this, changeQuickRedirect, false, 23, arrayOf<Class<*>>(Integer::class.javaPrimitiveType!!, Integer::class.javaPrimitiveType!!, Intent::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11511)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 1002 re-runs dispatchByRef on the current intent, whose data may already carry
        // a ref from an earlier pass; other codes do nothing beyond super.
        when (requestCode) {
            1002 ->
                dispatchByRef()
        }
        AppMethodBeat.o(11511)
    }

    override fun getActivityRecord(): ActivityRecord {
        return this.activityRecord
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        AppMethodBeat.i(11513)
        super.onWindowFocusChanged(hasFocus)
        AopAutoTrackHelper.onActivityWindowFocusChanged(this, hasFocus)
        AppMethodBeat.at(this, hasFocus)
        AppMethodBeat.o(11513)
    }
}

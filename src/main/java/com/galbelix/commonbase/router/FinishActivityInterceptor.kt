/*
 * Router interceptor that merges the uri's query parameters into the request's intent-extra bundle
 * and sets a numeric request code if one is given. It then either passes the request on or ends
 * routing by finishing the calling activity. The steps run in this order so the bundle is filled
 * before it is copied into the result intent.
 */
package com.galbelix.commonbase.router

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest
import com.xiaomi.bn.utils.coreutils.UriUtils

/**
 * Copies the uri's query parameters into the intent extras and, when the
 * action is "finish", finishes the calling activity with them as its result.
 */
class FinishActivityInterceptor : UriInterceptor {

    override fun intercept(request: UriRequest, callback: UriCallback) {
        var intentExtra = request.getField(
            Bundle::class.java,
            "com.sankuai.waimai.router.activity.intent_extra",
            null
        )

        // Creates the bundle and puts it on the request when none exists, so the parameters land
        // in the same object the launch later reads.
        if (intentExtra == null) {
            intentExtra = Bundle()
            request.putField("com.sankuai.waimai.router.activity.intent_extra", intentExtra)
        }

        val uri = request.uri
        val params = UriUtils.getQueryParameters(uri)

        copyParamsToBundle(intentExtra, params)
        applyRequestCode(request, params)

        if (!shouldFinish(request, params)) {
            callback.onNext()
            return
        }

        finishWithResult(request, intentExtra, callback)
    }

    private fun copyParamsToBundle(bundle: Bundle, params: Map<String, String>) {
        for ((key, value) in params.entries) {
            // Removes every "_encode" occurrence, so "title_encode" becomes "title". If a plain
            // "title" key is also present, whichever key comes later in the map overwrites the
            // other.
            val realKey = if (key.contains("_encode")) {
                key.replace("_encode", "")
            } else {
                key
            }
            bundle.putString(realKey, value)
        }
    }

    private fun applyRequestCode(request: UriRequest, params: Map<String, String>) {
        if (!params.containsKey("request_code")) {
            return
        }

        val requestCodeStr = params["request_code"]
        try {
            // The key was checked above, so a value exists; a non-numeric value such as "abc"
            // leaves no request code set.
            val requestCode = requestCodeStr!!.toInt()
            request.putField("com.sankuai.waimai.router.activity.request_code", requestCode)
        } catch (ignore: NumberFormatException) {
        }
    }

    private fun shouldFinish(request: UriRequest, params: Map<String, String>): Boolean {
        // Both conditions must hold: with action=finish but a non-Activity context, routing
        // continues normally.
        return "finish" == params["action"] && request.context is Activity
    }

    private fun finishWithResult(request: UriRequest, intentExtra: Bundle, callback: UriCallback) {
        try {
            val activity = request.context as Activity
            val intent = Intent()
            intent.putExtras(intentExtra)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
            // Reports completion with 200 instead of calling onNext, so no later handler sees this
            // request.
            callback.onComplete(200)
        } catch (ignore: Exception) {
        }
    }
}

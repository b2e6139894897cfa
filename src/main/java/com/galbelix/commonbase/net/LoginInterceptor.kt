/*
 * Passes each request on unchanged and, on an HTTP 401 reply, posts an empty event on the
 * login_invalid bus channel.
 */
package com.galbelix.commonbase.net

import com.jeremyliao.liveeventbus.LiveEventBus
import okhttp3.Interceptor
import okhttp3.Response

class LoginInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code() == 401) {
            LiveEventBus.get<Any>("login_invalid").post("")
        }
        return response
    }
}

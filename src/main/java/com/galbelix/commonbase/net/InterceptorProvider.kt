/*
 * Supplies an optional OkHttp interceptor; implementations may return null.
 */
package com.galbelix.commonbase.net

import okhttp3.Interceptor

/**
 * 提供自定义 Interceptor 提供商
 */
interface InterceptorProvider {
    fun getInterceptor(): Interceptor?
}

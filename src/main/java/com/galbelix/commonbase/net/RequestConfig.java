package com.galbelix.commonbase.net;

import android.util.Pair;
import io.reactivex.functions.Function;
import java.util.Map;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * What RetrofitServiceFactory needs to build a client for a group of services: the base URL, the
 * cookie jar, an own interceptor, the common query parameters, per-request parameters and one form
 * field to transform. Implementations have a no-arg constructor.
 */
public interface RequestConfig {
    String getBaseUrl();

    CookieJar getCookieJar();

    Interceptor getInterceptor();

    Map<String, String> getCommonParams();

    Map<String, String> getRequestParams(Request request);

    Pair<String, Function<String, String>> getFormFieldTransform();
}

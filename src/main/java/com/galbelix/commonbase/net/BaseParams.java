/*
 * Supplies the RequestConfig defaults that subclasses such as ApiConfig override one by one: the
 * base URL comes from AppUrls, and every other hook returns null or an empty map.
 */
package com.galbelix.commonbase.net;

import android.util.Pair;
import com.galbelix.commonbase.AppUrls;
import io.reactivex.functions.Function;
import java.util.HashMap;
import java.util.Map;
import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * A plain request config on the app's base URL, with no cookies, interceptor or extra parameters.
 */
public class BaseParams implements RequestConfig {
    @Override
    public String getBaseUrl() {
        return AppUrls.baseUrl;
    }

    public Map<String, String> getParams() {
        // Delegates to getCommonParams, so a subclass overriding that also changes getParams; here
        // each call gives a new empty map.
        return getCommonParams();
    }

    @Override
    public CookieJar getCookieJar() {
        return null;
    }

    @Override
    public Interceptor getInterceptor() {
        return null;
    }

    @Override
    public Map<String, String> getCommonParams() {
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getRequestParams(Request request) {
        return null;
    }

    @Override
    public Pair<String, Function<String, String>> getFormFieldTransform() {
        return null;
    }
}

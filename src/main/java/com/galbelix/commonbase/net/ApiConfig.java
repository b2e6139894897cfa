package com.galbelix.commonbase.net;

import okhttp3.CookieJar;
import okhttp3.Interceptor;

/**
 * The config of the app's own API: the environment's base URL, the login cookies and the
 * interceptor that reports an expired login.
 */
public class ApiConfig extends BaseParams {
    @Override
    public CookieJar getCookieJar() {
        return NetCookieManager.getInstance();
    }

    @Override
    public Interceptor getInterceptor() {
        return new LoginInterceptor();
    }
}

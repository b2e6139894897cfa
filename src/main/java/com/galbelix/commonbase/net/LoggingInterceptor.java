package com.galbelix.commonbase.net;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs the API traffic at the level set, through OkHttp's logging interceptor.
 */
public class LoggingInterceptor implements Interceptor {
    private final HttpLoggingInterceptor delegate = new HttpLoggingInterceptor();

    public void setLevel(HttpLoggingInterceptor.Level level) {
        delegate.setLevel(level);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return delegate.intercept(chain);
    }
}

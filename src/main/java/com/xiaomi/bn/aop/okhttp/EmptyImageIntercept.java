package com.xiaomi.bn.aop.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns a successful response with an empty body (Content-Length 0) into an IOException, so an
 * image load fails instead of decoding nothing.
 */
public class EmptyImageIntercept implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (response.isSuccessful() && body != null && body.contentLength() == 0) {
            response.close();
            throw new IOException("empty image response: " + chain.request().url());
        }
        return response;
    }
}

/*
 * Lazily builds one OkHttpClient that is shared by every caller and reused by the Glide URL
 * loader. The client has 10-second connect, read and write timeouts, a progress network
 * interceptor and a custom DNS resolver, and it runs calls on the executor from CommonUtils. Its
 * application interceptors replace the User-Agent header and then apply EmptyImageIntercept, in
 * that order. Both methods first offer the call to PatchProxy and return its result when it is
 * supported.
 */
package com.galbelix.commonbase.imageloader.glide;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.galbelix.commonbase.dns.DnsResolver;
import com.galbelix.commonbase.util.CommonUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.aop.okhttp.EmptyImageIntercept;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpClientProvider {
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Null until the first getOkHttpClient call; afterwards the same client is returned on each
     * call.
     */
    private static OkHttpClient client;

    public static OkHttpClient getOkHttpClient() {
        AppMethodBeat.i(17463);
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, patchRedirect, true, 4906, new Class[0], OkHttpClient.class);
        if (result.isSupported) {
            OkHttpClient okHttpClient = (OkHttpClient) result.result;
            AppMethodBeat.o(17463);
            return okHttpClient;
        }
        // The client is built only when the field is still null, so later calls reuse the first
        // client and its configuration.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new ProgressInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return addUserAgent(chain);
                        }
                    })
                    .addInterceptor(new EmptyImageIntercept())
                    .dispatcher(new Dispatcher(CommonUtils.getHttpExecutor()))
                    .dns(new DnsResolver());
            client = builder.build();
        }
        OkHttpClient okHttpClient = client;
        AppMethodBeat.o(17463);
        return okHttpClient;
    }

    private static Response addUserAgent(Chain chain) throws IOException {
        AppMethodBeat.i(17464);
        PatchProxyResult result = PatchProxy.proxy(new Object[]{chain}, null, patchRedirect, true, 4907, new Class[]{Chain.class}, Response.class);
        if (result.isSupported) {
            Response doAddUserAgent = (Response) result.result;
            AppMethodBeat.o(17464);
            return doAddUserAgent;
        }

        // Removing any existing User-Agent before adding one leaves exactly one such header, set
        // to CommonUtils.getUserAgent.
        Response doAddUserAGent = chain.proceed(chain.request().newBuilder().removeHeader("User-Agent")
                .addHeader("User-Agent", CommonUtils.getUserAgent()).build());
        AppMethodBeat.o(17464);
        return doAddUserAGent;
    }
}

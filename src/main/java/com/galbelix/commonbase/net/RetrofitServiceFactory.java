/*
 * Builds and caches Retrofit service implementations, each bound to a RequestConfig that supplies
 * its base URL, cookie jar, common parameters and extra interceptor. getService fills lock-guarded
 * maps in a fixed order: first the config for the service interface, then the service. Creating
 * the service looks that config back up through findConfig and fetches or builds the OkHttpClient
 * shared by all services with the same config class. Each client runs a fixed interceptor chain
 * that adds common query parameters, rewrites one form field, applies routed interceptors, appends
 * per-request parameters, sets the User-Agent and then runs the config's own interceptor.
 */
package com.galbelix.commonbase.net;

import android.util.Pair;

import com.galbelix.commonbase.dns.DnsResolver;
import com.galbelix.commonbase.util.AppEnvUtil;
import com.galbelix.commonbase.util.CommonUtils;
import com.sankuai.waimai.router.Router;

import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 控制服务创建
 * <p>
 * 为每个配置类创建一个OKhttpClient
 */
public class RetrofitServiceFactory {

    /**
     * Read once at class load; buildClient uses it to choose full body logging or none.
     */
    public static final boolean isDebug = AppEnvUtil.isDebugMode();
    /**
     * Guards all three caches; findConfig locks it again inside getService, which is allowed
     * because Java monitors are reentrant.
     */
    private static final Object lock = new Object();

    /**
     * Keyed by the service interface's hashCode and then by the class itself, so each interface
     * gets one implementation.
     */
    private static final HashMap<Integer, HashMap<Class, Object>> serviceCache = new HashMap<>();
    /**
     * Keyed by the service interface's hashCode, not the config class, so the first config passed
     * for an interface stays bound to it on later calls.
     */
    private static final HashMap<Integer, RequestConfig> configCache = new HashMap<>();
    /**
     * Keyed by the hash of the config class name, so services sharing a config class share one
     * client and its interceptor chain.
     */
    private static final HashMap<Integer, OkHttpClient> clientCache = new HashMap<>();


    public static <T> T getService(Class<T> cls, Class<? extends RequestConfig> config) {
        synchronized (lock) {
            // The config must be stored before the service is created, because createService reads
            // it back through findConfig.
            int configCode = cls.hashCode();
            putIfAbsent(configCache, configCode, () -> newConfig(config));
            putIfAbsent(serviceCache, configCode, HashMap::new);
            // If creation throws, putIfAbsent only prints it, and the lookup below returns null
            // until a later call succeeds.
            putIfAbsent(serviceCache.get(configCode), cls, () -> loadService(cls));

            HashMap<Class, Object> serviceMap = serviceCache.get(configCode);
            return (T) serviceMap.get(cls);
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor; any exception propagates to
     * putIfAbsent, which leaves the entry absent.
     */
    private static RequestConfig newConfig(Class<? extends RequestConfig> config) throws Exception {
        return config.newInstance();
    }

    /**
     * Returns Object so it can serve as the Callable that feeds the untyped per-interface service
     * map.
     */
    private static <T extends Object> Object loadService(Class<T> cls) throws Exception {
        T service = createService(cls);
        return service;
    }

    private static <T extends Object> T createService(Class<T> cls) {
        // Scalars is registered before Gson, so String and primitive return types such as LogApi's
        // are read as plain text and other types fall through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .client(getClient(findConfig(cls)))
                .baseUrl(findConfig(cls).getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        T service = retrofit.create(cls);
        return service;
    }

    /**
     * 根据配置获取一个okhttpClient
     */
    private static OkHttpClient getClient(RequestConfig config) {
        // Two config instances of the same class map to one client, so the settings of the
        // instance that built it stay captured in its interceptors.
        int configCode = config.getClass().getName().hashCode();

        putIfAbsent(clientCache, configCode, () -> buildClient(config));

        return clientCache.get(configCode);
    }

    /**
     * 为每个配置类创建一个client
     */
    private static OkHttpClient buildClient(RequestConfig config) throws Exception {
        // Application interceptors run in the order added: common params, form transform, routed
        // providers, request params, User-Agent, then the config's interceptor; logging is a
        // network interceptor, so it sees the request after all of them.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //参数
        builder.addInterceptor(chain -> interceptParams(config, chain));

        //通用
        //超时时间
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        //cookie
        CookieJar cookieJar = config.getCookieJar();
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }
        // Calls run on the executor from CommonUtils instead of OkHttp's default one.
        builder.dispatcher(new Dispatcher(CommonUtils.getNetworkExecutor()));
        //log
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
        loggingInterceptor.setLevel(isDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addNetworkInterceptor(loggingInterceptor);
        //request transform
        builder.addInterceptor(chain -> interceptTransform(config, chain));
        //request 拦截器
        List<InterceptorProvider> interceptorProviders = Router.getAllServices(InterceptorProvider.class);
        if (interceptorProviders != null && interceptorProviders.size() > 0) {
            for (InterceptorProvider interceptorProvider : interceptorProviders) {
                Interceptor interceptor = interceptorProvider.getInterceptor();
                if (interceptor != null) {
                    builder.addInterceptor(interceptor);
                }
            }
        }
        //参数
        builder.addInterceptor(chain -> interceptHeaders(config, chain));
        //ua
        builder.addInterceptor(chain -> addUserAgent(chain));
        //自定义
        Interceptor configInterceptor = config.getInterceptor();
        if (configInterceptor != null) {
            builder.addInterceptor(configInterceptor);
        }
        builder.dns(new DnsResolver());
        OkHttpClient client = builder.build();
        return client;
    }

    private static Response interceptParams(RequestConfig config, Interceptor.Chain chain) throws
            IOException {
        // The lambda's argument is the chain, not a request; addParams reads the current request
        // from it.
        return proceedWith(chain, request -> addParams(config, request));
    }

    /**
     * A common param is added only when url.queryParameter(key) returns null for it, so values already in the
     * URL are kept.
     */
    private static HttpUrl addParams(RequestConfig config, Interceptor.Chain chain) throws Exception {
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder newBuilder = url.newBuilder();
        Map<String, String> params = config.getCommonParams();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Example: common params {a=1, b=2} on /x?a=5 yield /x?a=5&b=2.
                if (url.queryParameter(p.getKey()) == null) {
                    newBuilder.addQueryParameter(p.getKey(), p.getValue());
                }
            }
        }
        return newBuilder.build();
    }

    private static Response interceptTransform(RequestConfig config, Interceptor.Chain chain) throws
            IOException {
        return transformFormFields(config, chain);
    }

    private static Response interceptHeaders(RequestConfig config, Interceptor.Chain chain) throws
            IOException {
        return proceedWith(chain, request -> addHeaders(config, request));
    }

    /**
     * Unlike addParams, every entry is passed to newBuilder.addQueryParameter, even when the URL already holds
     * that key.
     */
    private static HttpUrl addHeaders(RequestConfig config, Interceptor.Chain chain) throws Exception {
        Request request = chain.request();
        HttpUrl url = request.url();

        HttpUrl.Builder newBuilder = url.newBuilder();
        // The config builds this map per request, and it receives the request as already changed
        // by earlier interceptors.
        Map<String, String> headers = config.getRequestParams(request);
        if (headers != null) {
            for (Map.Entry<String, String> p : headers.entrySet()) {
                // Example: params {a=3} on /x?a=5 yield /x?a=5&a=3.
                newBuilder.addQueryParameter(p.getKey(), p.getValue());
            }
        }
        return newBuilder.build();
    }

    private static Response addUserAgent(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Removing the header first leaves exactly one User-Agent, replacing any set by the caller
        // or by earlier interceptors.
        return chain.proceed(request.newBuilder().removeHeader("User-Agent").addHeader("User-Agent", CommonUtils.getUserAgent()).build());
    }

    // 对配置中指定的表单字段的值做转换，转换失败时保留原值
    private static Response transformFormFields(RequestConfig config, Interceptor.Chain chainc) throws IOException {
        Request request = chainc.request();

        // first names the form field to rewrite, and second is the function applied to its value.
        Pair<String, Function<String, String>> interceptKeyPair = config.getFormFieldTransform();
        if (interceptKeyPair == null) {
            return chainc.proceed(request);
        }

        RequestBody body = request.body();
        // Only URL-encoded form bodies are rewritten; multipart, other bodies and requests without
        // a body pass through unchanged.
        if (!(body instanceof FormBody)) {
            return chainc.proceed(request);
        }
        FormBody formBody = (FormBody) body;

        int size = formBody.size();
        if (size == 0) {
            return chainc.proceed(request);
        }
        FormBody.Builder newBuilder = new FormBody.Builder();
        for (int i = 0; i < size; i++) {
            String key = formBody.name(i);
            String value = formBody.value(i);
            // Skipped entries are dropped from the rebuilt body rather than copied.
            if (key == null || value == null) {
                continue;
            }
            // Every entry with a matching name is transformed, so a repeated key is rewritten each
            // time; example: field sign with body a=1&sign=x gives a=1&sign=f(x).
            if (Objects.equals(interceptKeyPair.first, key)) {
                try {
                    String value2 = interceptKeyPair.second.apply(value);
                    newBuilder.add(key, value2);
                } catch (Exception e) {
                    newBuilder.add(key, value);
                    e.printStackTrace();
                }
            } else {
                newBuilder.add(key, value);
            }
        }

        // The rebuilt body is attached with post(), so the request goes out as POST whatever its
        // method was.
        return chainc.proceed(request.newBuilder().post(newBuilder.build()).build());
    }

    private static Response proceedWith(Interceptor.Chain chain, Function<Interceptor.Chain, HttpUrl> transform) throws IOException {
        try {
            // Any Throwable is rethrown as an IOException, including one raised by chain.proceed
            // further down the chain, which then arrives wrapped.
            HttpUrl url = transform.apply(chain);
            return chain.proceed(chain.request().newBuilder().url(url).build());
        } catch (Throwable throwable) {
            throw new IOException(throwable);
        }
    }


    private static RequestConfig findConfig(Class<?> cls) {
        synchronized (lock) {
            // Returns null if no config was stored for this interface, for example when its
            // constructor threw.
            RequestConfig config = configCache.get(cls.hashCode());
            return config;
        }
    }





    private static <K, V> void putIfAbsent(HashMap<K, V> map, K key, Callable<V> callable) {
        // A key mapped to null counts as absent; if the callable throws, the exception is only
        // printed and nothing is stored, so a later call tries again.
        if (map.get(key) == null) {
            try {
                map.put(key, callable.call());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static String tag = "";
}

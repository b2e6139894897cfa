/*
 * Declares the Retrofit endpoints that upload API logs, user actions, exception reports, APM data
 * and a zipped dump, and every endpoint returns the raw response body as a String Observable.
 * create() obtains the implementation from RetrofitServiceFactory, with BrowserUrlProvider as its
 * request config.
 */
package com.galbelix.commonbase.net;

import java.util.Map;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface LogApi {
    /**
     * Repeated calls return the same instance, because the factory caches one implementation per
     * interface class.
     */
    static LogApi create() {
        return RetrofitServiceFactory.getService(LogApi.class, BrowserUrlProvider.class);
    }

    @POST(value = "/log/uploadApiLog")
    @FormUrlEncoded
    Observable<String> recordEnd2End(@FieldMap Map<String, String> map);

    @POST(value = "/log/uploadAppUserAction")
    @FormUrlEncoded
    Observable<String> recordAction(@FieldMap Map<String, String> map);

    //app闪退
    @POST(value = "/log/uploadmobilexception")
    @FormUrlEncoded
    Observable<String> uploadException(
            @FieldMap Map<String, String> map
    );


    @FormUrlEncoded
    @POST(value = "/log/uploadApmData")
    Observable<String> uploadStartUpData(@FieldMap Map<String, Object> map, @QueryMap Map<String, Object> queryMap);

    @POST(value = "/log/uploadAppDump")
    @Multipart
    Observable<String> uploadAppDump(@Part(value = "file\";filename=\"xiangkanLog.zip") RequestBody body, @Part(value = "appVersion") String version,
                            @Part(value = "ts") long ts, @Part(value = "hash") String hash,
                            @Part(value = "device") String device, @Part(value = "imei") String imei,
                            @Part(value = "uid") String uid, @Part(value = "module") String module);
}

/*
 * Declares the Retrofit endpoints the account module calls: phone-binding checks, OAuth login with
 * or without a phone number, logout, SMS code requests, and binding or changing the bound phone.
 * Each method returns an RxJava Observable that emits the server's ModelBase envelope around a
 * typed payload. Callers get an implementation only through create(), which delegates to
 * RetrofitServiceFactory. Both login methods hit the same POST path; the phone variant only adds a
 * phoneNumber query parameter.
 */
package com.galbelix.account.api;

import com.galbelix.account.model.LoginInfo;
import com.galbelix.commonbase.net.ApiConfig;
import com.galbelix.commonbase.net.RetrofitServiceFactory;
import com.galbelix.commonbase.model.ModelBase;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AccountApi {


    /**
     * 是否手机已绑定
     * */
    @GET("/api/v1/bind/phone/check")
    Observable<ModelBase<String>> checkPhone(@Query("phoneNumber") String phone
            , @Query("smsCode") String smsCode);

    /**
     * OAuth 登录，返回登录信息
     * */
    @POST("/api/oauth/login")
    Observable<ModelBase<LoginInfo>> getLoginInfo(@Query("code") String jsCode, @Query("type") String type);

    /**
     * 带手机号的 OAuth 登录，返回登录信息
     * */
    @POST("/api/oauth/login")
    Observable<ModelBase<LoginInfo>> getLoginInfoByPhone(
            @Query("code") String code
            ,@Query("type") String type
            ,@Query("phoneNumber") String phoneNumber);

    /**
     * 账号退出登录
     */
    @GET("/api/oauth/logout")
    Observable<ModelBase<Object>> logout();

    /**
     * 绑定用户手机号
     * */
    @FormUrlEncoded
    @POST("/api/v1/bind/phone")
    Observable<ModelBase<String>> bindPhone(@Field(value = "phoneNumber") String phone, @Field("key") String key);

    /**
     * 请求手机验证码
     * */
    @GET("/api/oauth/phone/code")
    Observable<ModelBase<Object>> requestPhoneCode(@Query(value = "phoneNumber") String phone);

    /**
     * 请求手机登录验证码
     * */
    @POST("/api/oauth/message")
    Observable<ModelBase<Object>> requestPhoneLoginCode(@Query(value = "phoneNumber") String phone);

    /**
     * 更换绑定的手机号
     * */
    @FormUrlEncoded
    @POST("/api/v1/bind/phone/change")
    Observable<ModelBase<String>> updatePhone(@Field(value = "phoneNumber") String phone, @Field("smsCode") String code);

    /**
     * Static factory, so callers never touch the service factory directly; each call asks
     * RetrofitServiceFactory again rather than holding an instance here.
     */
    static AccountApi create(){
        // ApiConfig.class is passed as the second argument next to the interface type.
        return RetrofitServiceFactory.getService(
                AccountApi.class,
                ApiConfig.class);
    }
}

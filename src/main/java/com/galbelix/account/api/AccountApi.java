package com.galbelix.account.api;

import com.galbelix.account.model.LoginInfo;
import com.galbelix.commonbase.net.ApiConfig;
import com.galbelix.commonbase.net.RetrofitServiceFactory;
import com.galbelix.commonbase.model.ModelBase;

import io.reactivex.j;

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
    j<ModelBase<String>> checkPhone(@Query("phoneNumber") String phone
            , @Query("smsCode") String smsCode);

    /**
     * OAuth 登录，返回登录信息
     * */
    @POST("/api/oauth/login")
    j<ModelBase<LoginInfo>> getLoginInfo(@Query("code") String jsCode, @Query("type") String type);

    /**
     * 带手机号的 OAuth 登录，返回登录信息
     * */
    @POST("/api/oauth/login")
    j<ModelBase<LoginInfo>> getLoginInfoByPhone(
            @Query("code") String code
            ,@Query("type") String type
            ,@Query("phoneNumber") String phoneNumber);

    /**
     * 账号退出登录
     */
    @GET("/api/oauth/logout")
    j<ModelBase<Object>> logout();

    /**
     * 绑定用户手机号
     * */
    @FormUrlEncoded
    @POST("/api/v1/bind/phone")
    j<ModelBase<String>> bindPhone(@Field(value = "phoneNumber") String phone, @Field("key") String key);

    /**
     * 请求手机验证码
     * */
    @GET("/api/oauth/phone/code")
    j<ModelBase<Object>> requestPhoneCode(@Query(value = "phoneNumber") String phone);

    /**
     * 请求手机登录验证码
     * */
    @POST("/api/oauth/message")
    j<ModelBase<Object>> requestPhoneLoginCode(@Query(value = "phoneNumber") String phone);

    /**
     * 更换绑定的手机号
     * */
    @FormUrlEncoded
    @POST("/api/v1/bind/phone/change")
    j<ModelBase<String>> updatePhone(@Field(value = "phoneNumber") String phone, @Field("smsCode") String code);

    /**
     * Instances come from the shared factory, with ApiConfig passed alongside the interface.
     */
    static AccountApi create(){
        return RetrofitServiceFactory.getService(
                AccountApi.class,
                ApiConfig.class);
    }
}

/*
 * Declares the Retrofit endpoints for editing the user's profile: nickname, avatar, basic info and
 * signature. Each is a form-encoded POST whose reply is a ModelBase of String. They are suspend
 * functions, so callers must invoke them from a coroutine. Instances come only through create.
 */
package com.velberix.island.setting.api

import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.net.ApiConfig
import com.galbelix.commonbase.net.RetrofitServiceFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * uploadImage sends the icon as a plain form string, not as a multipart file. postUserInfo sends
 * gender as an Int and the other fields as strings.
 */
internal interface UserEditService {

    /**
     * 修改昵称
     */
    @FormUrlEncoded
    @POST("/api/v1/user/edit/name")
    suspend fun postUserName(@Field("name") name: String): ModelBase<String>

    /**
     * 上传头像
     */
    @FormUrlEncoded
    @POST("/api/v1/user/edit/icon")
    suspend fun uploadImage(@Field("icon") icon: String): ModelBase<String>

    /**
     * 修改个人信息
     */
    @FormUrlEncoded
    @POST("/api/v1/user/edit/baseinfo")
    suspend fun postUserInfo(@Field("gender") gender: Int,
                             @Field("birthday") birthday: String,
                             @Field("province") province: String,
                             @Field("city") city: String,
                             @Field("district") district: String): ModelBase<String>

    /**
     * 修改签名字
     */
    @FormUrlEncoded
    @POST("/api/v1/user/edit/sign")
    suspend fun postUserIntroduce(@Field("sign") sign: String): ModelBase<String>

    companion object {
        // Passes ApiConfig along with the interface, so the factory builds the service from that
        // config.
        fun create(): UserEditService =
            RetrofitServiceFactory.getService(UserEditService::class.java, ApiConfig::class.java)
    }
}

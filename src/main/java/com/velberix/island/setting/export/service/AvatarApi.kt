/*
 * Declares the avatar operations other modules use: uploading image bytes and getting a compressed
 * avatar file.
 */
package com.velberix.island.setting.export.service

import com.galbelix.commonbase.model.ModelBase
import java.io.File
import retrofit2.http.Field

/**
 * 设置模块开放接口，提供给外部使用
 */
interface AvatarApi {
    suspend fun uploadImage(@Field("icon") bytes: ByteArray): ModelBase<String>
    fun getCompressedAvatarFile(): File
}

/*
 * Implements AvatarApi in two steps. Uploads are encoded and then posted through the user-edit
 * service. The cached avatar image is compressed into a separate file next to the original.
 */
package com.velberix.island.setting.impl

import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.ImageUploadUtils
import com.velberix.island.setting.api.UserEditService
import com.velberix.island.setting.export.service.AvatarApi
import com.xiaomi.bn.utils.codec.UploadProcessorHelper
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用户头像上传
 */
class AvatarUploader : AvatarApi {
    override suspend fun uploadImage(bytes: ByteArray): ModelBase<String> {
        // The network call is moved to the IO dispatcher, so a caller can start it from the main
        // thread.
        return withContext(Dispatchers.IO) {
            return@withContext UserEditService.create().uploadImage(UploadProcessorHelper.getInstance().encode(bytes))
        }
    }

    override fun getCompressedAvatarFile(): File {
        val dir = "${ApplicationStatus.getApplicationContext().externalCacheDir.toString()}${File.separator}avatar_file${File.separator}"
        val pathUser = "${dir}user_icon.jpg"
        // The original user_icon.jpg is decoded and passed as the source, and the compressed
        // result goes to this separate file in the same avatar_file folder.
        val pathUserNew = "${dir}user_icon_compressed.jpg"
        // 压缩后的图片不超过 1MB
        return ImageUploadUtils.compressImage(ImageUploadUtils.decodeSampledBitmap(pathUser), pathUser, pathUserNew, 1024 * 1024)
    }
}

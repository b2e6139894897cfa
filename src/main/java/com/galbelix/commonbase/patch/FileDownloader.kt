package com.galbelix.commonbase.patch

import com.xiaomi.bn.utils.coreutils.FileUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

object FileDownloader {

    private val httpClient: OkHttpClient by lazy { OkHttpClient() }

    /** Downloads the file pointed at by url to the location given by file. */
    @JvmStatic
    fun downloadFile(url: String, file: File): Boolean {
        try {
            val request = Request.Builder().a(url).a()

            val response = httpClient.newCall(request).b()
            if (response.c()) {
                val body = response.g()
                FileUtils.writeFileFromStream(body?.d(), file)
                return true
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }

        return false
    }
}

/*
 * Fetches a URL synchronously with one shared OkHttp client and streams a successful response body
 * into the given file, returning whether that happened.
 */
package com.galbelix.commonbase.patch

import com.xiaomi.bn.utils.coreutils.FileUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

object FileDownloader {

    /**
     * Built on first use and reused by every call.
     */
    private val httpClient: OkHttpClient by lazy { OkHttpClient() }

    /** Downloads the file pointed at by url to the location given by file. */
    @JvmStatic
    fun downloadFile(url: String, file: File): Boolean {
        try {
            val request = Request.Builder().url(url).build()

            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body()
                FileUtils.writeFileFromStream(body?.byteStream(), file)
                return true
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }

        // Reached on a non-2xx status or when any error is thrown.
        return false
    }
}

/*
 * Asks media-a.example for webp images by adding a format query, but only when the URL has no
 * query and no "webp" in it; otherwise it returns null.
 */
package com.galbelix.commonbase.imageloader.glide

import android.net.Uri
import com.bumptech.glide.load.Options

class WebpUrlTransformer : UrlTransformer {
    override fun transformUrl(url: String?, width: Int, height: Int, options: Options): String? {
        if (null != url) {
            if (url.contains("media-a.example")) {
                if (!url.contains("?") && !url.contains("webp")) {
                    return "$url?f=webp"
                }
            }
            return null
        } else {
            return null
        }
    }

    override fun isTransformable(url: String?): Boolean {
        return url?.let {
            // This check looks only at the parsed host, while transformUrl searches the whole URL
            // string.
            Uri.parse(it).host?.contains("media-a.example")
        } ?: false
    }
}

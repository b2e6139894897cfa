/*
 * Rewrites thumbnail image URLs so the first size segment asks for the larger of the two requested
 * dimensions at quality 80. The host must be media-b.example, or start with t or f and end in a
 * store domain, and the path must start with thumbnail or thumcrop.
 */
package com.galbelix.commonbase.imageloader.glide

import android.net.Uri
import android.text.TextUtils
import com.bumptech.glide.load.Options
import java.util.regex.Pattern

class ThumbnailUrlTransformer : UrlTransformer {
    override fun isTransformable(url: String?): Boolean {
        if (url == null) return false
        val host = Uri.parse(url)?.host ?: return false
        val afterHost = url.substring((url.indexOf(host) + host.length + 1).coerceAtMost(url.length))
        if (host == "media-b.example") {
            return afterHost.startsWith("thumbnail") || afterHost.startsWith("thumcrop")
        }

        return (host.startsWith("t") || host.startsWith("f"))
                && (host.endsWith("store-a.example")
                || host.endsWith("store-b.example"))
                && (afterHost.startsWith("thumbnail") || afterHost.startsWith("thumcrop"))
    }

    override fun transformUrl(url: String?, width: Int, height: Int, options: Options): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        val matcher = Pattern.compile("\\/(w|h|l)(\\d+)\\/").matcher(url)
        // With width 300 and height 500, the first "/w200/" segment becomes "/l500q80/"; a URL
        // with no such segment returns null.
        val prefix = "/l" + Math.max(width, height) + "q80/"
        return if (matcher.find()) {
            matcher.replaceFirst(prefix)
        } else {
            null
        }
    }
}

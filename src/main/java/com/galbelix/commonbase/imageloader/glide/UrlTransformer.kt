/*
 * Contract for image URL rewriting: one method checks the URL, and the other returns the new URL
 * or null.
 */
package com.galbelix.commonbase.imageloader.glide

import com.bumptech.glide.load.Options

interface UrlTransformer {
    fun isTransformable(url: String?): Boolean
    fun transformUrl(url: String?, width: Int, height: Int, options: Options): String?
}

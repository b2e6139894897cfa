package com.galbelix.commonbase.patch

import android.content.Context

/**
 * Where patches come from: fetching the patch list, preparing a patch's local file and telling
 * whether that file is in place.
 */
abstract class PatchSource {
    abstract fun fetchPatch(context: Context, consumer: PatchCallbacks.PatchConsumer)

    abstract fun prepareLocalPatch(context: Context, patch: Patch): Boolean

    abstract fun isPatchUpToDate(info: Patch): Boolean
}

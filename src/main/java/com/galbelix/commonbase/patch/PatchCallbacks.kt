package com.galbelix.commonbase.patch

/**
 * Callbacks of the patch flow.
 */
class PatchCallbacks {
    /** Receives the patches that are downloaded and ready to load. */
    fun interface PatchConsumer {
        fun onPatches(patches: List<Patch>)
    }
}

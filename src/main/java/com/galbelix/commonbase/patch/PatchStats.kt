package com.galbelix.commonbase.patch

import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics

/**
 * Statistics of the hot-patch flow, sent as "patch_update" events.
 */
object PatchStats {
    val reporter = Reporter()

    /** Marks every later event with the md5 of the patch this process started with. */
    fun init() {
        OneTrackStatistics.setCommonProperty("patch_hash", PatchPaths.currentHash())
    }

    class Reporter {
        /**
         * The current patch is not the one to run: the check got no answer, patches are switched
         * off, or a newer patch is due.
         */
        fun reportFailure() {
            OneTrackStatistics.trackEvent("patch_update", mapOf("result" to "stale", "hash" to PatchPaths.currentHash()))
        }

        /** A downloaded patch matched its md5 and is being installed. */
        fun reportInstall(expectedHash: String?, fileHash: String?, appInit: Boolean) {
            OneTrackStatistics.trackEvent("patch_update", mapOf("result" to "install",
                    "expected_hash" to expectedHash, "file_hash" to fileHash, "app_init" to appInit))
        }
    }
}

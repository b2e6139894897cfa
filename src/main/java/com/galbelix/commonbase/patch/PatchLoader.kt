package com.galbelix.commonbase.patch

import android.content.Context
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.schedulers.Schedulers

/**
 * Starts the hot-patch check after the privacy agreement: PatchUpdater asks the server, downloads
 * and unpacks a newer patch, and each ready patch is recorded as current. Loading a patch's
 * classes into the running app is the Robust engine's part, which this build does not have.
 */
object PatchLoader {
    @JvmStatic
    fun init() {
        // The patch request runs synchronously on the thread that subscribes, so not on the main one.
        Schedulers.io().scheduleDirect {
            val context = AppContext.getContext()
            val updater = PatchUpdater()
            updater.fetchPatch(context, PatchCallbacks.PatchConsumer { patches -> onPatches(context, updater, patches) })
        }
    }

    private fun onPatches(context: Context, updater: PatchSource, patches: List<Patch>) {
        for (patch in patches) {
            if (updater.prepareLocalPatch(context, patch) && updater.isPatchUpToDate(patch)) {
                PatchPaths.setPatchDir(patch.dir)
                PatchPaths.setCurrentHash(patch.hash)
                Logger.log("PatchLoader", "patch ${patch.hash} ready in ${patch.dir}, info class ${patch.className}")
            }
        }
    }
}

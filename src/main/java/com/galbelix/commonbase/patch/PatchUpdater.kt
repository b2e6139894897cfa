/*
 * Asks a server for patch info that matches this app build and, when the local copy is stale,
 * downloads, verifies and unpacks the patch. fetchPatch builds a key from the cache version and
 * the APK hash and requests the patch info. On an IO thread it parses the response into PatchInfo,
 * treating empty data as a disabled patch. Failures and disabled responses are reported through
 * PatchStats. Download, MD5 check and unzip run under a file lock, and a verified patch reaches
 * the caller through PatchConsumer.onPatches.
 */
package com.galbelix.commonbase.patch

import android.content.Context
import android.text.TextUtils
import com.meituan.robust.RobustApkHashUtils
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.model.PatchInfo
import com.galbelix.commonbase.net.ApiClient
import com.galbelix.commonbase.statistics.StatisticsReporter
import com.xiaomi.bn.utils.codec.HashFormatter
import com.xiaomi.bn.utils.codec.Md5Utils
import com.xiaomi.bn.utils.coreutils.CloseUtils
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.coreutils.FileZipper
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.VersionManager
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

class PatchUpdater : PatchSource() {

    override fun fetchPatch(context: Context, consumer: PatchCallbacks.PatchConsumer) {
        // For example, version 3.2 and APK hash ab12 give the key patch_3.2_ab12.
        val key = "patch_" + VersionManager.getVersionForCacheKey() + "_" + RobustApkHashUtils.readRobustApkHash(context)

        ApiClient.getInstance().getPatchInfo(key)
            .doOnNext(Consumer<Response<ModelBase<String>>> { response ->
                if (response.body() == null) {
                    // The null body still flows on, so the next map returns null, which RxJava
                    // turns into an error for the subscribe error consumer.
                    PatchStats.reporter.reportFailure()
                }
            })
            .observeOn(Schedulers.io())
            .map { response -> response.body() }
            .map { modelBase ->
                if (modelBase.data.isNullOrEmpty()) {
                    // Empty data means no patch applies; the doOnNext below reports it and does
                    // not download anything.
                    PatchInfo(disablePatch = true)
                } else {
                    GsonUtils.fromJson(modelBase.data, PatchInfo::class.java)
                }
            }
            .doOnNext(Consumer<PatchInfo> { patchInfo ->
                if (patchInfo == null || patchInfo.disablePatch) {
                    PatchStats.reporter.reportFailure()
                } else {
                    // The formatted hash is written back onto patchInfo, so the up-to-date check,
                    // the MD5 comparison and the new Patch all use the same value.
                    patchInfo.hash = HashFormatter.format(patchInfo.hash, "")

                    if (!checkPatchUpToDate(patchInfo)) {
                        PatchStats.reporter.reportFailure()
                        downloadAndInstall(patchInfo, consumer)
                    }
                }
            })
            .subscribe(Consumer<PatchInfo> { }, Consumer<Throwable> { e -> StatisticsReporter.reportError(e, "catchEx", "fetchPatch") })

    }

    override fun prepareLocalPatch(context: Context, patch: Patch): Boolean {
        patch.path = PatchPaths.patchFilePath()
        return true
    }

    override fun isPatchUpToDate(info: Patch): Boolean {
        // Only the presence of a file at the path counts; its contents are not checked.
        return File(info.path).exists()
    }

    private fun checkPatchUpToDate(patchInfo: PatchInfo): Boolean {
        val localHash = PatchPaths.currentHash()
        // All three must hold. A null server hash counts as out of date, but downloadAndInstall
        // then returns early.
        return patchInfo.hash != null && patchInfo.hash == localHash && File(PatchPaths.patchFilePath()).exists()
    }

    private fun downloadAndInstall(patchInfo: PatchInfo, consumer: PatchCallbacks.PatchConsumer) {
        // Without both a URL and a hash, nothing can be fetched or verified, so this returns
        // before taking the lock.
        if (TextUtils.isEmpty(patchInfo.url) || TextUtils.isEmpty(patchInfo.hash)) {
            return
        }

        var lockChannel: FileChannel? = null
        var channelLock: FileLock? = null

        try {
            // An exclusive lock on this file keeps other processes from downloading or unzipping
            // at the same time. lock() blocks until the lock is free.
            lockChannel = FileOutputStream(PatchPaths.workDir() + "patch_w.lock").channel
            channelLock = lockChannel.lock()

            val localPatchFile = File(PatchPaths.workDir(), "patch")
            if (localPatchFile.exists()) {
                // Removing any earlier download means the MD5 below covers only this fetch.
                localPatchFile.delete()
            }

            // The download result is not checked; a failed download fails the MD5 comparison below
            FileDownloader.downloadFile(patchInfo.url!!, localPatchFile)
            try {
                val fileMd5 = Md5Utils.getFileMd5(localPatchFile)

                // Only a file whose MD5 matches the server hash is unzipped and passed to the
                // consumer. On a mismatch, the file is only deleted.
                if (fileMd5 == patchInfo.hash) {
                    PatchStats.reporter.reportInstall(patchInfo.hash, patchInfo.hash, patchInfo.appInit)
                    FileZipper.unzip(localPatchFile.path, PatchPaths.unzipDir())

                    val patch = Patch()
                    patch.hash = patchInfo.hash
                    patch.dir = PatchPaths.patchDir()
                    patch.path = PatchPaths.patchFilePath()
                    patch.className = "com.velberix.island.patch.PatchesInfoImpl"

                    val patches = ArrayList<Patch>()
                    patches.add(patch)
                    consumer.onPatches(patches)
                }

                // The downloaded archive is removed whether or not it matched; the unzipped
                // contents stay.
                FileUtils.delete(localPatchFile)
            } catch (e: IOException) {
                e.printStackTrace()
                // An I/O error while hashing or unzipping clears the stored directory and hash, so
                // the next checkPatchUpToDate fails.
                PatchPaths.setPatchDir(null)
                PatchPaths.setCurrentHash(null)
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        } finally {
            // The lock is released and the channel closed on every path, including failures where
            // either is still null.
            channelLock?.release()
            CloseUtils.close(lockChannel)
        }
    }
}

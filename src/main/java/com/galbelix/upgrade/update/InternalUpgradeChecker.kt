/*
 * Checks an internal build server for a newer APK and, when one is found, shows an update dialog
 * and may start the download. A Boolean Observable fetches a one-line descriptor on the io
 * scheduler and parses it into a validity flag plus an UpdateModel. It then switches to the main
 * thread to show the dialog and, on Wi-Fi, calls UpdateManager.downloadApk. The three URLs are
 * rebuilt from UpdatePrefs on every access, so a changed server setting applies to the next check.
 */
package com.galbelix.upgrade.update

import android.app.Activity
import android.text.TextUtils
import com.galbelix.commonbase.account.SwitchSettings
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.upgrade.UpdatePath
import com.galbelix.upgrade.UpgradeDialogManager
import com.galbelix.upgrade.network.UpgradeService
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.xiaomi.bn.utils.coreutils.ConvertUtils
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.crypto.Md5Utils
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date

internal object InternalUpgradeChecker {

    // The internal build server is a setting (UpdatePrefs), by default the current environment's server.
    private val UPDATE_URL_LOCATION get() = UpdatePrefs.getInternalUpdateServer() + "/ota/newFile.txt"
    private val UPDATE_URL get() = UpdatePrefs.getInternalUpdateServer() + "/ota/internal.apk"
    private val MSG_URL_LOCATION get() = UpdatePrefs.getInternalUpdateServer() + "/ota/updateMsg.txt"

    /**
     * With the switch off, this emits false without any network call. Exceptions thrown while
     * parsing are caught inside the first map, so they leave valid false instead of ending the
     * stream.
     */
    fun checkForInternalUpdate(activity: Activity) : Observable<Boolean> {
        return if (!SwitchSettings.internalUpdateEnable) {
            Observable.just(false)
        } else UpgradeService.getInstance().downloadFileWithDynamicUrl(UPDATE_URL_LOCATION)
            .subscribeOn(Schedulers.io())
            .map {
                var md5 : String? = null
                var length : Long = 0L
                // Base dialog text, to which the remote message may be appended.
                var updateMsg = "检测到内部升级包"
                var valid = false

                var stream: InputStream? = null
                try {
                    stream = it.byteStream()
                    // The first line holds: md5 length versionCode buildTime
                    val firstLine = BufferedReader(InputStreamReader(stream)).readLine()
                    // A null first line from an empty body, or any line that does not split into
                    // exactly four single-space fields, leaves valid false.
                    val fields = firstLine.split(" ")
                    if (fields.size == 4) {
                        md5 = fields[0]
                        length = fields[1].toLong()
                        val versionCode = fields[2].toInt()
                        val remoteBuildTime = fields[3]
                        // Descriptors whose versionCode is below 10090 are ignored.
                        if (versionCode >= 10090) {
                            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd_HH-mm")
                            var buildDate: Date? = null
                            try {
                                // If the local build number does not match the yyyy-MM-dd_HH-mm
                                // pattern, buildDate stays null and any remote build counts as
                                // newer.
                                buildDate = simpleDateFormat.parse(AppEnvUtil.getBuildNum())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // An unparsable remote time throws to the outer catch, so valid stays
                            // false.
                            val remoteDate = simpleDateFormat.parse(remoteBuildTime)
                            // Only builds newer than the installed one are offered
                            if (buildDate == null || buildDate < remoteDate) {
                                val apkFile = File(activity.applicationInfo.sourceDir)
                                val fileMd5 = Md5Utils.getFileMd5(apkFile)
                                // Matching checksums mean the installed APK already is the
                                // described build.
                                valid = !TextUtils.equals(md5, fileMd5)
                                if (valid) {
                                    // The cached file is named by the MD5 of the constant URL, so
                                    // it has the same name for every build and is removed before a
                                    // new download.
                                    val fileName = Md5Utils.getStringMd5(UPDATE_URL)
                                    val oldApk = File(UpdatePath.DOWNLOAD_DIR, fileName)
                                    FileUtils.deleteFile(oldApk)
                                    // This request has no scheduler of its own, and its text is
                                    // appended only if it arrives before the Pair below is built.
                                    UpgradeService.getInstance().downloadFileWithDynamicUrl(MSG_URL_LOCATION)
                                        .subscribe({ body ->
                                            val msg = ConvertUtils.inputStreamToString(body?.byteStream(), "UTF-8")
                                            if (msg != null && msg.trim().isNotEmpty()) {
                                                updateMsg = updateMsg + "\n" + msg
                                            }
                                        }, Throwable::printStackTrace)
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        stream?.close()
                    } catch (ignored: Exception) {

                    }
                }
                // md5 and length can be filled even when valid is false.
                Pair(valid, UpdateModel(md5, updateMsg, length))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { updateResult ->
                if (updateResult.first) {
                    Logger.i("InternalUpdateManger", "obtain internal update")
                    UpgradeDialogManager.getInstance().showUpdateDialog(activity,
                        updateResult.second.updateMsg, UPDATE_URL, updateResult.second.length, false)
                    // Off Wi-Fi, only the dialog is shown.
                    if (NetworkUtils.isWifiConnected()) {
                        UpdateManager.downloadApk(UPDATE_URL, false, true)
                    }
                }
            }.map {
                true
            }

    }

    /**
     * Carries the parsed descriptor fields from the io-thread step to the main-thread dialog step.
     */
    data class UpdateModel(
        val md5: String?,
        val updateMsg: String,
        val length: Long
    )
}

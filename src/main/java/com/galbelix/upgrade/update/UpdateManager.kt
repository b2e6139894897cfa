package com.galbelix.upgrade.update

import android.content.Context
import com.galbelix.upgrade.R
import com.galbelix.upgrade.UpdatePath
import com.galbelix.upgrade.UpgradeDialogManager
import com.galbelix.upgrade.network.UpgradeService
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.xiaomi.bn.utils.coreutils.ApkInstaller
import com.xiaomi.bn.utils.coreutils.AppUtils
import com.xiaomi.bn.utils.coreutils.FileUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.xiaomi.bn.utils.crypto.MD5Utils
import com.xiaomi.bn.utils.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Collections

/**
 * 版本升级：向服务端检查新版本，下载安装包到升级目录并安装。
 * A package is saved in UpdatePath.DOWNLOAD_DIR under the MD5 of its url.
 */
object UpdateManager {

    private val downloading: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * 手动检查更新（关于页）：有新版本弹出升级弹窗，否则提示已是最新版本。
     */
    @JvmStatic
    fun checkUpdate(context: Context, showToast: Boolean) {
        fetchUpdateModel(context, showToast, true).subscribe({}, { e ->
            Logger.log("UpdateManager", "check failed", e)
            if (showToast) ToastUtils.showRes(R.string.network_disconnect_hint)
        })
    }

    /**
     * Asks the server whether a newer version than the installed one exists and keeps the answer
     * in UpdatePrefs. With showDialog an offered update shows the upgrade dialog; with showToast
     * no update shows a toast. Emits whether the dialog was shown.
     */
    @JvmStatic
    fun fetchUpdateModel(context: Context, showToast: Boolean, showDialog: Boolean): Observable<Boolean> {
        return UpgradeService.getInstance().checkUpgrade(AppUtils.getAppVersionCode())
            .subscribeOn(Schedulers.io())
            .map { modelBase ->
                UpdatePrefs.saveUpdateModel(modelBase.data)
                modelBase.data?.takeIf { it.isNeedUpgrade }?.packageInfo != null
            }
            .observeOn(AndroidSchedulers.mainThread())
            .map { needUpgrade ->
                if (needUpgrade && showDialog) {
                    UpgradeDialogManager.getInstance().showUpdateDialog(context, UpdatePrefs.getDownloadUrl(),
                        UpdatePrefs.getVersionName(), UpdatePrefs.getUpdateContent(), false)
                } else if (!needUpgrade && showToast) {
                    ToastUtils.showRes(R.string.upgrade_latest_version)
                }
                needUpgrade && showDialog
            }
    }

    @JvmStatic
    fun isApkDownloaded(fileName: String): Boolean {
        return File(UpdatePath.DOWNLOAD_DIR, fileName).isFile
    }

    @JvmStatic
    fun downloadApk(url: String, forceUpdate: Boolean) {
        downloadApk(url, forceUpdate, false)
    }

    /**
     * Downloads the package in the background. When done it is installed, unless silent (then it
     * waits for the dialog's update button); a forced update is installed either way.
     */
    @JvmStatic
    fun downloadApk(url: String, forceUpdate: Boolean, silent: Boolean) {
        val fileName = MD5Utils.md5Hash(url)
        if (!downloading.add(fileName)) {
            return
        }
        if (!silent) {
            ToastUtils.showRes(R.string.upgrade_downloading)
        }
        val apk = File(UpdatePath.DOWNLOAD_DIR, fileName)
        val temp = File(UpdatePath.DOWNLOAD_DIR, "$fileName.tmp")
        UpgradeService.getInstance().downloadFileWithDynamicUrl(url)
            .subscribeOn(Schedulers.io())
            .map { body ->
                body.use { FileUtils.writeFileFromStream(it.byteStream(), temp) } && temp.renameTo(apk)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { downloading.remove(fileName) }
            .subscribe({ done ->
                if (!done) {
                    if (!silent) ToastUtils.showRes(R.string.upgrade_download_failed)
                } else if (!silent || forceUpdate) {
                    ApkInstaller.install(apk.path)
                }
            }, { e ->
                Logger.log("UpdateManager", "download failed", e)
                temp.delete()
                if (!silent) ToastUtils.showRes(R.string.upgrade_download_failed)
            })
    }
}

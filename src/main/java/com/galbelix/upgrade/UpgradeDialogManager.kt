/*
 * Shows the single version-update dialog and carries out the user's choice. Callers reach the one
 * instance through getInstance, which reads a lazily initialised holder object. The five-argument
 * showUpdateDialog builds a VersionUpdateDialog whose listener does one of several things:
 * installs an APK already downloaded for the url, downloads directly on Wi-Fi, or asks for
 * confirmation with the package size on other networks. On close, the listener instead finishes
 * every activity and kills the process. dialogShowing blocks a second dialog while one is up, and
 * the "page_cell_play" LiveEventBus channel gets true when the dialog is shown and false when it
 * is dismissed.
 */
package com.galbelix.upgrade

import android.content.Context
import android.os.Process
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.xiaomi.bn.utils.coreutils.ApkInstaller
import com.xiaomi.bn.utils.crypto.MD5Utils
import com.galbelix.commonres.widget.CustomHeaderBuilder
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.galbelix.upgrade.update.UpdateManager

/**
 * The main screen's name for this class.
 */
typealias UpdateDialogManager = UpgradeDialogManager

/**
 * The private constructor means SingletonHolder.instance is the only instance, reached through
 * getInstance.
 */
class UpgradeDialogManager private constructor() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun getInstance(): UpgradeDialogManager {
            AppMethodBeat.i(20385)
            val proxyResult = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 8267, arrayOf(), UpgradeDialogManager::class.java)
            if (proxyResult.isSupported) {
                AppMethodBeat.o(20385)
                return proxyResult.result as UpgradeDialogManager
            }
            val instance = SingletonHolder.instance
            AppMethodBeat.o(20385)
            return instance
        }
    }

    /**
     * The Kotlin object is initialised on first access to instance, so the manager is created
     * lazily under the JVM's class-initialisation lock.
     */
    object SingletonHolder {
        val instance = UpgradeDialogManager()
    }

    /**
     * Becomes true right after the dialog is shown and false only in onDismiss; while true,
     * further showUpdateDialog calls return without effect.
     */
    private var dialogShowing = false

    /**
     * The form the main screen and UpdateManager call: the offered version's name and content make
     * the message, the size is the one the last check stored.
     */
    fun showUpdateDialog(context: Context, url: String, versionName: String, content: String, forceUpdate: Boolean) {
        // Empty parts are dropped before joining. Example: versionName "2.1" with empty content
        // gives "2.1"; with both non-empty the two are joined with a newline; with both empty the
        // message is "".
        val message = listOf(versionName, content).filter { it.isNotEmpty() }.joinToString("\n")
        showUpdateDialog(context, message, url, UpdatePrefs.getPkgSize(), forceUpdate)
    }

    fun showUpdateDialog(context: Context, message: String, url: String, size: Long, forceUpdate: Boolean) {
        AppMethodBeat.i(20383)
        if (PatchProxy.proxy(arrayOf(context, message, url, size, (if (forceUpdate) 1 else 0).toByte()), this, changeQuickRedirect, false, 8266, arrayOf(Context::class.java, String::class.java, String::class.java, Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType), Void.TYPE).isSupported) {
            AppMethodBeat.o(20383)
            return
        }
        if (dialogShowing) {
            AppMethodBeat.o(20383)
            return
        }
        VersionUpdateDialog.Builder()
                .setForceUpdate(forceUpdate)
                .setContent(message)
                .setListener(object : VersionUpdateDialog.UpdateListener {
                    override fun onUpdate() {
                        AppMethodBeat.i(20387)
                        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 8268, arrayOf(), Void.TYPE).isSupported) {
                            AppMethodBeat.o(20387)
                            return
                        }
                        // The finished download is looked up and installed by the MD5 of the url.
                        if (UpdateManager.isApkDownloaded(MD5Utils.md5Hash(url))) {
                            // The installed file's path is updateDir with the MD5 hash appended
                            // directly, the same name isApkDownloaded is asked about.
                            ApkInstaller.install(UpdatePath.updateDir + MD5Utils.md5Hash(url))
                        } else if (!NetworkUtils.isConnected()) {
                            // Offline with nothing downloaded, only a toast is shown and the
                            // update dialog is left as it is.
                            ToastUtils.showRes(R.string.network_disconnect_hint)
                        } else {
                            if (NetworkUtils.isWifiConnected()) {
                                // On Wi-Fi the download starts at once, without asking about size;
                                // forceUpdate is passed through.
                                UpdateManager.downloadApk(url, forceUpdate)
                            } else {
                                // 非 WiFi 网络下先提示安装包大小（MB），确认后再下载
                                CustomHeaderBuilder(context, false, false)
                                        .setMessage(String.format(context.resources.getString(R.string.mobile_update_hint_message), size / 1024f / 1024f))
                                        .addAction("取消", DialogDismissListener)
                                        .addAction("确认", QMUIDialogAction.ActionListener { dialog, index ->
                                            AppMethodBeat.i(20392)
                                            if (PatchProxy.proxy(arrayOf(dialog, index), this, changeQuickRedirect, false, 8272, arrayOf(QMUIDialog::class.java, Int::class.java), Void.TYPE).isSupported) {
                                                AppMethodBeat.o(20392)
                                                return@ActionListener
                                            }
                                            // The download is started before the confirmation
                                            // dialog is dismissed; tapping cancel instead only
                                            // dismisses it through DialogDismissListener.
                                            UpdateManager.downloadApk(url, forceUpdate)
                                            dialog.dismiss()
                                            AppMethodBeat.o(20392)
                                        }).show()
                            }
                        }
                        AppMethodBeat.o(20387)
                    }

                    override fun onClose() {
                        AppMethodBeat.i(20388)
                        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 8269, arrayOf(), Void.TYPE).isSupported) {
                            AppMethodBeat.o(20388)
                            return
                        }
                        // Each tracked activity whose reference is still set is finished and
                        // cleared references are skipped; then the app's own process is killed, so
                        // code after this is not expected to run.
                        for (activityRef in AppContext.getActivityList()) {
                            activityRef.get()?.finish()
                        }
                        Process.killProcess(Process.myPid())
                        AppMethodBeat.o(20388)
                    }

                    override fun onDismiss() {
                        AppMethodBeat.i(20389)
                        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 8270, arrayOf(), Void.TYPE).isSupported) {
                            AppMethodBeat.o(20389)
                            return
                        }
                        // Clearing the guard lets a later showUpdateDialog call open the dialog
                        // again; the false post pairs with the true posted when it was shown.
                        dialogShowing = false
                        LiveEventBus.get<Boolean>("page_cell_play").post(false)
                        AppMethodBeat.o(20389)
                    }
                })
                .build(context)
                .show()
        // Set only after show() returns and then paired with a true post on "page_cell_play",
        // which onDismiss later reverses.
        dialogShowing = true
        LiveEventBus.get<Boolean>("page_cell_play").post(true)
        AppMethodBeat.o(20383)
    }
}

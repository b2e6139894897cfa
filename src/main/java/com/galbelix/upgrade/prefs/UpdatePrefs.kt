package com.galbelix.upgrade.prefs

import com.galbelix.commonbase.AppUrls
import com.galbelix.commonbase.storage.MmkvStore
import com.galbelix.upgrade.model.UpdateModel

/** 升级信息：最近一次检查拿到的新版本 */
object UpdatePrefs {

    private val mmkv = MmkvStore.openStore("update_pref")

    /**
     * Keeps the package offered by the last check; no offer clears it, so the latest version code
     * goes back to 0.
     */
    @JvmStatic
    fun saveUpdateModel(model: UpdateModel?) {
        val info = if (model != null && model.isNeedUpgrade) model.packageInfo else null
        mmkv.encode("latest_version_code", info?.versionCode?.toIntOrNull() ?: 0)
        mmkv.encode("download_url", info?.pkgUrl ?: "")
        mmkv.encode("version_name", info?.versionName ?: "")
        mmkv.encode("update_content", info?.messages ?: "")
        mmkv.encode("pkg_size", info?.pkgSize ?: 0L)
        mmkv.encode("last_update_time", System.currentTimeMillis())
    }

    /** 最近一次拉取升级信息的时间 */
    @JvmStatic
    fun getLastUpdateTime(): Long = mmkv.decodeLong("last_update_time", 0L)

    @JvmStatic
    fun getLatestVersionCode(): Int = mmkv.decodeInt("latest_version_code", 0)

    @JvmStatic
    fun getDownloadUrl(): String = mmkv.decodeString("download_url", "")

    @JvmStatic
    fun getVersionName(): String = mmkv.decodeString("version_name", "")

    @JvmStatic
    fun getUpdateContent(): String = mmkv.decodeString("update_content", "")

    @JvmStatic
    fun getPkgSize(): Long = mmkv.decodeLong("pkg_size", 0L)

    /** 用户手动检查更新的时间 */
    @JvmStatic
    fun setLastCheckTime(time: Long) {
        mmkv.encode("last_check_time", time)
    }

    /**
     * The internal build server the debug upgrade check reads (newFile.txt, updateMsg.txt,
     * internal.apk under ota/). Unset, it is the server of the current environment.
     */
    @JvmStatic
    fun getInternalUpdateServer(): String = mmkv.decodeString("internal_update_server", "").ifEmpty { AppUrls.resolveBaseUrl() }

    @JvmStatic
    fun setInternalUpdateServer(url: String) {
        mmkv.encode("internal_update_server", url)
    }
}

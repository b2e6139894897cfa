/*
 * Stores local feature switches as booleans in one MMKV store. Each getter reads the stored value
 * on every call and each setter writes it back at once, so a change shows on the next read. Every
 * switch pairs a getter and a setter over one shared key string, and each getter has its own
 * default for when nothing has been stored yet.
 */
package com.galbelix.commonbase.account

import com.galbelix.commonbase.storage.MmkvStore

// 本地开关配置
object SwitchSettings {

    /**
     * Opened once, when the object is first used; all switches share this store, so their keys
     * must stay distinct.
     */
    private val prefs = MmkvStore.openStore("settings_pref")

    // 离线包开关
    @JvmStatic
    val webOfflineSwitch: Boolean
        get() = prefs.decodeBool("web_offline_switch", true)

    @JvmStatic
    fun setWebOfflineSwitch(enable: Boolean) {
        // The key must match the one the getter reads, or the value is written but never seen.
        prefs.encode("web_offline_switch", enable)
    }

    // 是否为web debug模式
    @JvmStatic
    val webDebug: Boolean
        get() = prefs.decodeBool("web_debug", false)

    @JvmStatic
    fun setWebDebug(enable: Boolean) {
        prefs.encode("web_debug", enable)
    }

    // 内部版本升级开关
    @JvmStatic
    val internalUpdateEnable: Boolean
        get() = prefs.decodeBool("internal_update_enable", true)

    @JvmStatic
    fun setInternalUpdateEnable(enable: Boolean) {
        prefs.encode("internal_update_enable", enable)
    }

    // 个性化开关
    @JvmStatic
    var personalized: Boolean
        get() = prefs.decodeBool("personalized", true)
        set(personalized) {
            prefs.encode("personalized", personalized)
        }

    //开启青少年模式
    @JvmStatic
    fun setYouthMode(enable: Boolean) {
        prefs.encode("youth_mode", enable)
    }

    //是否开启青少年模式
    @JvmStatic
    fun getYouthMode(): Boolean {
        return prefs.decodeBool("youth_mode", false)
    }

    /**
     * 保存模拟新用户
     */
    @JvmStatic
    fun setMockFreshUserSwitch(enable: Boolean) {
        prefs.encode("mock_fresh_user_switch", enable)
    }

    /**
     * 如果为true，则模拟新用户
     */
    @JvmStatic
    val mockFreshUserSwitch: Boolean
        get() = prefs.decodeBool("mock_fresh_user_switch", false)

    /**
     * 是否显示视频详情
     */
    @JvmStatic
    val showVideoDetailSwitch: Boolean
        get() = prefs.decodeBool("show_video_detail_switch", false)

    @JvmStatic
    fun setShowVideoDetailSwitch(show: Boolean) {
        prefs.encode("show_video_detail_switch", show)
    }
}

/*
 * Wraps one MMKV store named home_pref with typed getters and setters for home-screen state: the
 * cached channel list, visibility and hint flags, store-score intervals and rating-dialog
 * bookkeeping.
 */
package com.velberix.island.home

import com.google.gson.reflect.TypeToken
import com.velberix.island.home.export.model.Channel
import com.galbelix.commonbase.storage.MmkvStore
import com.tencent.mmkv.MMKV
import com.xiaomi.bn.utils.coreutils.GsonUtils

object HomePrefs {

    private val prefs: MMKV = MmkvStore.openStore("home_pref")

    fun saveChannelList(channelList: List<Channel>) {
        prefs.encode("channel_list", GsonUtils.toJson(channelList))
    }

    /**
     * Reverses saveChannelList by parsing the stored JSON with a TypeToken, so the generic list
     * type survives erasure; returns null when parsing yields nothing.
     */
    fun getChannelList(): List<Channel>? {
        return GsonUtils.fromJson(
            prefs.decodeString("channel_list"),
            object : TypeToken<List<Channel>>() {}.type
        )
    }

    fun setHomeVisible(visible: Boolean) {
        prefs.encode("home_visible", visible)
    }

    fun markBottomBarHintShown() {
        prefs.encode("island_bottom_bar_hint", true)
    }

    fun setStoreScoreIntervalMinute(minutes: Int) {
        prefs.encode("store_score_intervals_minute", minutes)
    }

    /**
     * Defaults to 10 minutes when no config push has set a value.
     */
    fun getStoreScoreIntervalMinute(): Int {
        return prefs.decodeInt("store_score_intervals_minute", 10)
    }

    fun setStoreScoreIntervalDay(day: Int) {
        prefs.encode("store_score_intervals_day", day)
    }

    /**
     * Defaults to 30 days.
     */
    fun getStoreScoreIntervalDay(): Int {
        return prefs.decodeInt("store_score_intervals_day", 30)
    }

    fun setNpsDialogShowTime(time: Long) {
        prefs.encode("nps_dialog_show_time", time)
    }

    /**
     * Zero until the dialog is first shown, so the elapsed time since the last show starts out as
     * the full current time.
     */
    fun getNpsDialogShowTime(): Long {
        return prefs.decodeLong("nps_dialog_show_time", 0)
    }

    fun isNpsDialogGotoMark(): Boolean = prefs.decodeBool("nps_dialog_goto_mark", false)

    fun markNpsDialogGotoMark() {
        prefs.encode("nps_dialog_goto_mark", true)
    }
}

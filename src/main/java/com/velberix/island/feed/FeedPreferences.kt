/*
 * Keeps per-channel feed state and a set of UI flags in one MMKV store named feed_pref, opened the
 * first time the object is used. Channel state is a FeedState serialized to JSON under the channel
 * id itself. saveVideosStatus writes it, getVideosStatus reads it back whole, and getVideos
 * reduces it to its videos. saveVideos builds a fresh FeedState and stores it through
 * saveVideosStatus. The flag accessors each read or write one fixed key in the same store, so a
 * channel id equal to one of those keys would share its entry.
 */
package com.velberix.island.feed

import com.google.gson.reflect.TypeToken
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.model.FeedState
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.storage.MmkvStore
import com.tencent.matrix.trace.core.AppMethodBeat
import com.tencent.mmkv.MMKV
import com.xiaomi.bn.utils.coreutils.GsonUtils

object FeedPreferences {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    private val prefs: MMKV

    init {
        AppMethodBeat.i(11550)
        prefs = MmkvStore.openStore("feed_pref")
        AppMethodBeat.o(11550)
    }

    /**
     * Replaces the channel's whole state; a caller that must keep an existing count should build a
     * FeedState and call saveVideosStatus instead.
     */
    fun saveVideos(channelId: String, dataList: List<Video>) {
        AppMethodBeat.i(11534)
        if (PatchProxy.proxy(arrayOf<Any>(channelId, dataList), this, changeQuickRedirect, false, 43, arrayOf<Class<*>>(String::class.java, MutableList::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11534)
            return
        }
        // Always a new model, so any other fields of a stored FeedState for this channel take
        // their defaults rather than being merged.
        val model = FeedState()
        // Copied into an ArrayList, so a list of any other implementation (such as the one-element
        // list of toList()) is kept too.
        model.videos = ArrayList(dataList)
        // The count starts over at 0 with each fresh list.
        model.count = 0
        saveVideosStatus(channelId, model)
        AppMethodBeat.o(11534)
    }

    fun saveVideosStatus(channelId: String, videosStatusModel: FeedState) {
        AppMethodBeat.i(11535)
        if (PatchProxy.proxy(arrayOf<Any>(channelId, videosStatusModel), this, changeQuickRedirect, false, 44, arrayOf<Class<*>>(String::class.java, FeedState::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11535)
            return
        }
        // Overwrites the channel's entry with the whole model as JSON; nothing from an earlier
        // value is kept.
        prefs.encode(channelId, GsonUtils.toJson(videosStatusModel))
        AppMethodBeat.o(11535)
    }

    @Suppress("UNCHECKED_CAST")
    fun getVideos(channelId: String): List<Video>? {
        AppMethodBeat.i(11536)
        val result = PatchProxy.proxy(arrayOf<Any>(channelId), this, changeQuickRedirect, false, 45, arrayOf<Class<*>>(String::class.java), List::class.java)
        if (result.isSupported) {
            val videos = result.result as List<Video>?
            AppMethodBeat.o(11536)
            return videos
        }
        // Parses the same JSON as getVideosStatus without calling it. Returns null when no model
        // is parsed or when the model's videos is null.
        val model = GsonUtils.fromJson(prefs.decodeString(channelId), object : TypeToken<FeedState>() {}.type) as FeedState?
        val videos: List<Video>? = model?.videos
        AppMethodBeat.o(11536)
        return videos
    }

    fun getVideosStatus(channelId: String): FeedState? {
        AppMethodBeat.i(11537)
        val result = PatchProxy.proxy(arrayOf<Any>(channelId), this, changeQuickRedirect, false, 46, arrayOf<Class<*>>(String::class.java), FeedState::class.java)
        if (result.isSupported) {
            val status = result.result as FeedState?
            AppMethodBeat.o(11537)
            return status
        }
        // Returns the whole stored model, count included, or null when nothing is parsed for this
        // channel id.
        val status = GsonUtils.fromJson(prefs.decodeString(channelId), object : TypeToken<FeedState>() {}.type) as FeedState?
        AppMethodBeat.o(11537)
        return status
    }

    /**
     * 是否已展示通知弹框
     * @return true-已展示 false-未展示
     */
    fun isNotificationDialogShown(): Boolean {
        AppMethodBeat.i(11538)
        val result = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 47, arrayOf<Class<*>>(), Boolean::class.java)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(11538)
            return booleanValue
        }
        // Reads false until markNotificationDialogShown has run; nothing in this object sets the
        // flag back to false.
        val shown = prefs.decodeBool("notification_dialog", false)
        AppMethodBeat.o(11538)
        return shown
    }

    /**
     * 标记通知弹框已展示
     */
    fun markNotificationDialogShown() {
        AppMethodBeat.i(11539)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 48, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(11539)
            return
        }
        prefs.encode("notification_dialog", true)
        AppMethodBeat.o(11539)
    }

    /**
     * 是否已经播放过手指左滑提示动画
     */
    fun isFingerLeftPlayed(): Boolean {
        AppMethodBeat.i(11540)
        val result = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 49, arrayOf<Class<*>>(), Boolean::class.java)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(11540)
            return booleanValue
        }
        // Same one-way pattern: false until markFingerLeftPlayed runs, and never reset here.
        val played = prefs.decodeBool("finger_left_played", false)
        AppMethodBeat.o(11540)
        return played
    }

    /**
     * 标记 "手指左滑提示" 已播放
     */
    fun markFingerLeftPlayed() {
        AppMethodBeat.i(11541)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 50, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(11541)
            return
        }
        prefs.encode("finger_left_played", true)
        AppMethodBeat.o(11541)
    }

    /**
     * 是否已经播放过手指上划提示动画
     */
    fun isFingerUpPlayed(): Boolean {
        AppMethodBeat.i(11542)
        val result = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 51, arrayOf<Class<*>>(), Boolean::class.java)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(11542)
            return booleanValue
        }
        // Kept under its own key, apart from the left-swipe flag, so the two hints are tracked
        // separately.
        val played = prefs.decodeBool("finger_up_played", false)
        AppMethodBeat.o(11542)
        return played
    }

    /**
     * 标记 "手指上划提示" 已播放
     */
    fun markFingerUpPlayed() {
        AppMethodBeat.i(11543)
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 52, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(11543)
            return
        }
        prefs.encode("finger_up_played", true)
        AppMethodBeat.o(11543)
    }

    /**
     * rec Feed 是(true)否（false）一个典型 Feed 流
     */
    fun isTypicalRecFeed(): Boolean {
        AppMethodBeat.i(11544)
        val result = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 53, arrayOf<Class<*>>(), Boolean::class.java)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(11544)
            return booleanValue
        }
        // Defaults to false when never set. Unlike the one-way flags, setTypicalRecFeed can write
        // either value.
        val typical = prefs.decodeBool("is_typical_rec_feed", false)
        AppMethodBeat.o(11544)
        return typical
    }

    fun setTypicalRecFeed(isTypical: Boolean) {
        AppMethodBeat.i(11545)
        if (PatchProxy.proxy(arrayOf<Any>((if (isTypical) 1 else 0).toByte()), this, changeQuickRedirect, false, 54, arrayOf<Class<*>>(Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11545)
            return
        }
        prefs.encode("is_typical_rec_feed", isTypical)
        AppMethodBeat.o(11545)
    }

    /**
     * 设置引导焦点动画最后播放时间
     */
    fun setGuideFocusAnimPlayTime(lastTime: Long) {
        AppMethodBeat.i(11546)
        if (PatchProxy.proxy(arrayOf<Any>(lastTime), this, changeQuickRedirect, false, 55, arrayOf<Class<*>>(Long::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11546)
            return
        }
        prefs.encode("guide_focus_anim_play_time", lastTime)
        AppMethodBeat.o(11546)
    }

    /**
     * 获取引导焦点动画最后播放时间
     */
    fun getGuideFocusAnimPlayTime(): Long {
        AppMethodBeat.i(11547)
        val result = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 56, arrayOf<Class<*>>(), Long::class.java)
        if (result.isSupported) {
            val longValue = result.result as Long
            AppMethodBeat.o(11547)
            return longValue
        }
        // Returns 0L when the key was never written, so a first read cannot be told apart from an
        // explicit setGuideFocusAnimPlayTime(0).
        val playTime = prefs.decodeLong("guide_focus_anim_play_time", 0L)
        AppMethodBeat.o(11547)
        return playTime
    }

    /**
     * 是否选中焦点好友
     */
    fun isFocusFriendSelected(): Boolean {
        AppMethodBeat.i(11548)
        val result = PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 57, arrayOf<Class<*>>(), Boolean::class.java)
        if (result.isSupported) {
            val booleanValue = result.result as Boolean
            AppMethodBeat.o(11548)
            return booleanValue
        }
        // Defaults to true, unlike every other flag here: until setFocusFriendSelected is called,
        // this reads as selected.
        val selected = prefs.decodeBool("focus_friend_selected", true)
        AppMethodBeat.o(11548)
        return selected
    }

    /**
     * 标记是否选中了焦点好友
     */
    fun setFocusFriendSelected(isSelected: Boolean) {
        AppMethodBeat.i(11549)
        if (PatchProxy.proxy(arrayOf<Any>((if (isSelected) 1 else 0).toByte()), this, changeQuickRedirect, false, 58, arrayOf<Class<*>>(Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(11549)
            return
        }
        prefs.encode("focus_friend_selected", isSelected)
        AppMethodBeat.o(11549)
    }
}

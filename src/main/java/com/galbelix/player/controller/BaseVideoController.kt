package com.galbelix.player.controller

import android.view.ViewGroup
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.VideoData

abstract class BaseVideoController(
    parent: ViewGroup
) : PlayerListenerAdapter() {

    init {
        // bindViews runs inside the base constructor, before any subclass property initializer has
        // run.
        bindViews(parent)
    }

    /**
     * 绑定播放器控件
     */
    abstract fun bindViews(parent: ViewGroup)

    open fun bindVideoData(videoData: VideoData) {
    }

    abstract fun onDestroy()
}

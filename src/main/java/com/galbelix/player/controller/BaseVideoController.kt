package com.galbelix.player.controller

import android.view.ViewGroup
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.VideoData

abstract class BaseVideoController(
    parent: ViewGroup
) : PlayerListenerAdapter() {

    /**
     * 绑定播放器控件. BasePlayerView calls it once the controller is constructed, so the views it
     * binds are not reset by the subclass's property initializers.
     */
    abstract fun bindViews(parent: ViewGroup)

    open fun bindVideoData(videoData: VideoData) {
    }

    open fun onDestroy() {
    }
}

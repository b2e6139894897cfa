package com.galbelix.player

import android.view.TextureView

/**
 * 播放器接口定义
 */
interface PlayerControl {
    /**
     * 添加或者修改播放器回调
     */
    fun addPlaybackCallback(callback: PlayerListener)

    /**
     * 移除之前添加的播放器回调
     */
    fun removePlaybackCallback(callback: PlayerListener)

    /**
     * 设置视频数据
     */
    fun setVideoData(videoData: VideoData)

    /**
     * 是否全屏模式
     */
    fun setFullScreen(fullScreen: Boolean)

    /**
     * 设置播放静音
     */
    fun setMuted(mute: Boolean)

    /**
     * 设置循环播放
     *
     * @param loop 是否循环
     */
    fun setLooping(loop: Boolean)

    /**
     * 设置textureview用于播放
     */
    fun setTextureView(textureView: TextureView)

    /**
     * 开始播放
     */
    fun play()

    /**
     * 暂停播放
     */
    fun pause()

    /**
     * resume播放
     */
    fun resume()

    /**
     * 停止播放
     */
    fun stop()

    /**
     * 释放播放器
     */
    fun release()

    /**
     * No setter for this view exists in this interface, so each implementation decides which
     * BasePlayerView it returns; unlike setTextureView, callers cannot supply it.
     */
    fun getPlayerView(): BasePlayerView

    /**
     * 获取当前播放位置
     */
    fun getCurrentPosition(): Long

    /**
     * Sets whether playback should proceed when the player is ready.
     *
     * @param playWhenReady Whether playback should proceed when ready.
     */
    fun setPlayWhenReady(playWhenReady: Boolean)

    /**
     * 获取视频播放时长
     */
    fun getVideoDuration(): Long

    /**
     * 添加播放器监听器
     */
    fun addPlayerListener(videoPlayerListener: VideoPlayerHolder)

    /**
     * 用当前视频数据准备并开始播放
     */
    fun startPlay()

    /**
     * 解除播放器；stopPlayer 为 true 时同时停止播放器
     */
    fun removePlayer(stopPlayer: Boolean)

    /**
     * 移除 setTextureView 设置的 textureview
     */
    fun removeTextureView()

}

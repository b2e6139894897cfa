/*
 * A list cell that borrows one shared player from a PlayerHolder. onActive moves the holder's
 * player view into this cell, removing it from any previous cell and deactivating that cell. It
 * then prepares this cell's URL only if the holder is not already on it, starts playback and
 * restores a saved position. inActive saves the position to PlayStatusCache, pauses and stops
 * listening. State callbacks swap between the video and the icon, title and description views, and
 * detaching clears the playing flag and animation.
 */
package com.velberix.island.feed.view

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.export.PlayStatusCache
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.view.player.PlayerHolder
import com.velberix.island.feed.view.player.PlayerItem
import com.meituan.robust.ChangeQuickRedirect
import com.galbelix.player.PlayerDataSources

open class PageCellPlayerView protected constructor() : ConstraintLayout(null), Player.EventListener,
    PlayerItem {

    companion object {
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    private lateinit var iconView: AppCompatImageView
    private lateinit var titleView: TextView
    private lateinit var descView: TextView

    //播放中的动画视图
    private var loadingAnimation: LottieAnimationView? = null

    private var videoUrl: String? = null
    private var titleText: String? = null
    /**
     * Holds the shared player, its view and current URL; onActive, inActive and the state callback
     * all read it.
     */
    private lateinit var playerHelper: PlayerHolder
    private var video: Video? = null

    private var playing: Boolean = false

    private var delayMillis = 0L
    private var delayedShowTask: Runnable? = null

    override fun getOwner(): ViewGroup {
        return this
    }

    override fun onActive() {
        // Looked up and started only on the first activation, or again after a detach has cleared
        // it.
        if (loadingAnimation == null) {
            loadingAnimation = findViewById(R.id.iv_playing)
            loadingAnimation?.playAnimation()
        }

        val playerView = playerHelper.getPlayerView() ?: return
        val player = playerHelper.getPlayer()
        val parent = playerView.parent
        // One player view can have only one parent, so it is taken from whichever cell holds it.
        if (parent !== this) {
            if (parent != null) {
                (parent as ViewGroup).removeView(playerView)
                (parent as PageCellPlayerView).inActive()
            }
            // Zero size with all four edges pinned to the parent makes it fill the cell; index 1
            // puts it above the first child.
            val layoutParams = LayoutParams(0, 0)
            layoutParams.startToStart = LayoutParams.PARENT_ID
            layoutParams.endToEnd = LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID
            layoutParams.topToTop = LayoutParams.PARENT_ID
            addView(playerView, 1, layoutParams)
        }

        // Same URL means the media is already loaded, so the ready handling (state 3,
        // Player.STATE_READY) runs directly instead of preparing again.
        if (TextUtils.equals(playerHelper.getUrl(), videoUrl)) {
            onPlayerStateChanged(true, 3)
        } else {
            // videoUrl must be non-null here, or this throws.
            val mediaSource = PlayerDataSources.createMediaSource(videoUrl!!)
            player!!.setMediaSource(mediaSource)
            player.prepare()
            playerHelper.setUrl(videoUrl)
        }

        player!!.addListener(this)
        player.setPlayWhenReady(true)
        // 0 is Player.REPEAT_MODE_OFF, so playback reaches the ended state once.
        player.setRepeatMode(0)

        //恢复上一次的播放进度
        val videoId = video?.videoId
        if (videoId != null) {
            //恢复播放状态
            val historyPlayProgress = PlayStatusCache.getPlayStatus(videoId)
            // A saved position is restored when above zero and below the duration, or when the duration is not yet known.
            val duration = player.getDuration()
            // For example, a saved 5000 ms with a 60000 ms duration seeks; a saved 0, or one at or
            // beyond the duration, plays from the start.
            if (historyPlayProgress > 0 && (duration == C.TIME_UNSET || historyPlayProgress < duration)) {
                player.seekTo(0, historyPlayProgress)
            }
        }
    }

    override fun inActive() {
        //保存播放状态
        video?.videoId?.also {
            // Saves 0 when the holder has no player.
            PlayStatusCache.savePlayStatus(it, playerHelper.getPlayer()?.getCurrentPosition() ?: 0)
        }

        playerHelper.getPlayer()?.setPlayWhenReady(false)
        playerHelper.getPlayer()?.removeListener(this)

        loadingAnimation?.visibility = View.GONE
        // The description comes back only when it has text.
        if (!TextUtils.isEmpty(descView.text)) {
            descView.visibility = View.VISIBLE
        }
    }

    override fun isPlaying(): Boolean {
        return playing
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        val player = playerHelper.getPlayer() ?: return

        // The video is shown only when ready, with some buffered data and playWhenReady set; other
        // states leave the views as they are.
        if (playbackState == 3 && player.getBufferedPosition() != 0L && playWhenReady) {
            playerHelper.getPlayerView()?.visibility = View.VISIBLE
            descView.visibility = View.GONE
            postDelayed(delayedShowTask, delayMillis)
            loadingAnimation?.visibility = View.VISIBLE
        } else if (playbackState == 4) {
            iconView.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(descView.text)) {
                descView.visibility = View.VISIBLE
            }
            playerHelper.getPlayerView()?.visibility = View.GONE
            titleView.text = titleText
            loadingAnimation?.visibility = View.GONE

            LiveEventBus.get("page_auto_top", Any::class.java).post(0)
        }

        // Recomputed on every callback, so any other state or a pause sets it false.
        playing = playbackState == 3 && player.getBufferedPosition() != 0L && playWhenReady
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playing = false
        loadingAnimation?.cancelAnimation()
        loadingAnimation = null
    }
}

/*
 * A feed cell video player that lays a cover image, a remaining-time label and a view and danmaku
 * count line over the player surface, and switches them as playback state changes. bindVideo fills
 * these views from a Video and builds mVideoData. onActive starts playback through the base class;
 * inActive saves the last progress to PlayStatusCache and stops. While the player is ready and
 * playing, a self-reposting runnable polls the position every progressInterval ms to update the
 * label and the Video's endpoint. When playback ends, the cached position is cleared and a
 * page_auto_top event is posted at most once until a later pause.
 */
package com.velberix.island.feed.view

import android.content.Context
import android.graphics.Outline
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.Player
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.R
import com.velberix.island.feed.export.PlayStatusCache
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.view.player.PlayerItem
import com.velberix.island.home.export.FocusState
import com.velberix.island.playerview.barrage.BarrageController
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.GlideImageUtils
import com.galbelix.player.BasePlayerView
import com.galbelix.player.VideoData
import com.galbelix.player.controller.BaseVideoController
import com.galbelix.player.overlay.PlayerState
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.TimeUtils

import java.util.HashMap

class PageCellPlayerView2 : BasePlayerView, PlayerItem {
    /**
     * Gates the page_auto_top event. It is cleared right after the event is posted on STATE_ENDED
     * and set back to true only when the state becomes PAUSE, so repeated ENDED callbacks in
     * between post nothing more.
     */
    private var pendingAutoTop: Boolean = true
    private var video: Video? = null
    private var title: String? = null

    /**
     * Holds whether the last player callback was STATE_READY with playWhenReady; the progress
     * runnable stops re-posting itself once this is false.
     */
    private var playing: Boolean = false

    private var progressInterval: Long = 1000L
    /**
     * Last position in ms recorded by the progress runnable; inActive saves this value, not a
     * fresh read from the player.
     */
    private var playbackPosition: Long = 0L

    private lateinit var progressRunnable: Runnable

    private lateinit var coverView: AppCompatImageView

    private lateinit var durationView: TextView

    private var playingAnimation: LottieAnimationView? = null

    private lateinit var playInfoView: TextView

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // A tick with playing false, or with no player, does not re-post, which ends the loop; a
        // tick with a zero duration skips the update but still re-posts.
        progressRunnable = Runnable {
            if (!playing) {
                return@Runnable
            }
            mPlayer?.run {
                val duration = getDuration()
                val currentPosition = mPlayer!!.getCurrentPosition()
                if (duration > 0) {
                    notifyProgress(currentPosition * 1f / duration, mPlayer!!.getBufferedPercentage().toFloat(), duration)
                    setPlaybackProgress(currentPosition, duration)
                }

                postDelayed(progressRunnable, progressInterval)
            }
        }

        LayoutInflater.from(context).inflate(
            R.layout.cell_player_view2,
            this,
            true
        )

        // The cover is inserted at child index 1, after the first inflated child, so it draws
        // above that child and below the later overlay views.
        coverView = AppCompatImageView(context)
        val params =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        addView(coverView, 1, params)

        durationView = findViewById<TextView>(R.id.tv_duration)
        playingAnimation = findViewById<LottieAnimationView>(R.id.iv_playing)
        playInfoView = findViewById<TextView>(R.id.tv_play_info)

        // 弹幕
        getOrCreateController(BarrageController::class.java)
        setUseController(false)
        // Together with clipToOutline, every child is clipped to the outline from
        // RoundOutlineProvider.
        outlineProvider = RoundOutlineProvider()
        clipToOutline = true
    }

    /**
     * Needs to run before playback so that mVideoData exists. Repeat is switched off here and
     * again in setVideoData.
     */
    fun bindVideo(
        video: Video,
        action: () -> Unit
    ) {
        this.video = video

        mVideoData = PlayerInfoMapper.buildPlayerInfo(video)
        mVideoData?.config?.isRepeat = false

        loadCover(mVideoData?.coverUrl, R.color.white_80, 0, 0)

        //视频时间
        title = TimeUtils.formatClock(video.durationSeconds)
        durationView.text = title

        // isSelected adds one to the view count. For example, viewCount 0 with the video selected
        // gives 1, so the formatted count plus 播放 is shown; viewCount 0 unselected gives an empty
        // string. A positive danMuCnt then appends its formatted count after a dot.
        val info = if ((video.viewCount + if (video.isSelected) 1 else 0) > 0) {
            CountFormatter.formatCount(
                video.viewCount + if (video.isSelected) 1 else 0
            ) + "播放"
        } else {
            ""
        }.let {
            if (video.danMuCnt > 0) "$it · ${CountFormatter.formatCount(video.danMuCnt)}弹幕" else it
        }
        playInfoView.text = info
        // Sets the iv_play button visibility according to mScene.
        releaseControllers()
    }

    /**
     * The cover becomes visible at once, while the Glide load is posted to run after the current
     * message, offset by friendlyOffset.
     */
    private fun loadCover(url: String?, placeHolderId: Int, width: Int, height: Int) {
        coverView.visibility = View.VISIBLE
        post {
            GlideImageUtils.displayImageWithOptions(
                coverView,
                url,
                true,
                placeHolderId,
                width,
                height,
                friendlyOffset,
                0f
            )
        }
    }

    override fun setVideoData(videoData: VideoData) {
        videoData.config.isRepeat = false
        super.setVideoData(videoData)
    }

    override fun getOwner(): ViewGroup? {
        return this
    }

    /**
     * The animation view is looked up again when it is null, for example after
     * onDetachedFromWindow cleared it. The base play is called only when the state is not already
     * PLAY.
     */
    override fun onActive() {
        if (playingAnimation == null) {
            playingAnimation = findViewById(R.id.iv_playing)
            playingAnimation?.playAnimation()
        }
        if (mState != PlayerState.PLAY) {
            super.play()
        }
    }

    /**
     * A cached position is used only when it lies strictly between 0 and the player's current
     * duration. For example, cached 5000 with duration 60000 resumes at 5000. With no player the
     * upper bound is 0, so nothing is resumed.
     */
    override fun play() {
        //判断缓存，恢复播放进度
        mVideoData?.videoId?.let {
            val lastPos = PlayStatusCache.getPlayStatus(it)
            if ((lastPos > 0L) && (lastPos < (mPlayer?.getDuration() ?: 0L))) {
                mVideoData?.let {
                    it.resumePosition = lastPos
                    it.config.isPlayResumePosition = true
                }
            }
        }
        // Looping is enabled only when the cache is enabled and either the video index is 2 or
        // focus is enabled.
        if (PlayStatusCache.isEnabled && (video?.index == 2 || FocusState.focusEnabled)) {
            setLooping(true)
        }
    }

    override fun inActive() {
        //保存视频当前的播放进度
        mVideoData?.videoId?.let {
            PlayStatusCache.savePlayStatus(it, playbackPosition)
        }
        playingAnimation?.visibility = View.GONE
        // The info line is shown again only if bindVideo gave it text.
        if (!TextUtils.isEmpty(playInfoView.text)) {
            playInfoView.visibility = View.VISIBLE
        }
        releaseControllers()
        // Stops only when the state is neither PAUSE nor STOP.
        if (mState != PlayerState.PAUSE && mState != PlayerState.STOP) {
            super.stop()
        }
    }

    override fun isPlaying(): Boolean {
        return playing
    }

    /**
     * playing is assigned after the branches, so inside them it still holds the previous
     * callback's value.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        when {
            playbackState == Player.STATE_READY && playWhenReady -> {
                // 播放中，视频跟进度条
                postDelayed(progressRunnable, progressInterval)
                playingAnimation?.visibility = View.VISIBLE
                val playImageView = findViewCached(R.id.iv_play) as AppCompatImageView?
                playImageView?.visibility = View.GONE
                playInfoView.visibility = View.GONE
            }
            playbackState == Player.STATE_ENDED -> {
                // 结束
                if (!TextUtils.isEmpty(playInfoView.text)) {
                    playInfoView.visibility = View.VISIBLE
                }
                releaseControllers()
                durationView.text = title
                playingAnimation?.visibility = View.GONE
                // url继续播下一个
                if (pendingAutoTop) {
                    //清空缓存
                    mVideoData?.videoId?.let {
                        PlayStatusCache.removePlayStatus(it)
                        video?.endpoint = 0
                    }
                    LiveEventBus.get("page_auto_top", Any::class.java).post(pendingAutoTop)
                    pendingAutoTop = false
                }
            }
        }
        playing = playbackState == Player.STATE_READY && playWhenReady
    }

    /**
     * The cover is visible only in BUFFERING and READY. PAUSE also re-arms pendingAutoTop.
     */
    override fun onStateChanged(state: PlayerState) {
        super.onStateChanged(state)
        when (state) {
            PlayerState.PAUSE -> {
                pendingAutoTop = true
                coverView.visibility = View.GONE
            }
            PlayerState.STOP -> {
                coverView.visibility = View.GONE
            }
            PlayerState.BUFFERING, PlayerState.READY -> coverView.visibility =
                View.VISIBLE
            else -> coverView.visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing playing makes any pending progress tick return without re-posting. Dropping the
        // animation reference lets onActive find the view again.
        playing = false
        playingAnimation?.cancelAnimation()
        playingAnimation = null
    }

    /**
     * The label counts down in seconds: duration 120000 and position 30000 give 90 seconds.
     */
    private fun setPlaybackProgress(position: Long, duration: Long) {
        if (duration > 0) {
            durationView.text = TimeUtils.formatClock((duration - position) / 1000)
            playbackPosition = position
            video?.endpoint = playbackPosition
        }
    }

    /**
     * Compared with 推荐页 in releaseControllers; the default value does not match, so the play
     * button stays visible.
     */
    var mScene = "岛屿详情页"

    private fun releaseControllers() {
        // The non-null cast requires iv_play to exist in the inflated layout.
        val playImageView = findViewCached(R.id.iv_play) as AppCompatImageView
        //控制是否展示暂停按钮
        playImageView.visibility = if (mScene == "推荐页") View.GONE else View.VISIBLE

    }

    override fun setTextureView(textureView: TextureView) {
        // Shifts the texture by friendlyOffset, the same offset passed to the cover load.
        textureView.translationY = friendlyOffset
        super.setTextureView(textureView)
    }

    class RoundOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The rounded rect covers the whole view, with the radius taken from
            // DensityUtils.dpToPx.
            val cornerRadius = DensityUtils.dpToPx(0f).toFloat()
            outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
        }
    }

    override fun findViewCached(id: Int): View? {
        // The map is created on first use. A null result counts as absent for getOrPut, so an id
        // that is not found is looked up again on each call.
        val views = viewCache9 ?: HashMap<Int, View>().also { viewCache9 = it }
        return views.getOrPut(id) { findViewById(id) }
    }

    private var viewCache9: HashMap<Int, View>? = null

    /**
     * No root controller is supplied; this matches setUseController(false) in the constructor.
     */
    override fun getRootPlayerController(): BaseVideoController? {
        return null
    }
}

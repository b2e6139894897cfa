package com.velberix.island.playerview.barrage

import android.view.ViewGroup
import com.galbelix.player.PlayerControl
import com.galbelix.player.VideoData
import com.galbelix.player.controller.BaseVideoController
import com.galbelix.player.overlay.PlayerState
import com.google.android.exoplayer2.C
import com.velberix.island.playerview.PlayerPrefs
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.barrage.api.BarrageApi
import com.velberix.island.playerview.barrage.parser.DanmakuXmlParser
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.android.AndroidFileSource
import master.flame.danmaku.danmaku.util.DanmakuUtils
import master.flame.danmaku.ui.widget.DanmakuView
import java.io.ByteArrayInputStream
import java.util.Locale

/**
 * The barrage (danmaku) layer of a player view: a DanmakuView over the video. When a video starts,
 * its barrage list is loaded (GET /api/v1/danmu/list: an XML document of "d" items, read by
 * DanmakuXmlParser) and the danmaku clock follows the player (play, pause, seek). sendComment posts
 * a new barrage at the current position (POST api/v1/danmu/add) and, once the server has it, shows
 * it at once with the outline BarrageBackgroundDrawer draws around the user's own barrage.
 */
class BarrageController(parent: ViewGroup) : BaseVideoController(parent) {

    companion object {
        /** Form values of a barrage the user sends: white, normal pool, scrolling, size 25. */
        private const val COLOR = "16777215"
        private const val POOL = "0"
        private const val FONT_SIZE = "25"
        private const val TYPE = "1"
        private const val TEXT_SIZE_SP = 16f
    }

    private val scope = MainScope()
    private val danmakuContext = DanmakuContext.create().setCacheStuffer(BarrageBackgroundDrawer(), null)
    private var player: PlayerControl? = null
    private var danmakuView: DanmakuView? = null
    private var videoId: String? = null
    private var playing = false
    /** The video's last real position, for when the view holds no player. */
    private var lastPosition = 0L

    override fun bindViews(parent: ViewGroup) {
        player = parent as? PlayerControl
        val view = DanmakuView(parent.context)
        view.setCallback(object : DrawHandler.Callback {
            override fun prepared() {
                // The list may arrive after playback started: the danmaku clock joins it then.
                if (playing) {
                    view.start(currentPosition())
                }
            }

            override fun updateTimer(timer: DanmakuTimer) {}

            override fun danmakuShown(danmaku: BaseDanmaku) {}

            override fun drawingFinished() {}
        })
        if (!PlayerPrefs.isBarrageOpen()) {
            view.hide()
        }
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        danmakuView = view
    }

    override fun onVideoStart(videoData: VideoData) {
        loadBarrage(videoData.videoId)
    }

    private fun loadBarrage(id: String?) {
        videoId = id
        lastPosition = 0L
        danmakuView?.release()
        if (id == null) {
            return
        }
        scope.launch {
            val result = try {
                withContext(Dispatchers.IO) { BarrageApi.getService().getBarrageList(id) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // A list that comes back after the video changed is dropped.
            if (result?.status == 200 && id == videoId) {
                val parser = DanmakuXmlParser()
                parser.load(AndroidFileSource(ByteArrayInputStream((result.data ?: "").toByteArray())))
                danmakuView?.prepare(parser, danmakuContext)
            }
        }
    }

    override fun onStateChanged(state: PlayerState) {
        val view = danmakuView ?: return
        when (state) {
            PlayerState.PLAY, PlayerState.RESUME -> {
                playing = true
                if (view.isPrepared()) {
                    view.start(currentPosition())
                }
            }
            else -> {
                playing = false
                // Read while the view still holds the player: it may let the player go next.
                currentPosition()
                view.pause()
            }
        }
    }

    override fun onSeekTo(position: Long, fromUser: Boolean) {
        danmakuView?.seekTo(position)
    }

    /**
     * Shows or hides the barrage over the video; the mode is the watch mode the barrage input is
     * bound in.
     */
    fun setBarrageEnabled(enabled: Boolean, mode: PlayerViewMode) {
        if (enabled) {
            danmakuView?.show()
        } else {
            danmakuView?.hide()
        }
    }

    /**
     * Posts text as a barrage at the current position of the video; callback gets whether the
     * server took it.
     */
    fun sendComment(text: String, callback: (Boolean) -> Unit) {
        val id = videoId
        if (id == null) {
            callback(false)
            return
        }
        val position = currentPosition()
        scope.launch {
            val result = try {
                withContext(Dispatchers.IO) {
                    BarrageApi.getService().postBarrage(id, COLOR, POOL,
                        String.format(Locale.US, "%.3f", position / 1000f), FONT_SIZE, text, TYPE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val success = result?.status == 200
            if (success && id == videoId) {
                showOwnBarrage(text, position)
            }
            callback(success)
        }
    }

    private fun showOwnBarrage(text: String, position: Long) {
        val danmaku = danmakuContext.mDanmakuFactory.createDanmaku(TYPE.toInt(), danmakuContext) ?: return
        DanmakuUtils.fillText(danmaku, text)
        danmaku.setTime(position)
        danmaku.textSize = ScreenUtils.sp2px(TEXT_SIZE_SP).toFloat()
        danmaku.textColor = (0xFF000000L or COLOR.toLong()).toInt()
        danmaku.textShadowColor = 0xFF000000.toInt()
        // A border colour marks the user's own barrage; BarrageBackgroundDrawer outlines it.
        danmaku.borderColor = danmaku.textColor
        danmakuView?.addDanmaku(danmaku)
    }

    private fun currentPosition(): Long {
        val position = player?.getCurrentPosition() ?: C.TIME_UNSET
        if (position != C.TIME_UNSET) {
            lastPosition = position
        }
        return lastPosition
    }

    override fun onDestroy() {
        scope.cancel()
        danmakuView?.release()
    }
}

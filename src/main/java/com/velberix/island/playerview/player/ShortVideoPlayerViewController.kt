package com.velberix.island.playerview.player

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.lifecycle.Lifecycle
import com.galbelix.player.PlayerListener
import com.galbelix.player.VideoData
import com.velberix.island.playerview.PlayerPrefs
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.barrage.BarrageInputLayout
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.functions.Action

/**
 * The video detail page's player: it makes the page's ShortVideoPlayerView, plays the page's video
 * on it (with BasePlayerViewController's lifecycle handling) and keeps the view's controllers
 * (gestures, speed label, barrage) and the page's barrage input in step with the watch mode and
 * the orientation. A page entered through a shared-element transition keeps the controls off until
 * the transition ends.
 */
class ShortVideoPlayerViewController(
    context: Context,
    lifecycle: Lifecycle,
    private var watchMode: PlayerViewMode,
    private val sharedElement: Boolean
) : BasePlayerViewController(context, lifecycle) {

    private var shortVideoPlayerView: ShortVideoPlayerView? = null
    private var video: VideoData? = null
    private var barrageInputLayout: BarrageInputLayout? = null
    private var loginChecker: ((Action) -> Unit)? = null

    fun addPlayerListener(listener: PlayerListener) {
        addListener(listener)
    }

    /**
     * Sending a barrage first goes through this check (the login); it runs the action once the
     * check passes.
     */
    fun setLoginChecker(checker: (Action) -> Unit) {
        loginChecker = checker
        barrageInputLayout?.setSendPrecondition(checker)
    }

    fun setBarrageInputLayout(layout: BarrageInputLayout?) {
        barrageInputLayout = layout
        loginChecker?.let { layout?.setSendPrecondition(it) }
    }

    /**
     * Makes the player view for video; start() plays it.
     */
    fun createPlayerView(video: VideoData): ShortVideoPlayerView {
        val view = ShortVideoPlayerView(context)
        shortVideoPlayerView = view
        this.video = video
        barrageInputLayout?.bindPlayer(view.getBarrageController(), watchMode)
        view.getSpeedController()?.applyLayoutMode(watchMode)
        if (sharedElement) {
            setControllerEnabled(false)
        }
        return view
    }

    fun start() {
        val view = shortVideoPlayerView ?: return
        play(video ?: return, view)
        view.play()
    }

    fun changeVideo(video: VideoData) {
        this.video = video
        start()
    }

    fun replay() {
        shortVideoPlayerView?.seekTo(0)
        shortVideoPlayerView?.play()
    }

    /**
     * Called as the page starts switching to mode: the controllers take the new layout.
     */
    fun changeWatchMode(mode: PlayerViewMode) {
        watchMode = mode
        shortVideoPlayerView?.getSpeedController()?.applyLayoutMode(mode)
        barrageInputLayout?.bindPlayer(shortVideoPlayerView?.getBarrageController(), mode)
    }

    /**
     * Called once the page's switch to mode has finished: the barrage input shows its saved
     * state in the new layout.
     */
    fun onWatchModeChanged(mode: PlayerViewMode) {
        barrageInputLayout?.showBarrage(PlayerPrefs.isBarrageOpen(), true)
    }

    /**
     * Turns the player's controls and gestures on or off (off while the page animates).
     */
    fun setControllerEnabled(enabled: Boolean) {
        shortVideoPlayerView?.setUseController(enabled)
        if (enabled) {
            shortVideoPlayerView?.getGestureController()?.onEnable()
        } else {
            shortVideoPlayerView?.getGestureController()?.onDisable()
        }
    }

    fun onEnterTransitionEnd() {
        if (sharedElement) {
            setControllerEnabled(true)
        }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        shortVideoPlayerView?.setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        barrageInputLayout?.showBarrage(PlayerPrefs.isBarrageOpen(), false)
    }

    /**
     * In landscape (full screen) back turns the page to portrait and is consumed.
     */
    fun onBackPressed(): Boolean {
        if (ScreenUtils.isLandscape()) {
            ScreenUtils.setOrientation(context as? Activity, 1)
            return true
        }
        return false
    }

    fun release() {
        destroy()
    }
}

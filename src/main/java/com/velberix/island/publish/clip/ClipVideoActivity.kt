/*
 * Shows a looping preview of a local video given by path, with trim-in and trim-out values, and
 * lets the user go back or go on to publishing. The companion start method puts the path and trim
 * values into the intent. applyTheme reads them back into fields and creates the preview
 * controller. initExtra builds the top bar buttons and starts playback. Both the back action and
 * the Next button call reportClipExit before leaving, and onFinishing destroys the preview
 * controller.
 */
package com.velberix.island.publish.clip

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.velberix.island.playerview.player.PreviewPlayerView
import com.velberix.island.playerview.player.PreviewPlayerViewController
import com.velberix.island.publish.R
import com.velberix.island.publish.PublishActivity
import com.velberix.island.publish.PublishTracker
import com.velberix.island.publish.video.VideoUtil
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.player.PlayerConfig
import com.galbelix.player.VideoData
import com.qmuiteam.qmui.widget.QMUITopBar
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import java.io.File

class ClipVideoActivity : BaseActivity2() {

    private var originalPath: String? = null

    private var trimIn: Long = 0L

    private var trimOut: Long = 0L

    private var previewController: PreviewPlayerViewController? = null
    private var nextButton: Button? = null

    override fun applyTheme() {
        super.applyTheme()
        StatusBarUtils.setLightMode(this, true)
        // The controller is given the activity lifecycle, and it and the extras below are read
        // later by initExtra and the click handlers, so they must be set before those run.
        previewController = PreviewPlayerViewController(this, lifecycle)
        // These keys must match the ones written in start; a missing long extra falls back to 0.
        originalPath = intent.getStringExtra("original_path")
        trimIn = intent.getLongExtra("trim_in", 0)
        trimOut = intent.getLongExtra("trim_out", 0)
    }

    override fun initView() {
        setContentView(R.layout.activity_clip_video)
    }

    override fun initExtra() {
        super.initExtra()
        val playerView =
            findCachedView(R.id.preview_player_view) as PreviewPlayerView?
        playerView?.getRealPlayerView()?.setBackgroundColor(Color.WHITE)
        val topBar = findCachedView(R.id.top_bar) as QMUITopBar?
        topBar?.addLeftBackImageButton()
            ?.setOnClickListener {
                onBackPressed()
            }
        // The top bar is looked up again here; the safe cast below leaves the button's layout
        // unchanged if its params are not RelativeLayout params.
        nextButton = (findCachedView(R.id.top_bar) as QMUITopBar?)
            ?.addRightTextButton(
                R.string.next,
                R.id.qmui_topbar_item_right
            )
            ?.apply {
                val params = layoutParams as? RelativeLayout.LayoutParams
                params?.marginEnd = ScreenUtils.dp2px(17f)
                params?.width = ScreenUtils.dp2px(56f)
                params?.height = ViewGroup.LayoutParams.MATCH_PARENT
                params?.addRule(RelativeLayout.CENTER_VERTICAL)
            }
        nextButton?.setOnClickListener {
            // With no path the click does nothing: no report and no navigation.
            if (!originalPath.isNullOrEmpty()) {
                reportClipExit(true)
                PublishActivity.Launcher
                    .start(this, originalPath!!, trimIn, trimOut)
            }
        }
        previewController?.run {
            val videoData = VideoData()
            videoData.playUrl = originalPath
            // Index 0 is taken as width and index 1 as height; when getVideoSize returns null both
            // fall back to 0.
            videoData.width = VideoUtil.getVideoSize(originalPath)?.get(0) ?: 0
            videoData.height = VideoUtil.getVideoSize(originalPath)?.get(1) ?: 0
            val playerConfig = PlayerConfig()
            // Playback loops, is treated as a local file and cannot switch to landscape.
            playerConfig.isRepeat = true
            playerConfig.adjustVideoRatio = 1.0f
            playerConfig.isLandscapeModeEnabled = false
            playerConfig.isLocalFile = true
            videoData.config = playerConfig
            val playerView = findCachedView(R.id.preview_player_view) as
                    PreviewPlayerView
            playVideoDefault(videoData, playerView)
        }

    }

    /**
     * Releases the preview player when the activity finishes.
     */
    override fun onFinishing() {
        super.onFinishing()
        previewController?.destroy()
    }

    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun onBackPressed() {
        // Reported as an exit without publishing before the default back handling runs.
        reportClipExit(false)
        super.onBackPressed()
    }

    private fun reportClipExit(publishing: Boolean) {
        // A null path becomes an empty file name, and a file that does not exist skips tracking
        // altogether. The tracker gets the file length, trimOut divided by 1000 (15000 becomes 15)
        // and the publishing flag.
        File(originalPath ?: "")
            .takeIf {
                it.exists()
            }
            ?.let {
                PublishTracker.trackVideoClip(
                    it.length(),
                    trimOut / 1000,
                    publishing
                )
            }
    }

    companion object {
        /**
         * The extra keys here are the ones applyTheme reads back.
         */
        fun start(activity: Activity, videoPath: String, trimIn: Long, trimOut: Long) {
            activity.startActivity(
                Intent(
                    activity,
                    ClipVideoActivity::class.java
                ).apply {
                    putExtra("original_path", videoPath)
                    putExtra("trim_in", trimIn)
                    putExtra("trim_out", trimOut)
                })
        }
    }

}

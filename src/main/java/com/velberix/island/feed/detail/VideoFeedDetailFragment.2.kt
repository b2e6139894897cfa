package com.velberix.island.feed.detail

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.velberix.island.feed.VideoPreloader
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.comment.ui.VideoCommentFragment
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.feed.export.PlayStatusCache
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.view.PlayResumeTipsView
import com.velberix.island.playerview.player.FeedPlayerView
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.galbelix.account.export.services.AccountService
import com.galbelix.commonres.widget.behavior.CommentBottomSheetBehavior
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.xiaomi.bn.utils.coreutils.TimeUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoFeedDetailFragment : InfoStreamFragmentBase() {
    companion object

    var mRootView: ConstraintLayout? = null

    private var mGuideFocusHelper: VideoGuideController? = null

    internal var mCurrentVideo: Video? = null
    private var mCurrentItemView: View? = null
    internal var mCurrentPlayerView: FeedPlayerView? = null

    private var mFeedPlayerViewController: FeedPlayerViewController? = null

    private var mVideoCommentFragment: VideoCommentFragment? = null
    private var mBottomSheetBehavior: CommentBottomSheetBehavior<View>? = null
    internal var mCurrentPosition = 0
        set(value) {
            // Negative positions are clamped, so -1 is stored as 0.
            field =
                    if (value < 0) {
                        0
                    } else {
                        value
                    }
        }

    internal val accountService: AccountService =
        FrameManager.getInterface(AccountService::class.java)

    private var dataList: ArrayList<Video>? = null

    private var playTrackController: PlayProgressTracker? = null

    private var trackedPlayVideoList: ArrayList<String>? = null

    private fun showResumePlayTips() {
        // Skips when the fragment has no context, because requireContext() below would throw, and
        // when the screen was opened for auto-play.
        if (context == null || arguments?.getBoolean("isAutoPlay", false) == true) {
            return
        }
        // Offer to restart only when more than 30 seconds have already been watched
        if ((mCurrentVideo?.endpoint ?: 0L) > 30000) {
            // endpoint is in milliseconds; 95000 becomes 95 seconds before clock formatting.
            val tips =
                    "上次观看到${TimeUtils.formatClock((mCurrentVideo?.endpoint ?: 0L) / 1000)}"
            val playTipsView =
                    PlayResumeTipsView(requireContext(), object : PlayResumeTipsView.PlayClickCallback {
                        override fun onPlayClick() {
                            // Clears the saved resume point before seeking, so restarting from 0
                            // does not resume at the old position.
                            mCurrentVideo?.endpoint = 0
                            mCurrentPlayerView?.seekTo(0)
                        }
                    })
            val itemView = findItemView(mCurrentPosition) as? ViewGroup ?: return
            // Registered before showing, so the tips are hidden whenever the item view leaves the
            // window.
            itemView.addOnAttachStateChangeListener(TipsDetachListener(playTipsView, itemView))
            playTipsView.show(itemView, tips)
        }
    }

    private fun isLastPosition(): Boolean {
        // The last index is size - 1. An empty list gives -1, so any position counts as last.
        return mCurrentPosition >= commonRecyclerLayout.adapter.viewObjects.size - 1
    }

    private fun schedulePreCacheVideo(delay: Long) {
        lifecycleScope.launch {
            // The position is read after the delay, so preloading starts after whichever item is
            // current when the delay ends, not when it was scheduled. The job is cancelled if the
            // lifecycle is destroyed first.
            delay(delay)
            VideoPreloader.preloadVideos(dataList, mCurrentPosition + 1)
        }
    }

    private fun savePlayStatus(videoId: String?, playProgress: Long) {
        // Null or empty ids write nothing.
        if (videoId.isNullOrEmpty()) {
            return
        }
        PlayStatusCache.savePlayStatus(videoId, playProgress)
        // Skipped when no feed service is available; the local cache is still updated.
        FeedServiceHolder.getFeedService()?.saveVideoPlayStatus(videoId, playProgress)
    }


    private class TipsDetachListener(
        private val playTipsView: PlayResumeTipsView,
        private val itemView: ViewGroup,
    ) : View.OnAttachStateChangeListener {
        /**
         * Reattaching does not show the tips again.
         */
        override fun onViewAttachedToWindow(v: View) {
        }

        override fun onViewDetachedFromWindow(v: View) {
            playTipsView.hide(itemView)
        }
    }
}

package com.velberix.island.feed.detail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.velberix.island.feed.FeedResources
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.export.SourcePageProvider
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.model.toVideoLoadingStatModel
import com.velberix.island.feed.playback.PlaybackReporter
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.player.FeedPlayerView
import com.velberix.island.playerview.player.FeedPlayerViewController
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.player.PlayerControl
import com.galbelix.player.PlayerFactory
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import kotlinx.coroutines.launch

open class VideoFeedDetailFragment : InfoStreamFragmentBase() {

    private var mCurrentVideo: Video? = null
    internal var mCurrentPosition: Int = 0

    private var mFeedPlayerViewController: FeedPlayerViewController? = null
    private var mCurrentItemView: View? = null
    private var mCurrentPlayerView: FeedPlayerView? = null

    private var playTrackController: PlayProgressTracker? = null

    private val mVideoLoadingStat = PlaybackReporter(this)

    private var mIsFromMessagePage = false

    private var mSourcePage = ""

    private val mGuideFocusHelper = VideoGuideController()

    private fun changeVideoCoverVisibility(visible: Boolean) {
        commonRecyclerLayout ?: return
        if (mCurrentPosition < 0) return

        val itemView = findItemView(mCurrentPosition) as? ViewGroup ?: return
        val coverView = itemView.findViewById<View>(FeedResources.ActionIds.video_cover)
        coverView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun startPlay(position: Int) {
        val layout = commonRecyclerLayout ?: return
        if (position < 0) return
        // Stored before the item view lookup, so the position still updates when that item is not
        // laid out yet; changeVideoCoverVisibility reads it.
        mCurrentPosition = position
        val itemView = findItemView(position) as? ViewGroup ?: return
        mCurrentItemView = itemView

        val list = layout.commonRecyclerView.list
        // Guards against an item view that is still present after the list has shrunk.
        if (position >= list.size) return
        val viewObj = list[position]
        mCurrentVideo = viewObj.data as? Video

        //清空起播位置
        if ((arguments?.getLong("playPosition") ?: 0L) > 0) {
            // Zeroed after the first start so a start offset passed in the arguments is not
            // applied again when a later item starts playing.
            arguments?.putLong("playPosition", 0L)
        }
        val playerControl = itemView.getChildAt(0) as? PlayerControl ?: return
        mCurrentPlayerView = playerControl.playerView as? FeedPlayerView
        val video = mCurrentVideo ?: return
        val playerInfo = PlayerInfoMapper.buildPlayerInfo(video).apply {
            // Marks the last item in the list so the player config knows nothing follows it.
            config.setLast(isLastPosition())
            config.setLooping(3)
        }
        mVideoLoadingStat.trackVideo(
            playerInfo.toVideoLoadingStatModel().apply {
                setPage(getTagName() ?: "")
                setSource(mCurrentVideo?.source ?: "")
            })
        // feed播放控制
        mFeedPlayerViewController?.play(playerInfo, playerControl)
        playTrackController?.bindPlayer(playerControl)
        playTrackController?.bindVideo(
            mCurrentVideo,
            PlayerViewMode.IMMERSIVE,
            ScreenUtils.getScreenWidth()
        )
        // The `!!` cannot throw here, because the method already returned when mCurrentVideo was
        // null.
        VideoListStore.putVideo("视频播放页", mCurrentVideo!!)

        //预加载下一个视频
        if (PlayerFactory.isEnabled()) {
            // No bounds check is needed here; preInitNextVideo skips the call when the current
            // item is the last one.
            preInitNextVideo(position + 1)
        }

        //设置videoCover的来源页
        val videoCoverView = (itemView.findViewById<View>(FeedResources.ActionIds.video_cover) as VideoCoverView)
            .apply {
                sourcePage = mSourcePage
            }
        mGuideFocusHelper.bindGuide(
            if (mCurrentVideo?.authorInfo?.isFollowedBy == false) {
                videoCoverView.focusView
            } else {
                null
            },
            mCurrentVideo?.authorInfo
        )
    }

    private fun preInitNextVideo(position: Int) {
        lifecycleScope.launch {
            // The list is read when the coroutine runs, so the bounds check uses the list as it is
            // then, not as it was at launch.
            val list = commonRecyclerLayout.commonRecyclerView.list
            if (position >= list.size) {
                return@launch
            }
            val item = list[position].data as? Video ?: return@launch
            mFeedPlayerViewController?.bindVideo(PlayerInfoMapper.buildPlayerInfo(item))
        }
    }

    private fun findItemView(position: Int): View? {
        val layout = commonRecyclerLayout
        val viewLayoutManager = layout.layoutManager
        return viewLayoutManager.findViewByPosition(position)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentPosition", mCurrentPosition)
        outState.putParcelable("currentVideo", mCurrentVideo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCurrentVideo = requireArguments().getParcelable("myVideoCurrent")
        mSourcePage = requireArguments().getString("source_page") ?: ""
        mIsFromMessagePage = requireArguments().getBoolean("is_from_message_page", false)

        mFeedPlayerViewController = FeedPlayerViewController(requireContext(), lifecycle)
        playTrackController = PlayProgressTracker(null, activity as? SourcePageProvider)
        mFeedPlayerViewController?.addListener(playTrackController!!)
        mFeedPlayerViewController?.addListener(mGuideFocusHelper)
    }

    companion object
}

/*
 * Preloads the feed videos that are on screen once the player is playing and the list has stopped
 * scrolling. Player callbacks in onStateChanged and a scroll listener registered in init each
 * record their latest state. A delayed task is posted only when the pair is PLAY plus
 * SCROLL_STATE_IDLE. That task launches a coroutine in the lifecycle scope, which reads the
 * visible range and hands its videos, minus the one given to setCurrentVideo, to VideoPreloader.
 */
package com.velberix.island.feed

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerView
import com.galbelix.player.PlayerListenerAdapter
import com.galbelix.player.overlay.PlayerState
import kotlinx.coroutines.launch

class FeedPreCacheHelper(
    private val lifecycleCoroutineScope: LifecycleCoroutineScope,
    private val recyclerView: CommonRecyclerView
) :
    PlayerListenerAdapter() {
    /**
     * Stays null until the first player callback, so scroll-idle events alone never schedule a
     * preload before playback starts.
     */
    private var playState: PlayerState? = null
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    private var currentVideo: Video? = null
    fun setCurrentVideo(video: Video?) {
        currentVideo = video
    }

    // Hands the videos in the visible range, except the current one, to the preloader
    private fun collectVisibleVideos() {
        val adapter =
            recyclerView.getCommonAdapter() ?: return
        if (adapter.viewObjects.isEmpty()) {
            return
        }

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val firstVisibleItemPosition =
            (if (viewClipRateFirst()) layoutManager?.findFirstVisibleItemPosition() else layoutManager?.findFirstCompletelyVisibleItemPosition()) ?: 0
        val lastVisibleItemPosition =
            (if (viewClipRateLast()) layoutManager?.findLastVisibleItemPosition() else layoutManager?.findLastCompletelyVisibleItemPosition()) ?: 0
        if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0) {
            return
        }
        val videos = ArrayList<Video>()
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            // Skips positions past the adapter's current size, which protects against the list
            // shrinking between layout and this read.
            if (i < recyclerView.getCommonAdapter()!!.viewObjects.size) {
                val viewObject = recyclerView.getCommonAdapter()!!.getViewObject(i)
                val video = viewObject.data as? Video
                // Non-video items and the video already playing (compared with equals) are not
                // preloaded.
                if (video == null || video == currentVideo) {
                    continue
                }
                video.positionNumber = i
                videos.add(video)
            }
        }
        VideoPreloader.preloadVideos(videos, 0)
    }

    /**
     * 第一个视频露出比例大于33%
     */
    private fun viewClipRateFirst(): Boolean {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val firstVisibleChildView =
            recyclerView.layoutManager?.findViewByPosition(firstVisibleItemPosition) ?: return false
        val itemHeight = firstVisibleChildView.height.toFloat()
        val top = Math.abs(firstVisibleChildView.y)
        val rate = (itemHeight - top) / itemHeight
        return rate >= 0.3333f
    }

    /**
     * 最后一个视频露出比例大于33%
     */
    private fun viewClipRateLast(): Boolean {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
        val firstVisibleChildView =
            recyclerView.layoutManager?.findViewByPosition(lastVisibleItemPosition) ?: return false
        val itemHeight = firstVisibleChildView.height.toFloat()
        // The visible part of the last item is the list height minus its top. For example, with
        // list height 1600, y 1400 and item height 900, the rate is 200/900 ≈ 0.22, so it falls
        // back to the last fully visible item.
        val rate = (recyclerView.height - Math.abs(firstVisibleChildView.y)) / itemHeight
        return rate >= 0.3333f
    }

    override fun onStateChanged(state: PlayerState) {
        playState = state
        if (state == PlayerState.PLAY && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // A state other than PLAY leaves any already posted task in place.
            schedulePreCache()
        }
    }

    /**
     * One Runnable instance, so removeCallbacks in cancelPreCache matches what schedulePreCache
     * posted.
     */
    private val preCacheTask by lazy {
        Runnable {
            lifecycleCoroutineScope.launch {
                collectVisibleVideos()
            }
        }
    }

    fun schedulePreCache() {
        // The 300 ms delay lets quick state changes cancel the task before it runs.
        recyclerView.postDelayed(preCacheTask, 300L)
    }

    fun cancelPreCache() {
        recyclerView.removeCallbacks(preCacheTask)
        // Cancelling also stops preloading already handed to VideoPreloader, not just the pending
        // task.
        VideoPreloader.dispose()
    }

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState = newState
                if (newState == RecyclerView.SCROLL_STATE_IDLE && playState == PlayerState.PLAY) {
                    schedulePreCache()
                } else {
                    // Any scroll change that is not idle-while-playing, including idle without
                    // playback, cancels.
                    cancelPreCache()
                }
            }
        })
    }
}

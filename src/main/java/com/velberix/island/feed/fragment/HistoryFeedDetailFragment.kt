/*
 * Shows a video detail list built from locally stored viewing history instead of a remote feed.
 * The data source override reads "history_list" from FeedPreferences and emits the whole list at
 * once as page 1. Before that, each item gets any cached playback endpoint, and the item matching
 * the currently open video takes that video's like, count, collect and author state. A presenter
 * listener then scrolls to mCurrentPosition once, after the first load completes.
 */
package com.velberix.island.feed.fragment

import android.os.Bundle
import android.view.View
import androidx.core.util.Pair
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.database.VideoItemCache
import com.velberix.island.feed.detail.VideoFeedDetailFragment
import com.velberix.island.feed.stream.FeedDataSource
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import io.reactivex.Observable

class HistoryFeedDetailFragment : VideoFeedDetailFragment() {

    companion object {
        const val TAG_FRAGMENT = "history_video_detail_list"
    }

    override fun getTagName(): String {
        return TAG_FRAGMENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
            // Makes sure the scroll happens only after the first load, not after later reloads.
            private var firstPageLoaded = false

            override fun onPageTransformed(page: androidx.core.util.Pair<Int, FeedPage<Any>>?, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType?) {
            }

            override fun onError(state: Int) {
            }

            override fun onLoadComplete() {
                if (firstPageLoaded) return
                firstPageLoaded = true
                arguments?.let {
                    // Runs only when arguments exist; position 0 is skipped because the list
                    // already starts there.
                    if (mCurrentPosition > 0) {
                        commonRecyclerLayout
                                ?.layoutManager
                                ?.scrollToPosition(mCurrentPosition)
                    }
                }
            }
        })
    }

    override fun createFeedDataSource(): FeedDataSource =
            object : FeedDataSource(requireContext()) {
                override fun createObservable(): Observable<Pair<Int, FeedPage<Any>>> {
                    // The apply block below always sets HISTORY, so the branch that calls super is
                    // reached only if sourceType is changed later.
                    return if (sourceType == FeedDataSource.FeedSourceType.HISTORY) {
                        val list = FeedPreferences.getVideos("history_list")
                        list?.forEach {
                            // A cached endpoint replaces the item's value only when it is greater
                            // than 0; a value of 0 leaves the stored endpoint unchanged. A null
                            // videoId throws here.
                            VideoItemCache.getEndpointById(it.videoId!!).let { endPoint ->
                                if (endPoint > 0) {
                                    it.endpoint = endPoint
                                }
                            }

                            // Copies live state from the open video so the history entry matches
                            // what the user last saw.
                            if (mCurrentVideo == it) {
                                it.isLike = mCurrentVideo!!.isLike
                                it.supportCount = mCurrentVideo!!.supportCount
                                it.isCollect = mCurrentVideo!!.isCollect
                                it.reviewCount = mCurrentVideo!!.reviewCount
                                it.authorInfo = mCurrentVideo!!.authorInfo
                            }
                        }
                        // The whole history is emitted as one page numbered 1, with no further
                        // pages.
                        Observable.just(Pair(1, FeedPage<Any>(list)))
                    } else {
                        super.createObservable()
                    }
                }
            }.apply {
                // Set after construction; createObservable reads it when loading begins.
                sourceType = FeedDataSource.FeedSourceType.HISTORY
                // Null when the "myVideoAfter" argument is absent.
                myVideoAfter = arguments?.getString("myVideoAfter")
            }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

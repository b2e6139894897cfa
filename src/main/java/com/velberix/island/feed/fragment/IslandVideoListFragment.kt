/*
 * Shows a video feed for one island by reusing VideoFeedDetailFragment and swapping its page
 * loader for a FeedDataSource that, in ISLAND mode, emits the island's cached videos from
 * VideoListStore as a single page. onCreate reads the IslandInfo argument, which
 * createIslandDataSource hands to the source, and onDataLoaded adds each delivered batch size to
 * that source's count. After each completed load the list scrolls to mCurrentPosition, and follow
 * events from LiveEventBus update followedBy on matching authors in the adapter. Most methods
 * first ask PatchProxy whether to take over the call, and when it does they return its result
 * without running their own body.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.util.Pair
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.cache.VideoListStore
import com.velberix.island.feed.detail.VideoFeedDetailFragment
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.stream.FeedDataSource
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.a.FeedPage
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import io.reactivex.Observable

class IslandVideoListFragment : VideoFeedDetailFragment() {
    /**
     * Set by createIslandDataSource and read by onDataLoaded to keep a running item count.
     */
    private var mDataSource: FeedDataSource? = null
    /**
     * Read from the arguments, handed to the data source and compared in openIslandDetailPage.
     */
    private var mIslandInfo : IslandInfo? = null
    override fun createFeedDataSource(): PageLoader {
        return createIslandDataSource()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When PatchProxy reports the call as supported, the method returns without running
        // super.onCreate or parseArguments. The same early-return guard, keyed by a distinct
        // integer and the parameter types, opens most methods here.
        if (PatchProxy.proxy(
                arrayOf(
                    savedInstanceState
                ),
                this,
                changeQuickRedirect,
                false,
                1522,
                arrayOf(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so mIslandInfo is set only from here on.
        // createIslandDataSource copies whatever mIslandInfo holds at the moment it runs.
        parseArguments()
    }

    private fun parseArguments() {
        if (PatchProxy.proxy(
                arrayOf<Any>(),
                this,
                changeQuickRedirect,
                false,
                1523,
                arrayOf<Class<*>>(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // requireArguments throws IllegalStateException when the fragment has no arguments, while
        // a missing "island_info" key just yields null.
        mIslandInfo = requireArguments().getParcelable("island_info")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        if (PatchProxy.proxy(
                arrayOf(
                    view,
                    savedInstanceState
                ),
                this,
                changeQuickRedirect,
                false,
                1524,
                arrayOf(
                    View::class.java,
                    Bundle::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onViewCreated(view, savedInstanceState)
        // Only onLoadComplete does any work; the page and error callbacks are left empty.
        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
            override fun onPageTransformed(page: androidx.core.util.Pair<Int, com.galbelix.feedlist.info_stream_architecutre.a.FeedPage<Any>>?, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType?) {
            }

            override fun onError(state: Int) {
            }

            override fun onLoadComplete() {
                if (PatchProxy.proxy(
                        arrayOf<Any>(),
                        this,
                        changeQuickRedirect,
                        false,
                        1533,
                        arrayOf<Class<*>>(),
                        Void.TYPE
                    ).isSupported
                ) {
                    return
                }
                // Returns the list to mCurrentPosition after every completed load. The checks skip
                // the scroll when the arguments, the layout or its layout manager are missing.
                if (arguments != null && commonRecyclerLayout != null && commonRecyclerLayout!!.layoutManager != null) {
                    commonRecyclerLayout!!.layoutManager!!.scrollToPosition(
                        mCurrentPosition
                    )
                }
            }
        })
        // The fragment is the lifecycle owner, so the subscription follows its lifecycle and stops
        // delivering once it is destroyed.
        LiveEventBus.get(
            "follow_userInfo",
            UserInfo::class.java
        ).observe(
            this,
            object : Observer<UserInfo> {
                override fun onChanged(o: UserInfo) {
                    onUserInfoChanged(o)
                }

                private fun onUserInfoChanged(info: UserInfo) {
                    if (PatchProxy.proxy(
                            arrayOf<Any>(info),
                            this,
                            changeQuickRedirect,
                            false,
                            1534,
                            arrayOf<Class<*>>(UserInfo::class.java),
                            Void.TYPE
                        ).isSupported
                    ) {
                        return
                    }
                    // Follow events are ignored until a current video exists.
                    if (mCurrentVideo != null) {
                        updateListFollowStatus(info)
                    }
                }
            })
    }

    /**
     * Copies the new follow status onto every listed video written by the same author, then
     * refreshes the adapter rows from the first match onward.
     */
    private fun updateListFollowStatus(newInfo: UserInfo) {
        if (PatchProxy.proxy(
                arrayOf<Any>(newInfo),
                this,
                changeQuickRedirect,
                false,
                1525,
                arrayOf<Class<*>>(UserInfo::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if (commonRecyclerLayout == null) {
            return
        }
        // start keeps the index of the first match and stays -1 when nothing matches, in which
        // case no notification is sent.
        var start = -1
        var i = 0
        for (obj in commonRecyclerLayout!!.adapter.viewObjects) {
            val video = obj.data as Video
            // == calls UserInfo.equals, so what counts as the same author depends on that class.
            if (video.authorInfo == newInfo) {
                if (start < 0) {
                    start = i
                }
                video.authorInfo?.followedBy = newInfo.followedBy
            }
            i++
        }
        if (start >= 0) {
            // The refresh covers everything from the first match to the end of the list, not only
            // the matching rows. With 10 items and matches at 3 and 6, items 3 through 9 (count 7)
            // are notified.
            commonRecyclerLayout!!.adapter.notifyItemRangeChanged(
                start,
                commonRecyclerLayout!!.adapter.viewObjects.size - start
            )
        }
    }

    override fun createVideoObject(
        data: Video, context: Context,
        actionDelegateFactory: ActionResolver,
        viewObjectFactory: ViewObjectFactory
    ): ViewObject<*> {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(data, context, actionDelegateFactory, viewObjectFactory),
            this,
            changeQuickRedirect,
            false,
            1526,
            arrayOf(
                Video::class.java,
                Context::class.java,
                ActionResolver::class.java,
                ViewObjectFactory::class.java
            ),
            ViewObject::class.java
        )
        if (result.isSupported) {
            return result.result as ViewObject<*>
        }
        // Clears islandInfo on the incoming Video itself before the parent builds the view object,
        // so the cleared value stays on that Video after this call.
        data.islandInfo = null
        return super.createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
    }

    /**
     * Builds an anonymous FeedDataSource and stores it in mDataSource so that onDataLoaded can
     * update its count, then returns it. Each call replaces the previously stored source.
     */
    fun createIslandDataSource(): FeedDataSource {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            1527,
            arrayOf<Class<*>>(),
            FeedDataSource::class.java
        )
        if (result.isSupported) {
            return result.result as FeedDataSource
        }
        mDataSource = object : FeedDataSource(requireContext()) {
            override fun createObservable(): Observable<Pair<Int, FeedPage<Any>>> {
                val pageResult: PatchProxyResult = PatchProxy.proxy(
                    arrayOf<Any>(),
                    this,
                    changeQuickRedirect,
                    false,
                    1532,
                    arrayOf<Class<*>>(),
                    Observable::class.java
                )
                if (pageResult.isSupported) {
                    return pageResult.result as Observable<Pair<Int, FeedPage<Any>>>
                }
                // Island lists are served from the cached videos instead of the network
                return if (sourceType == FeedDataSource.FeedSourceType.ISLAND) {
                    // Emits one value and completes: a Pair of 1 and a FeedPage over the videos
                    // stored under the island's tagId. A null islandInfo or tagId falls back to an
                    // empty-string key.
                    Observable.just(
                        Pair(
                            1,
                            FeedPage<Any>(
                                VideoListStore.getIslandVideos(
                                    islandInfo?.tagId ?: ""
                                )
                            )
                        )
                    )
                }
                else{
                    // Any other source type uses the parent's loading.
                    super.createObservable()
                }
            }
        }
        // Assigned after construction and read lazily in createObservable. It is null when the
        // arguments held no "island_info".
        mDataSource?.islandInfo = mIslandInfo
        // The source type is set after construction. createObservable reads it on every call, so the
        // cached branch applies once this line has run.
        mDataSource!!.sourceType = FeedDataSource.FeedSourceType.ISLAND
        return mDataSource!!
    }

    override fun onDataLoaded(
        data: List<Any>?,
        initPage: Boolean,
        loadType: InfoStreamContract.LoadType
    ) {
        if (PatchProxy.proxy(
                arrayOf(
                    data,
                    (if (initPage) 1 else 0).toByte(),
                    loadType
                ),
                this,
                changeQuickRedirect,
                false,
                1528,
                arrayOf(
                    MutableList::class.java,
                    Boolean::class.javaPrimitiveType,
                    InfoStreamContract.LoadType::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onDataLoaded(data, initPage, loadType)
        // Skipped until createIslandDataSource has run. It runs after super.onDataLoaded has
        // handled the batch.
        if (mDataSource != null) {
            // Adds the size of each delivered batch: a count of 20 plus a batch of 10 gives 30,
            // and a null list adds 0.
            mDataSource!!.count = mDataSource!!.count + (data?.size ?: 0)
        }
    }

    override fun openIslandDetailPage(context: Context, video: Video) {
        if (PatchProxy.proxy(
                arrayOf(
                    context,
                    video
                ), this, changeQuickRedirect, false, 1529, arrayOf(
                    Context::class.java,
                    Video::class.java
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // == uses equals and also matches when both values are null. A video from this same island
        // closes the host activity instead of opening another detail page, and activity?.finish()
        // does nothing once the fragment is detached.
        if (mIslandInfo == video.islandInfo) {
            activity?.finish()
        } else {
            super.openIslandDetailPage(context, video)
        }
    }


    companion object {
        /**
         * Returned by getTagName as this fragment's tag name.
         */
        const val TAG_FRAGMENT = "island_video_list"

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun getTagName(): String? {
        return TAG_FRAGMENT
    }

    /**
     * Only delegates to the parent and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

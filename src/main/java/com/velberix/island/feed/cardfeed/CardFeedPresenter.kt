/*
 * Loads a video card feed from a repository on an IO thread and delivers the results to a
 * CardFeedView on the main thread. It then requests extra island feeds for the level-2 islands
 * found in the loaded videos. A loading flag drops overlapping feed loads unless they are forced,
 * and every request ends early once loadSignal emits. Callers register item types and listeners
 * before createViewObjects turns videos into card view objects, and call release to stop pending
 * work.
 */
package com.velberix.island.feed.cardfeed

import android.content.Context
import androidx.core.util.Pair
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.IslandInfo
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

open class CardFeedPresenter(private val dataSource: CardFeedRepository, recFeedView: CardFeedView) {

    private val feedView: CardFeedView
    /**
     * True from the start of a feed load until its result or final error is handled; while true it
     * blocks new loads unless forceLoad is set.
     */
    private var loading: Boolean
    /**
     * Tag id of the island feed most recently requested and still pending, so the same island is
     * not requested twice in a row.
     */
    private var lastIslandId: String?
    private var viewObjectTypes: ObjectActionRouter
    private var viewObjectFactory: ItemConverterRegistry
    private var loadSignal : PublishSubject<String>

    init {
        feedView = recFeedView
        loading = false
        lastIslandId = null
        viewObjectTypes = ObjectActionRouter()
        viewObjectFactory = ItemConverterRegistry()
        loadSignal = PublishSubject.create<String>()
    }

    // Emits and completes the signal so that every pending request ends through takeUntil.
    fun resetLoadSignal() {
        loadSignal.onNext("")
        loadSignal.onComplete()
    }

    fun loadData(
        isLocal: Boolean,
        loadType: LoadType = LoadType.TYPE_REMOTE,
        forceLoad: Boolean = false
    ) {
        // Drop this call while a load is running, except for forced retries started from inside
        // the callbacks.
        if (loading&& !forceLoad) return
        loading = true
        dataSource.loadFeed(isLocal, loadType)
            .subscribeOn(Schedulers.io())
            .takeUntil(loadSignal)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { t ->
                val size = t?.items?.size ?: 0
                // An empty local cache falls back to a forced remote load, e.g. TYPE_LOCAL with
                // zero items becomes TYPE_REMOTE; loading stays true until that load finishes.
                if (size == 0 && loadType == LoadType.TYPE_LOCAL){
                    loadData(isLocal, LoadType.TYPE_REMOTE, true)
                    return@Consumer
                }
                val videoList = t.items.filterIsInstance<Video>()
                // Local results are shown even when empty, while an empty remote result counts as
                // a failure.
                if (isLocal || !videoList.isEmpty()) {
                    feedView.onLoadData(isLocal, videoList, loadType)
                    val islandAuths = ArrayList<IslandInfo>()
                    videoList.forEach { video ->
                        val islandInfo = video.islandInfo
                        // Only level-2 islands are collected, each at most once by equality.
                        if (islandInfo != null && islandInfo.level == 2
                            && !islandAuths.contains(islandInfo)
                        ) {
                            islandAuths.add(islandInfo)
                        }
                    }
                    loadIslandVideos(false, islandAuths)
                } else {
                    feedView.onLoadFailed(isLocal)
                }
                loading = false
            }, Consumer { t ->
                t.printStackTrace()
                feedView.onLoadFailed(isLocal)
                // A failed TYPE_BOTH load retries from local data and keeps loading set until that
                // retry ends.
                if (loadType == LoadType.TYPE_BOTH){
                    loadData(isLocal, LoadType.TYPE_LOCAL, true)
                }else{
                    loading = false
                }
            })
    }

    fun loadIslandVideos(isLocal: Boolean, islandList: ArrayList<IslandInfo>) {
        islandList.forEach {
            // Skip islands whose data the view already holds, unless loading locally, and skip the
            // island just requested.
            if (it.level == 2 && (isLocal || !feedView.hasIslandData(it.tagId ?: "")) && lastIslandId != it.tagId) {
                lastIslandId = it.tagId
                dataSource.loadIslandFeed(it)
                    .subscribeOn(Schedulers.io())
                    .takeUntil(loadSignal)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { t: Pair<String?, List<Video>> ->
                        feedView.onLoadIslandVideo(isLocal, t.first!!, t.second!!)
                        // Clearing on both success and error lets the same island be requested
                        // again.
                        lastIslandId = null
                    }, Consumer { t ->
                        t.printStackTrace()
                        lastIslandId = null
                    })
            }
        }
    }

    fun createViewObjects(context: Context, list: List<Video>): List<CardItemVideoViewObject> {
        val result = ArrayList<CardItemVideoViewObject>()
        for (video in list) {
            val viewObject = viewObjectFactory.createViewObject(video, context, viewObjectTypes)
            // Videos the factory does not convert (null) are left out of the result.
            if (viewObject != null) {
                result.add(viewObject as CardItemVideoViewObject)
            }
        }
        return result
    }

    open fun <T> registerViewObject(c1: Class<T>, listener: ItemListener<T>){
        viewObjectFactory.register(c1, listener)
    }

    open fun <T> registerItemType(i: Int, c1: Class<T>, e1: ActionHandler<T>) {
        viewObjectTypes.register(i, c1, e1)
    }

    /** Registrations go in an override, before the first load. */
    open fun onStart() {
    }

    open fun release() {
        // Pending requests end here, so no result reaches a destroyed view.
        resetLoadSignal()
    }


}

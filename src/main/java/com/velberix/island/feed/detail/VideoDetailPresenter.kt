/*
 * Loads recommended videos related to the current video and hands them to the detail view as view
 * objects. onSourceChanged stores the id that each later load requests, so it has to run before
 * onVisibilityChanged or loadData. A load clears videoList, fetches on the io scheduler, keeps
 * only status-200 responses with a non-empty list, appends the videos and builds view objects
 * through the view's providers. The subscription is disposed with the view's lifecycle.
 * registerViewObject chooses how each Video becomes a VideoDetailRecViewObject and routes the
 * open-video click back to the hosting activity.
 */
package com.velberix.island.feed.detail

import android.content.Context
import com.velberix.island.feed.R
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.detail.vo.VideoDetailRecViewObject
import com.velberix.island.feed.export.model.Recommend
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.vo.ViewObjectListBuilder
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class VideoDetailPresenter(val context: Context, val view: FeedDetailContract.DetailView) : FeedDetailContract.DetailPresenter {
    val videoList = arrayListOf<Video>()

    // Lets only responses with status 200 through
    private object StatusOkPredicate : Predicate<ModelBase<Recommend>> {
        override fun test(t: ModelBase<Recommend>): Boolean = t.status == 200
    }


    /**
     * Runs only after the status filter, so only status-200 responses are unwrapped.
     */
    private object ModelBaseDataExtractor : Function<ModelBase<Recommend>, Recommend> {
        override fun apply(t: ModelBase<Recommend>): Recommend = t.data
    }

    /**
     * A response with no videos is dropped here and reaches neither subscribe callback, so the
     * view is told neither of data nor of failure.
     */
    private object NonEmptyVideoListPredicate : Predicate<Recommend> {
        override fun test(t: Recommend): Boolean = t.videoList.isNotEmpty()
    }

    /**
     * Set only by onSourceChanged; every load reads it when the request is made.
     */
    private var videoId: String = ""

    private fun openVideoDetail(context: Context, viewType: Int, data: Video, vo: ViewObject<*>) {
        // Clicks are ignored unless the context is the VideoDetailActivity itself.
        if (context !is VideoDetailActivity) return
        context.updateVideo(data)
    }

    init {
        // Runs once per presenter, before any load can deliver data.
        view.updateLayoutManager()
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Cleared at once rather than when the response arrives, so videoList stays empty while
        // the request is pending and stays empty if it fails.
        videoList.clear()
        FeedApi.getApi().getRecFavoriteVideoList(this.videoId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(StatusOkPredicate)
                .map(com.velberix.island.feed.detail.VideoDetailPresenter.ModelBaseDataExtractor)
                .filter(com.velberix.island.feed.detail.VideoDetailPresenter.NonEmptyVideoListPredicate)
                .`as`(AutoDispose.autoDisposable(this.view.getLifecycleProvider()))
                .subscribe({
                    if (it.videoList.isNotEmpty()) {
                        videoList.addAll(it.videoList)
                    }
                    // The last argument reports whether more pages exist: an after value such as
                    // "abc" gives true, an empty one gives false.
                    this.view.onDataLoaded(ViewObjectListBuilder.createViewObjects(it.videoList, context, this.view.viewObjectProvider, this.view.actionDelegateProvider)!!, visible, it.after.length > 0)
                }, {
                    it.printStackTrace()
                    // Any error from the request or the mapping steps ends here.
                    this.view.onLoadFailed(false)
                })
    }

    fun registerViewObject(clazz: Class<out ViewObject<*>>) {
        // Needs an exact class match; any other class, including a subclass of
        // VideoDetailRecViewObject, takes the fallback registration.
        if (clazz == VideoDetailRecViewObject::class.java) {
            // 为抽象Vo定义实例化真实业务vo的构造器
            this.view.viewObjectProvider.register(Video::class.java, VideoViewTypeMapper, 0, VideoDetailViewObjectCreator)
        } else {
            // 为抽象Vo定义默认的实例化真实业务vo的构造器
            this.view.viewObjectProvider.register(Video::class.java, VideoDetailViewObjectCreatorFallback)
        }
        // 注册点击事件
        this.view.actionDelegateProvider.register(R.id.vo_action_open_video_detail,
                Video::class.java, ::openVideoDetail)
    }

    /**
     * The intro tab loads its related videos through the same call as a visibility change.
     */
    override fun loadData(isLoadMore: Boolean) = onVisibilityChanged(isLoadMore)

    override fun onSourceChanged(videoId: String) {
        this.videoId = videoId
    }

    private object VideoViewTypeMapper : ItemBinder<Video, Int> {
        /**
         * Each video's index is its mapped value, so two videos with the same index map alike.
         */
        override fun map(t: Video): Int = t.index
    }

    private object VideoDetailViewObjectCreator : ItemListener<Video> {
        override fun createViewObject(t: Video, context: Context, actionResolver: ActionResolver, viewObjectFactory: ViewObjectFactory): VideoDetailRecViewObject =
                VideoDetailRecViewObject(context, t, actionResolver, viewObjectFactory)
    }

    /**
     * Builds the same object type as VideoDetailViewObjectCreator; the two registrations differ
     * only in the mapper and the 0 passed alongside.
     */
    private object VideoDetailViewObjectCreatorFallback : ItemListener<Video> {
        override fun createViewObject(t: Video, context: Context, actionResolver: ActionResolver, viewObjectFactory: ViewObjectFactory): VideoDetailRecViewObject =
                VideoDetailRecViewObject(context, t, actionResolver, viewObjectFactory)
    }
}

/*
 * Extends the feed presenter to drive the recommendation feed. Each load registers item binders
 * for island-group and video items and maps view action ids to click handlers bound to the host
 * fragment. It then starts the list load, whose source depends on the fragment's "ref" argument.
 * Outside mode-switch inits and deeplink entries, it also fetches the island list through
 * pageLoader, maps it and delivers it to a consumer. Only presenterView, presenterLoader and
 * streamMerger reach the superclass, while pageLoader is kept here for the island-list fetch
 * alone.
 */
package com.velberix.island.feed.fragment

import com.velberix.island.feed.R
import com.velberix.island.feed.stream.IslandFeedRepository
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserIslandData
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.galbelix.feedlist.info_stream_architecutre.b.ListMerger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InfoStreamLoader(val fragment: RecFeedFragment,
                       private val pageLoader: PageLoader?,
                       val infoStreamView: InfoStreamContract.InfoStreamView,
                       presenterView: InfoStreamContract.InfoStreamView,
                       presenterLoader: PageLoader,
                       streamMerger: ListMerger)
    : InfoStreamPresenter(presenterView, presenterLoader, streamMerger) {

    /**
     * Registration runs inside loadData, so it repeats on every call. The refresh flag is not
     * read, and loadDataWithType always receives true.
     */
    override fun loadData(refresh: Boolean) {
        // 首页推荐流要支持的类型
        registerItemBinder(UserIslandData::class.java, RecIslandGroupFactory<Any>(this))
        registerItemBinder(Video::class.java, VideoPlayerFactory.instance)
        // Each video action builds a new handler object per event and passes its four arguments
        // through unchanged, capturing only the fragment.
        registerViewCreator(R.id.vo_action_post_item_click, Video::class.java, ActionHandler { c, a, d, v -> PostItemClickFunction(fragment).invoke(c, a, d, v) })
        registerViewCreator(R.id.vo_action_post_avatar_click, Video::class.java, ActionHandler { c, a, d, v -> AvatarClickFunction(fragment).invoke(c, a, d, v) })
        registerViewCreator(R.id.vo_action_open_comment_tab, Video::class.java, ActionHandler { c, a, d, v -> CommentTabClickFunction(fragment).invoke(c, a, d, v) })
        registerViewCreator(R.id.vo_action_open_island_detail, Video::class.java, ActionHandler { c, a, d, v -> IslandInfoClickFunction(fragment).invoke(c, a, d, v) })
        registerViewCreator(R.id.vo_action_show_video_detail, Video::class.java, ActionHandler { c, a, d, v -> PostItemLongClickFunction(fragment).invoke(c, a, d, v) })
        // Island detail clicks are bound to IslandInfo items rather than Video items and go
        // straight to a fragment method reference, as attention clicks do below.
        registerViewCreator(R.id.vo_action_open_rec_island_detail, IslandInfo::class.java, ActionHandler(fragment::onIslandDetailClicked))
        registerViewCreator(R.id.vo_action_feed_card_attention_click, Video::class.java, ActionHandler(fragment::attentionUser))

        // deeplink跳转的情况要走网络请求
        val deeplinkSource = fragment.arguments?.getString("ref") == "deeplink"
        // For example, a "ref" of "deeplink" gives TYPE_BOTH, while a missing arguments bundle or
        // any other value gives TYPE_LOCAL.
        loadDataWithType(
                true,
                if (deeplinkSource) LoadType.TYPE_BOTH else LoadType.TYPE_LOCAL,
        )

        // The island list is skipped for mode-switch inits and deeplink entries. The cast throws
        // if pageLoader is null or not an IslandFeedRepository. Fetching and mapping run on the io thread,
        // and the consumer runs on the main thread. An empty list is dropped before the mapper, which
        // has no item for it (RxJava's map takes no null).
        if (!fragment.mIsInitFromModeSwitch && !deeplinkSource) {
            // 岛集数据
            (pageLoader as IslandFeedRepository)
                    .loadIslandList()
                    .subscribeOn(Schedulers.io())
                    .filter { it.isNotEmpty() }
                    .map(IslandListMapper<Any, Any>(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RecIslandLoadConsumer<Any>(this))
        }
    }
}

/*
 * Shows the user's watched-video history as a feed, adding a top bar with back and delete-all
 * buttons above the recycler layout inherited from ChannelFeedFragment2. The presenter from
 * createPresenter loads pages from a FeedRepository. That repository is also kept in
 * historyDataSource so buildJumpVideoDetailIntent can pass its historyId to the detail screen.
 * Videos become list player view objects tagged with the history page scene, and their click
 * actions are routed to the fragment's handlers. Delete-all asks for confirmation, then calls the
 * history delete API; on success it clears the list and calls the presenter's onLoadComplete. A
 * VideoGuideController holds attention guide state and keeps its like observer registered only
 * while the fragment is visible.
 */
package com.velberix.island.feed.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.VideoGuideController
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.stream.FeedRepository
import com.velberix.island.feed.vo.FeedViewObjectFactory
import com.velberix.island.feed.vo.ListPlayerViewObject
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.widget.CustomQmuiDialogBuilder
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemBinder
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.InfoStreamListener
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.InfoStreamPresenterApi
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.InfoStreamView
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.a.PageLoader
import com.galbelix.feedlist.info_stream_architecutre.b.MergeableListMerger
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HistoryVideoListFragment : ChannelFeedFragment2() {

    companion object {
        /**
         * Serves as the fragment title, as the scene on each created list player view object, and
         * as the page name for the guide helper and attention reports.
         */
        const val PAGE_HISTORY_LIST = "历史记录页"
        /**
         * Returned by getTagName.
         */
        const val TAG_FRAGMENT = "history_video_list"
    }

    override fun getFragmentTitle() = PAGE_HISTORY_LIST

    override fun getTagName(): String {
        return TAG_FRAGMENT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The super call must run first: mRootView is used afterwards with a non-null assertion,
        // and commonRecyclerLayout is referenced in the constraints below.
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without attaching, so it can be added below with its own constraint layout
        // params.
        val topBar = inflater.inflate(R.layout.layout_def_topbar,
                mRootView, false) as QMUITopBar


        topBar.addLeftBackImageButton()?.setOnQuickClickListener {
            activity?.finish()
        }

        // Opens the confirmation dialog, which refuses to open when the list is empty.
        topBar.addRightImageButton(R.drawable.ic_delete, -1)?.setOnQuickClickListener {
            showDeleteDialog()
        }

        topBar.setTitle(getString(R.string.history_title))

        // MATCH_CONSTRAINT width plus start and end constraints to the parent make the bar span
        // the full width; the height comes from the title_bar_height dimension.
        val topBarLayoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                resources.getDimensionPixelSize(R.dimen.title_bar_height))
        // The id must be set before the ConstraintSet connect below, which refers to topBar.id.
        topBar.id = R.id.top_bar
        topBarLayoutParams.startToStart = ConstraintSet.PARENT_ID
        topBarLayoutParams.endToEnd = ConstraintSet.PARENT_ID
        topBarLayoutParams.topToTop = ConstraintSet.PARENT_ID
        topBarLayoutParams.bottomToTop = R.id.common_recycler_layout
        mRootView!!.addView(topBar, topBarLayoutParams)
        mRootView?.setBackgroundColor(ContextCompat.getColor(requireContext(),
                R.color.color_CCCCCC_10))
        // Cloning after addView captures the constraints of every current child, including the new
        // bar; applyTo then pins the recycler's top to the bar's bottom.
        val cSet = ConstraintSet()
        cSet.clone(mRootView)
        cSet.connect(commonRecyclerLayout.id, ConstraintSet.TOP, topBar.id, ConstraintSet.BOTTOM)
        cSet.applyTo(mRootView)
        cSet.connect(commonRecyclerLayout.id, ConstraintSet.TOP, topBar.id, ConstraintSet.BOTTOM)
        // Adds 7dp of space between the bar and the first item.
        commonRecyclerLayout.setPadding(0, ScreenUtils.dp2px(7F), 0, 0)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPullToRefreshEnable(true)
        // Binds the guide helper to the recycler so it can work with each item's attention button.
        mGuideFocusHelper.bindRecyclerLayout(commonRecyclerLayout,
                R.id.tv_attention_btn)
        mGuideFocusHelper.setPageName(fragmentTitle)
    }

    override fun createPresenter(view: InfoStreamView): InfoStreamPresenterApi {
        return object : InfoStreamPresenter(view, createFeedDataSource(), MergeableListMerger()) {
            /**
             * The converters and action handlers are registered on every load, before
             * super.loadData is called.
             */
            override fun loadData(isForceRefresh: Boolean) {
                // Both video item types are shown as list player view objects
                registerItemConverter(Video::class.java, VideoTypeMapper,
                        1
                        , VideoViewFactory)
                registerItemConverter(Video::class.java, VideoIndexMapper,
                        2
                        , ShortVideoViewFactory)
                // A post item click and the open-comment-tab action both go to onPostItemClicked.
                registerViewCreator(R.id.vo_action_post_item_click,
                        Video::class.java,
                        this@HistoryVideoListFragment::onPostItemClicked)
                registerViewCreator(R.id.vo_action_post_avatar_click,
                        Video::class.java,
                        this@HistoryVideoListFragment::onAvatarClicked)

                registerViewCreator(R.id.vo_action_open_comment_tab,
                        Video::class.java,
                        this@HistoryVideoListFragment::onPostItemClicked)
                // Unlike the other actions, this one carries an IslandInfo rather than a Video.
                registerViewCreator(R.id.vo_action_open_rec_island_detail,
                        IslandInfo::class.java,
                        this@HistoryVideoListFragment::onIslandDetailClicked)
                registerViewCreator(R.id.vo_action_feed_card_attention_click,
                        Video::class.java,
                        this@HistoryVideoListFragment::attentionUser)

                super.loadData(true)
            }

        }
    }

    /**
     * Stores the repository in historyDataSource as well as returning it; this is the only
     * assignment shown for that lateinit field, so it must run before buildJumpVideoDetailIntent
     * reads it.
     */
    private fun createFeedDataSource(): PageLoader {
        val context = requireContext()
        historyDataSource = FeedRepository(context)
        return historyDataSource
    }

    override fun initListener() {
        super.initListener()
        this.infoStreamPresenter.addListener(object : InfoStreamListener {
            override fun onPageTransformed(page: androidx.core.util.Pair<Int, com.galbelix.feedlist.info_stream_architecutre.a.FeedPage<Any>>?, isLoadMore: Boolean, loadType: com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract.LoadType?) {
            }

            override fun onError(state: Int) {
            }

            // Schedules an exposure check on every completed load; the empty-state views are only
            // restyled when the adapter holds no items.
            override fun onLoadComplete() {
                itemExposeHelper?.scheduleCheck()
                if (commonRecyclerLayout.adapter.dataList.isEmpty()) {
                    val icon = commonRecyclerLayout.emptyLayout
                            .findViewById<ImageView>(R.id.iv_error_icon)
                    // Each empty-layout lookup is null-checked, so a layout missing one of these
                    // views simply skips that change.
                    if (icon != null) {
                        icon.setImageResource(R.drawable.ic_empty_history)
                    }
                    val title = commonRecyclerLayout.emptyLayout.findViewById<TextView>(
                            R.id.tv_error_tips)
                    title?.text = "暂无记录"
                    commonRecyclerLayout.emptyLayout.findViewById<TextView>(R.id.tv_refresh_btn)
                            ?.text = "回到首页"

                    // Finishing the activity and posting 1 on the "home_select_page" LiveEventBus
                    // channel happen in that order in a single click.
                    commonRecyclerLayout.emptyLayout.findViewById<TextView>(R.id.tv_refresh_btn)
                            ?.setOnClickListener {
                                activity?.finish()
                                LiveEventBus.get<Int>("home_select_page").post(1)
                            }
                }
            }

        })
    }

    /**
     * Adds a data type of 5, the repository's historyId under "myVideoAfter", and turns off
     * autoplay for the detail screen.
     */
    override fun buildJumpVideoDetailIntent(video: Video, intent: Intent) {
        intent.putExtra("data_type", 5)
        intent.putExtra("myVideoAfter", historyDataSource.historyId)
        intent.putExtra("isAutoPlay", false)
    }

    /**
     * guideType is read when reporting an attention change and reset after a follow.
     */
    private var mGuideFocusHelper = VideoGuideController()

    /**
     * The report uses the guideType current at the moment of the call. For example, with guideType
     * 2, following a user reports 2 and then sets guideType to 0. Unfollowing leaves it unchanged.
     */
    override fun dotFocusUser(isFocus: Boolean, user: UserInfo) {
        AttentionTracker.reportAuthorAttention(
                isFocus,
                fragmentTitle,
                user.userId,
                user.nickname,
                mGuideFocusHelper.guideType
        )
        if (isFocus) {
            mGuideFocusHelper.guideType = 0
        }
    }


    /**
     * Maps each video to its ratio type. It is registered with the value 1 alongside
     * VideoViewFactory.
     */
    object VideoTypeMapper : ItemBinder<Video, Int> {
        override fun map(item: Video): Int {
            return item.getRatioType()
        }
    }

    /**
     * The scene is set only when the factory returns a ListPlayerViewObject; any other view object
     * is returned unchanged.
     */
    object VideoViewFactory : ItemListener<Video> {
        override fun createViewObject(
                data: Video, context: Context,
                actionDelegateFactory: ActionResolver,
                viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            return FeedViewObjectFactory.createListPlayerViewObject(context,
                    data, actionDelegateFactory,
                    viewObjectFactory).apply { (this as? ListPlayerViewObject)?.scene = PAGE_HISTORY_LIST }
        }
    }

    /**
     * Builds the same view object as VideoViewFactory, including the same scene tagging.
     */
    object ShortVideoViewFactory : ItemListener<Video> {
        override fun createViewObject(
                data: Video, context: Context,
                actionDelegateFactory: ActionResolver,
                viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            return FeedViewObjectFactory.createListPlayerViewObject(context,
                    data, actionDelegateFactory,
                    viewObjectFactory).apply { (this as? ListPlayerViewObject)?.scene = PAGE_HISTORY_LIST }
        }
    }

    /**
     * Uses the same ratio-type mapping as VideoTypeMapper, but is registered with the value 2
     * alongside ShortVideoViewFactory.
     */
    object VideoIndexMapper : ItemBinder<Video, Int> {
        override fun map(item: Video): Int {
            return item.getRatioType()
        }
    }

    /**
     * Registering here and unregistering in onSupportInvisible keeps the like observer active only
     * while the page is visible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        mGuideFocusHelper.registerLikeObserver()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mGuideFocusHelper.unregisterLikeObserver()
    }

    /**
     * Reading this before createFeedDataSource has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var historyDataSource: FeedRepository

    /**
     * Checks the presenter view's items; when they are null or empty it shows a toast and returns
     * without building the dialog.
     */
    private fun showDeleteDialog() {
        if (this.infoStreamPresenter.view.items.isNullOrEmpty()) {
            CustomToast.makeText(R.string.history_empty_tips, 0).show()
            return
        }
        // Cancel only dismisses the dialog. Delete-all starts the asynchronous request and then
        // dismisses right away, without waiting for the reply.
        CustomQmuiDialogBuilder(requireContext(), true, false).setMessage(R.string.delete_history_tips)
                .addAction(getString(R.string.cancel), DismissDialogAction)
                .addAction(getString(R.string.delete_all), object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        deleteAllHistory()
                        dialog.dismiss()
                    }
                })
                .create().show()
    }


    /**
     * Stateless listener shared by every dialog instance.
     */
    private object DismissDialogAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }

    }

    /**
     * Runs the request on the IO scheduler and handles its result on the main thread. AutoDispose
     * drops the result once lifecycleProvider's scope ends, so a late reply cannot touch a dismissed
     * view. A failed request is printed to the stack trace and a failure toast is shown.
     */
    private fun deleteAllHistory() {
        FeedApi.getApi().deleteVideoHistory().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe(Consumer { handleResult(it) }, ErrorLogConsumer)
    }

    /**
     * A status equal to 200 clears the shown items. It then calls onLoadComplete, so the
     * empty-layout handling registered in initListener can show the empty state. Any other status
     * only shows the failure toast and leaves the list as it is.
     */
    private fun handleResult(base: ModelBase<Any>) {
        if (base.status.equals(200)) {
            infoStreamPresenter.view.clearItems()
            (infoStreamPresenter as InfoStreamPresenter).onLoadComplete()
        } else {
            CustomToast.makeText("清空失败", 0).show()
        }
    }

    /**
     * Handles request errors by printing the stack trace and showing the same failure toast as a
     * non-200 result.
     */
    private object ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
            CustomToast.makeText("清空失败", 0).show()

        }
    }
}

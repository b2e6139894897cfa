/*
 * Shows the comment list and comment bar for one video, and hands loading, paging, posting,
 * liking, menus and input to a CommentListController. A CommentPresenter sends results back
 * through the CommentView callbacks, and this fragment forwards each of them to the controller.
 * Setup happens in onViewCreated: the controller and presenter are built from the arguments, then
 * the row factory and click handlers go into the two providers the controller holds, the list is
 * configured and the first page is requested. Opening a comment's detail shows a
 * CommentDialogFragment tagged "comment" and remembers that row, and later deletion, reply-count
 * and dismiss events update the remembered row. Event-bus results keep the comment bar's like and
 * collect state in step, and CommentStatTracker receives page visits and row exposures tagged with
 * the source and belong page values.
 */
package com.velberix.island.feed.comment.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.CommentContract
import com.velberix.island.feed.comment.CommentListener
import com.velberix.island.feed.comment.CommentPresenter
import com.velberix.island.feed.comment.CommentStatTracker
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.model.CommentExpand
import com.velberix.island.feed.comment.vo.CommentWithMultipleReplyViewObject
import com.velberix.island.feed.export.CommentVideoFragmentDelegate
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.statistics.ExposureTracker
import com.galbelix.commonbase.statistics.TrackPropertyProvider
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.VibrateUtil
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.LoadMoreListener
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.uber.autodispose.ScopeProvider
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.functions.Action

/**
 * Serves as the presenter's view, as the deletion listener for both the list controller and the
 * detail dialogs, and as the delegate a host uses to reload, compare videos or open the input
 * dialog.
 */
class VideoCommentFragment :
    BaseFragment2(),
    CommentContract.CommentView,
    CommentListController.OnCommentDeletedListener,
    CommentVideoFragmentDelegate,TrackPropertyProvider {

    /**
     * Read from the "video" argument and replaced by reload; initData and openCommentDetail
     * dereference it with !!, so it must be set by then.
     */
    private var mVideo: Video? = null
    private var mRecyclerView: CommonRecyclerViewEx? = null
    /**
     * Null until initData runs; showInputCommentDialog checks for null to decide whether to defer
     * its request.
     */
    var commentListController: CommentListController? = null
    /**
     * Inflated from the ViewStub on the first empty result and only toggled by visibility after
     * that.
     */
    private var mEmptyView: View? = null
    /**
     * When it is non-empty and "message_type" is "ReplyComment", initView opens this comment's
     * detail dialog straight away.
     */
    private var mTopCommentId = "" // 顶部展示的评论 id
    private var mTopCommentReplyId = "" // 顶部展示的回复 id
    private var mIsFirstLoadFailed = false
    /**
     * Holds one pending input-dialog request made before the controller existed.
     */
    private var mShowInputCommentDialogAction: Action? = null
    /**
     * Assigned in initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: CommentContract.CommentActionCallback
    /**
     * Both providers are handed to the controller by reference, so rows and actions registered
     * here are the ones the controller's list uses.
     */
    override var actionDelegateProvider = ObjectActionRouter()
    override var viewObjectProvider = ItemConverterRegistry()
    /**
     * Created in initData on the same list; it drives itemExposeCallback and is re-checked in
     * onSupportVisible.
     */
    private var itemExposeHelper: ExposureTracker<Comment>? = null
    private var mUserInfo: UserInfo? = null
    /**
     * Read from the "position" argument and passed to the controller through setType.
     */
    private var mVideoPosition: Int = 0
    private var mSourcePage = ""
    /**
     * Default belong page, overridden by the "belong_page" argument and sent with every stat
     * report.
     */
    private var mBelongPage = "评论列表页"
    /**
     * Together with an empty top comment id, this makes initView show a toast.
     */
    private var mIsFromMessagePage = false
    /**
     * Forwarded to the controller with each post result.
     */
    private var mFromPage = ""
    /**
     * The row whose detail dialog was opened last; deletion, reply-count and dismiss events are
     * applied to it.
     */
    private var mCommentViewObject: CommentWithMultipleReplyViewObject? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(
            R.layout.layout_video_comment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first: initView reads the controller's loadMoreListener, calls loadComments
        // and binds mVideo, which are all set up there.
        initData()
        initView()
        initLiveDataEventBus()
    }

    /**
     * Collects the Comment rows in the inclusive visible range and reports them in one
     * CommentStatTracker call. The call is made even when the list is empty. For example, range
     * 3..7 over 6 rows skips indexes 6 and 7.
     */
    private val itemExposeCallback =
        object : ExposureTracker.VisibleRangeListener {
            override fun onVisibleRange(startPos: Int, endPos: Int) {
                val expositions = ArrayList<Comment>()
                for (index in startPos..endPos) {
                    // The visible range can reach past the adapter's rows, and those indexes would
                    // fail in getViewObject.
                    if (index >= requireView().findViewById<CommonRecyclerViewEx>(R.id.comment_recycler_layout).adapter!!.viewObjects.size) {
                        continue
                    }
                    val vo = requireView().findViewById<CommonRecyclerViewEx>(R.id.comment_recycler_layout).adapter!!.getViewObject(index)
                    // Rows whose data is not a Comment give null and are not reported.
                    val comment = vo?.data as? Comment
                    comment?.let {
                        // Only comments for which addIfNotExposed returns false are added to this
                        // batch.
                        if (itemExposeHelper?.addIfNotExposed(comment) == false) {
                            expositions.add(it)
                        }
                    }
                }
                CommentStatTracker.reportExpose(
                    expositions,
                    mSourcePage,
                    mBelongPage
                )
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is released in onDestroy, not onDestroyView, so it outlives a view that is
        // torn down and recreated.
        commentListController?.release()
    }

    private fun initData() {
        // The controller is released only in onDestroy, so a recreated view would otherwise leave
        // the previous instance alive next to the new one.
        commentListController?.release()
        commentListController = CommentListController(requireContext())
        commentListController?.deleteListener = this
        // Every value below comes from the fragment arguments, and each missing key falls back to
        // its default.
        mVideo = arguments?.getParcelable("video")
        mUserInfo = mVideo?.authorInfo
        mTopCommentId = arguments?.getString("top_comment_id", "") ?: ""
        mIsFirstLoadFailed = false
        mVideoPosition = arguments?.getInt("position", 0) ?: 0
        mSourcePage = arguments?.getString("source_page") ?: ""
        mBelongPage = arguments?.getString("belong_page") ?: "评论列表页"
        mIsFromMessagePage = arguments?.getBoolean("is_from_message_page", false) ?: false
        mFromPage = arguments?.getString("from_page") ?: ""
        // The presenter gets this fragment as its view, so its results come back through
        // onCommentLoaded, onPostCommentResult and the other callbacks below.
        presenter = CommentPresenter(requireContext(), this)
        // The "video" argument is required, because mVideo!! throws when it is missing. The
        // providers are passed by reference, so registrations made later in initView still reach
        // the controller.
        commentListController!!
            .setRecyclerView(requireView().findViewById(R.id.comment_recycler_layout))
            .setVideo(mVideo!!)
            .setType(mVideoPosition)
            .setSourcePage(mSourcePage)
            .setBelongPage(mBelongPage)
            .setCommentId(mTopCommentId)
            .setCommentReplyId(mTopCommentReplyId)
            .setPresenter(presenter)
            .setViewObjectProvider(viewObjectProvider)
            .setActionDelegateProvider(actionDelegateProvider)
        (presenter as CommentPresenter).clearCache()
        // Needs the view, which exists here because initData is called from onViewCreated.
        itemExposeHelper = ExposureTracker(requireView().findViewById(R.id.comment_recycler_layout), itemExposeCallback)
        // This runs the action queued by showInputCommentDialog while the controller did not yet exist.
        // Clearing it afterwards makes it run at most once.
        mShowInputCommentDialogAction?.run {
            mShowInputCommentDialogAction?.run()
            mShowInputCommentDialogAction = null
        }
    }

    /**
     * Registers the Comment row factory and six row actions, configures the list and its footer,
     * binds the comment bar and loads the first page. After that it may show a toast or open a top
     * comment's detail.
     */
    private fun initView() {
        // registerViewObjects
        viewObjectProvider.register(
            Comment::class.java,
            SortKeySelector,
            5,
            ItemListener<Comment> { comment, context, actionProvider, objectProvider ->
                CommentWithMultipleReplyViewObject(context, comment, actionProvider, objectProvider)
            }
        )
        // registerEvents
        actionDelegateProvider.register(
            R.id.vo_action_item_comment_click,
            Comment::class.java,
            ActionHandler<Comment> { creator, position, item, view ->
                onCommentClicked(creator, position, item, view)
            }
        )
        // A like tap goes to the controller's likeComment, and the presenter's answer returns
        // through onLikeCommentResult.
        actionDelegateProvider.register(
            R.id.vo_action_item_comment_like_click,
            Comment::class.java,
            ActionHandler<Comment> { creator, position, item, view ->
                onCommentLikeClicked(creator, position, item, view)
            }
        )
        // Opening a user profile is left entirely to the controller.
        actionDelegateProvider.register(
            R.id.vo_action_comment_open_user_profile,
            Comment::class.java,
            ActionHandler<Comment> { creator, position, item, view ->
                onOpenUserProfile(creator, position, item, view)
            }
        )
        // Opens the detail dialog instead of acting inline, see openCommentDetail.
        actionDelegateProvider.register(
            R.id.vo_action_open_comment_detail,
            Comment::class.java,
            ActionHandler<Comment> { creator, position, item, view ->
                openCommentDetail(creator, position, item, view)
            }
        )
        // A reply tap goes to the same handler as a comment tap, so both end in the controller's
        // replyToComment.
        actionDelegateProvider.register(
            R.id.vo_action_item_comment_reply_click,
            Comment::class.java,
            ActionHandler { creator, position, item, view ->
                onCommentClicked(creator, position, item, view)
            }
        )
        // A long press shows the controller's menu, which the scroll listener below dismisses.
        actionDelegateProvider.register(
            R.id.vo_action_item_comment_long_click,
            Comment::class.java,
            ActionHandler { creator, position, item, view ->
                onCommentLongClicked(creator, position, item, view)
            }
        )
        // The same recycler view is also looked up by id in several other places of this fragment.
        mRecyclerView = requireView().findViewById<CommonRecyclerViewEx>(R.id.comment_recycler_layout)
            .apply {
                // 刷新到顶部
                scrollToPosition(0)
                footerView?.setStatus(LoadMoreFooterView.FooterState.invisible)
                showFooter()
                setOverScrollMode(View.OVER_SCROLL_NEVER)
                setNestedScrollingEnabled(true)
                footerView.setIdleText("")
                showFooter()
                // The footer's own listener comes from the controller, while paging goes through
                // the LoadMoreListener set just below.
                setFooterListener(commentListController?.loadMoreListenerProperty)
                // The page arguments are ignored. The controller tracks its own paging, and true asks
                // for the next page.
                setOnLoadMoreListener(object : LoadMoreListener {
                    override fun loadMore(currentPage: Int, perPageSize: Int) {
                        commentListController?.loadComments(true)
                    }
                })
                footerView.setTextColor(
                    Color.parseColor("#FFc1c1c1")
                )
            }
        // Any scroll dismisses an open comment menu so it is not left floating over rows that have
        // moved.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                commentListController?.dismissMenu()
            }
        })
        // The input action passes null as its first argument, the same call showInputCommentDialog
        // makes.
        requireView().findViewById<CommentBar>(R.id.layout_commentbar).apply {
            bindVideo(mVideo)
            setCommentHandler(object : CommentListener {
                override fun openCommentInput() {
                    commentListController?.showInputDialog(null)
                }
            })
        }

        // Requests the first page (false), while footer-triggered paging passes true.
        loadData()

        if (mIsFromMessagePage && mTopCommentId.isEmpty()) {
            ToastUtils.showText("相关评论已删除")
        }
        // Only a reply notification with a top comment id opens the detail dialog directly.
        if (mTopCommentId.isNotEmpty() && requireArguments().getString("message_type") == "ReplyComment") {
            // Posting waits for layout, because measuredHeight is still 0 before the view has been
            // measured.
            view?.post {
                // The margin is the view height plus the sliding dimension, for example 1200 px +
                // 48 px = 1248, truncated by toInt below.
                val titleTopMargin =
                    (view?.measuredHeight ?: 0) + context?.resources?.getDimension(R.dimen.video_detail_sliding_height)!!

                // Builds the Comment the dialog opens on, taking its id, author, text and time
                // from the arguments.
                val comment = Comment().apply {
                    commentId = mTopCommentId
                    // The let block ends in an assignment and so yields Unit, so the account
                    // fallback runs only when the "top_comment_user_info" argument is absent.
                    arguments?.getParcelable<UserInfo>("top_comment_user_info")
                        ?.let {
                            userId = it.userId
                            nickName = it.nickname
                            headIcon = it.headIcon
                        } ?: apply {
                        userId = AccountServiceLocator.accountService?.getUser()?.userId
                        nickName = AccountServiceLocator.accountService?.getUser()?.nickname
                        headIcon = AccountServiceLocator.accountService?.getUser()?.headIcon
                    }
                    // Missing text and time default to "" and 0.
                    text = arguments?.getString("comment_reply_content", "") ?: ""
                    time = arguments?.getLong("comment_reply_time", 0L) ?: 0L

                }

                // Nothing is shown when there is no video.
                mVideo?.let {
                    CommentDialogFragment.createFragmentWithComment(
                        it,
                        comment,
                        0,
                        mTopCommentId,
                        mTopCommentReplyId,
                        titleTopMargin.toInt(),
                        mSourcePage
                    ).apply {
                        setScopeProvider(this@VideoCommentFragment.getLifecycleProvider())
                        // Deletions made inside the dialog come back to onCommentDeleted.
                        commentDialogProxy?.setOnCommentDeletedListener(this@VideoCommentFragment)
                    }.also { fragment ->
                        fragment.showSafely(requireFragmentManager(), "comment")
                        // Dismissing refreshes the remembered row, if there is one.
                        fragment.setOnDismissListener {
                            notifyViewChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Subscribes to three app-wide results, each delivered as a Video.
     */
    private fun initLiveDataEventBus() {
        // Observing with this fragment's view as owner stops delivery once the view's lifecycle ends.
        LiveEventBus.get("video_like_result", Video::class.java).observe(viewLifecycleOwner, Observer<Video> { video ->
            view?.findViewById<CommentBar>(R.id.layout_commentbar)
                ?.let {
                    // Only isLike is copied into the current video before the bar is rebound.
                    mVideo?.isLike = video.isLike
                    it.bindVideo(mVideo)
                }
            // The vibration runs even when the comment bar cannot be found.
            if (video.isLike) {
                VibrateUtil.vibrateShort()
            }
        })
        LiveEventBus.get("video_comment_result", Video::class.java).observe(viewLifecycleOwner, Observer<Video> {
            // A post made in the open comment detail is a reply: it bumps the reply count, only on
            // the row whose detail was last opened.
            if (parentFragmentManager.findFragmentByTag("comment") != null) {
                mCommentViewObject?.updateReplyCount()
            }
        })
        LiveEventBus.get("video_collect_result", Video::class.java).observe(viewLifecycleOwner, Observer<Video> { video ->
            view?.findViewById<CommentBar>(R.id.layout_commentbar)
                ?.let {
                    // Only isCollect is copied, in the same way as the like result.
                    mVideo?.isCollect = video.isCollect
                    it.bindVideo(mVideo)
                }
        })
    }

    /**
     * Removes one row, and if the list is then empty, shows the empty state, which also clears the
     * controller's comments.
     */
    private fun deleteViewObject(viewObject: ViewObject<*>?) {
        mRecyclerView?.adapter?.removeViewObject(viewObject)
        if (mRecyclerView?.adapter?.viewObjects?.isEmpty() == true) {
            onEmptyData()
        }
    }

    private fun loadData() {
        commentListController?.loadComments(false)
    }

    /**
     * Old rows are removed first so the previous video's comments do not stay visible while the
     * new first page loads.
     */
    override fun reload(video: Video) {
        view?.findViewById<CommonRecyclerViewEx>(R.id.comment_recycler_layout)?.adapter?.removeAllViewObjects()
        mVideo = video
        commentListController?.apply {
            setVideo(video)
            loadComments(false)
        }
        view?.findViewById<CommentBar>(R.id.layout_commentbar)?.bindVideo(video)
    }

    fun scrollToTop() {
        // Posting lets any pending layout finish before the scroll.
        requireView().findViewById<CommonRecyclerViewEx>(R.id.comment_recycler_layout).post {
            requireView().findViewById<CommonRecyclerViewEx>(R.id.comment_recycler_layout).scrollToPosition(0)
        }
    }

    override fun isSameVideoTo(video: Video): Boolean {
        // The result depends on Video's equals.
        return mVideo == video
    }

    override fun showInputCommentDialog(onDismissListener: DialogInterface.OnDismissListener?) {
        // Before onViewCreated there is no controller, so the request is stored and replayed from
        // initData.
        if (commentListController == null) {
            // The controller is created in initData(), which runs this deferred action
            mShowInputCommentDialogAction = Action {
                commentListController?.showInputDialog(null, onDismissListener)
            }
        } else {
            // With a controller present, the dialog opens at once with the caller's dismiss
            // listener.
            commentListController?.showInputDialog(null, onDismissListener)
        }
    }

    /**
     * 更新我的头像
     */
    fun updateMineAvatar() {
        // Only the comment bar's avatar is reloaded, and nothing happens when the view is gone.
        view?.findViewById<CommentBar>(R.id.layout_commentbar)?.loadAvatar()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The subject id is the video id made non-null by BaseTypeUtils, which also covers a
        // missing video.
        CommentStatTracker.enterPage(
            Comment().apply { subjectId = BaseTypeUtils.toNonNullString(mVideo?.videoId) },
            mSourcePage,
            mBelongPage
        )
        // Becoming visible re-checks which rows are on screen, so their exposures are reported
        // again through the callback.
        itemExposeHelper?.scheduleCheck()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // The leave event is reported before clearAll resets the tracker.
        CommentStatTracker.leavePage(
            Comment().apply { subjectId = BaseTypeUtils.toNonNullString(mVideo?.videoId) },
            mSourcePage,
            mBelongPage
        )
        CommentStatTracker.clearAll();

    }

    override fun onCommentLoaded(
        viewObjects: List<ViewObject<*>>,
        isMore: Boolean,
        hasMore: Boolean
    ) {
        // Rows have arrived, so an empty state shown earlier is hidden.
        mEmptyView?.visibility = View.GONE 
        commentListController?.onCommentsLoaded(viewObjects, isMore, hasMore)
    }

    override fun onNoMoreData() {
        commentListController?.onLoadNoMore()
    }

    /**
     * The empty view is cached because a ViewStub can be inflated only once: it leaves the
     * hierarchy, so a second lookup would return null.
     */
    override fun onEmptyData() {
        commentListController?.clearComments()
        if (mEmptyView == null) {
            mEmptyView = requireView().findViewById<ViewStub>(R.id.vs_empty)?.inflate()
            // The refresh button is hidden, and the icon, text, size and colour are set once at
            // inflation.
            mEmptyView?.findViewById<View>(R.id.tv_refresh_btn)?.visibility = View.GONE
            mEmptyView?.findViewById<ImageView>(R.id.iv_error_icon)?.setImageResource(R.drawable.ic_feedlist_empty2)
            mEmptyView?.findViewById<TextView>(R.id.tv_error_tips)?.text = getString(R.string.comment_list_empty)
            mEmptyView?.findViewById<TextView>(R.id.tv_error_tips)?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            mEmptyView?.findViewById<TextView>(R.id.tv_error_tips)?.setTextColor(Color.parseColor("#726F7883"))
        } else {
            // On later empty results the cached view is just shown again.
            mEmptyView?.visibility = View.VISIBLE
        }
    }

    /**
     * The controller receives whether the failure happened on a first load or on paging.
     */
    override fun onLoadFailed(isLoadMore: Boolean) {
        commentListController?.onLoadFailed(isLoadMore)
    }

    /**
     * Loaded replies are handed to the controller with the expanded comment and its position.
     */
    override fun onReplyLoaded(
        comment: CommentExpand,
        viewObjects: List<ViewObject<*>>,
        position: Int
    ) {
        commentListController?.onCommentExpanded(comment, viewObjects, position)
    }

    override fun onReplyLoadFailed(comment: CommentExpand, position: Int) {
        commentListController?.onCommentExpandFailed(comment, position)
    }

    /**
     * A post result can add the first comment, so the empty state is hidden either way.
     */
    override fun onPostCommentResult(
        comment: Comment,
        success: Boolean,
        position: Int,
        replyTo: Comment?
    ) {
        commentListController?.onPostCommentResult(comment, success, position, replyTo, fromPage = mFromPage)
        mEmptyView?.visibility = View.GONE
    }

    override fun onPostCommentTaskFinished(awardCoin: Int) {
        // The award coin count from a finished post is shown by the controller.
        commentListController?.showCommentAward(awardCoin)
    }

    override fun onLikeCommentResult(success: Boolean, comment: Comment) {
        commentListController?.onCommentLikeResult(success, comment)
    }

    /**
     * Returns null before the controller exists.
     */
    override fun buildAuthorDescComment(): Comment? = commentListController?.createAuthorDescComment()

    override fun getLifecycleProvider(): ScopeProvider {
        // Dialogs opened here receive this provider as their scope.
        return super.getLifecycleProvider()
    }

    private fun onCommentClicked(
        context: Context,
        position: Int,
        comment: Comment,
        viewObject: ViewObject<*>
    ) {
        // Every row handler forwards the action host's context, position, comment and row
        // unchanged to the controller.
        commentListController?.replyToComment(context, position, comment, viewObject)
    }

    private fun onCommentLikeClicked(
        context: Context,
        position: Int,
        comment: Comment,
        viewObject: ViewObject<*>
    ) {
        commentListController?.likeComment(context, position, comment, viewObject)
    }

    private fun onOpenUserProfile(
        context: Context,
        position: Int,
        comment: Comment,
        viewObject: ViewObject<*>
    ) {
        commentListController?.openUserPage(context, position, comment, viewObject)
    }

    private fun onCommentLongClicked(
        context: Context,
        position: Int,
        comment: Comment,
        viewObject: ViewObject<*>
    ) {
        commentListController?.showCommentMenu(context, position, comment, viewObject)
    }

    private fun openCommentDetail(
        context: Context,
        position: Int,
        comment: Comment,
        viewObject: ViewObject<*>
    ) {
        // The row is remembered before the dialog opens, so reply counts, deletions and dismissal
        // inside the dialog reach it. A row of another type leaves null.
        mCommentViewObject = viewObject as? CommentWithMultipleReplyViewObject
        val titleTopMargin =
            (view?.measuredHeight ?: 0) + context.resources.getDimension(R.dimen.video_detail_sliding_height)
        // Unlike the message path, no top comment or reply id is passed here, and a missing video
        // throws at mVideo!!.
        CommentDialogFragment.createFragmentWithComment(
            mVideo!!,
            comment,
            0,
            "",
            "",
            titleTopMargin.toInt(),
            mSourcePage
        ).apply {
            setScopeProvider(this@VideoCommentFragment.getLifecycleProvider())
            commentDialogProxy?.setOnCommentDeletedListener(this@VideoCommentFragment)
        }.also { fragment ->
            fragment.showSafely(requireFragmentManager(), "comment")
            // Dismissing the dialog makes the remembered row refresh itself.
            fragment.setOnDismissListener {
                notifyViewChanged()
            }
        }
    }

    override fun onCommentDeleted(comment: Comment, viewObject: ViewObject<*>) {
        // A row still in the list is removed directly, whether the deletion came from the menu or
        // a dialog.
        if (mRecyclerView?.adapter?.viewObjects?.contains(viewObject) == true) {
            deleteViewObject(viewObject)
            return
        }
        // Deleted in the open comment detail: if it is the top-level comment, its row is removed.
        // Any other comment is passed on as a reply deleted under that row.
        if (mCommentViewObject?.data == comment) {
            deleteViewObject(mCommentViewObject)
            mCommentViewObject = null
        } else {
            // Without a remembered row this does nothing.
            mCommentViewObject?.notifyReplyDeleted(comment)
        }
    }

    private fun notifyViewChanged() {
        mCommentViewObject?.notifyChanged()
    }

    /**
     * The same two page values are returned for every action.
     */
    override fun getTrackProperty(action: String): MutableMap<String, Any> {
        val trackProperties = mutableMapOf<String, Any>()
        trackProperties["source_page"] = mSourcePage
        trackProperties["belong_page"] = mBelongPage
        return trackProperties
    }

    /**
     * 更新评论来源页面
     */
    fun updateSourcePage(sourcePage: String) {
        // The controller gets the new value as well, and later exposure reports read mSourcePage
        // when they are sent.
        mSourcePage = sourcePage
        commentListController?.updateSourcePage(mSourcePage)
    }

    override fun asFragment(): BaseFragment2 {
        return this
    }

    override fun getFragmentTitle(): String {
        return "评论列表页"
    }

    override fun getTagName(): String {
        return "javaClass"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

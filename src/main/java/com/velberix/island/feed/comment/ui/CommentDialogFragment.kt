/*
 * Shows one comment and its paged replies in a bottom sheet, tying the presenter, which fetches
 * and posts, to a CommentListController, which owns the rows and user actions. onViewCreated
 * builds the presenter and controller, registers the row factory and click handlers, then calls
 * load(). load() puts the comment row first and starts a fresh CommentExpand cursor, and each
 * loadReplies() asks the presenter for one page, whose result returns through onReplyLoaded or
 * onReplyLoadFailed. The expand's state keeps at most one page request in flight, and the proxy
 * passes a successful post on to its callback.
 */
package com.velberix.island.feed.comment.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.CommentContract
import com.velberix.island.feed.comment.CommentListener
import com.velberix.island.feed.comment.CommentPresenter
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.model.CommentExpand
import com.velberix.island.feed.export.model.Video
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.LoadMoreListener
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * 评论详情页: one comment and its replies, in a sheet under the player. Replies are paged through
 * the presenter's reply loader; a reply typed here is posted under the comment and shows right
 * below it.
 */
class CommentDialogFragment : DialogFragment(), CommentContract.CommentView {

    /**
     * Set in onViewCreated; bindVideo reaches load() only once a view exists, so nothing here uses
     * it earlier.
     */
    override lateinit var presenter: CommentContract.CommentActionCallback
    override val actionDelegateProvider = ObjectActionRouter()
    override val viewObjectProvider = ItemConverterRegistry()

    /**
     * Renames the property's JVM getter so it does not clash with the explicit
     * getCommentDialogProxy() below, which would otherwise have the same JVM signature.
     */
    @get:JvmName("commentDialogProxy")
    val commentDialogProxy: CommentDialogProxy = CommentDialogProxy()
    /**
     * Only set in onViewCreated, so onDismiss and onDestroy check isInitialized, since either can
     * run before a view was made.
     */
    private lateinit var controller: CommentListController
    private var video: Video? = null
    private var comment: Comment? = null
    private var position = 0
    private var topCommentId = ""
    private var topReplyId = ""
    /**
     * Zero or less leaves the sheet at full window height in onStart.
     */
    private var topMargin = 0
    private var sourcePage = ""
    /**
     * When null, getLifecycleProvider falls back to this fragment's own lifecycle.
     */
    private var scopeProvider: ScopeProvider? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var recyclerView: CommonRecyclerViewEx? = null
    /**
     * Null until load() runs with both a video and a comment; loadReplies does nothing while it is
     * null.
     */
    private var expand: CommentExpand? = null

    companion object {
        const val BELONG_PAGE = "评论详情页"

        /**
         * bindVideo runs here before the fragment has a view, so it only stores the values;
         * onViewCreated loads them later.
         */
        fun createFragmentWithComment(video: Video, comment: Comment, position: Int, topCommentId: String,
                                      topReplyId: String, topMargin: Int, sourcePage: String): CommentDialogFragment {
            return CommentDialogFragment().apply {
                bindVideo(video, comment, position, topCommentId, topReplyId)
                this.topMargin = topMargin
                this.sourcePage = sourcePage
            }
        }

        fun createFragment(video: Video, position: Int, topCommentId: String, topReplyId: String): CommentDialogFragment {
            // With no Comment given, one is built with only its id set to topCommentId, which
            // load() then uses as the comment whose replies are fetched. A topMargin of 0 makes
            // the sheet full height.
            return createFragmentWithComment(video, Comment().apply { id = topCommentId }, position, topCommentId, topReplyId, 0, "")
        }

        fun newInstance(video: Video, position: Int, topCommentId: String, topReplyId: String) =
            createFragment(video, position, topCommentId, topReplyId)
    }

    /**
     * Points the sheet at another comment; a shown sheet reloads.
     */
    fun bindVideo(video: Video, comment: Comment, position: Int, topCommentId: String, topReplyId: String) {
        this.video = video
        this.comment = comment
        this.position = position
        this.topCommentId = topCommentId
        this.topReplyId = topReplyId
        // Without a view, the values are only stored and onViewCreated calls load() once the
        // controller is ready; with a view, the sheet reloads at once.
        if (view != null) {
            load()
        }
    }

    fun getCommentDialogProxy(): CommentDialogProxy? = commentDialogProxy

    fun setScopeProvider(scopeProvider: ScopeProvider) {
        this.scopeProvider = scopeProvider
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    fun showSafely(manager: FragmentManager, tag: String) {
        try {
            // show() throws IllegalStateException when the manager has already saved its state.
            // That is caught and printed here, and the sheet is then not shown.
            show(manager, tag)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun getLifecycleProvider(): ScopeProvider {
        return scopeProvider ?: AndroidLifecycleScopeProvider.from(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_video_comment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Full width, from topMargin down to the bottom of the screen.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            // For example, a screen height of 2000 and topMargin 400 give a 1600-pixel sheet
            // pinned to the bottom.
            val height = if (topMargin > 0) ScreenUtils.getScreenHeight() - topMargin else WindowManager.LayoutParams.MATCH_PARENT
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, height)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = CommentPresenter(requireContext(), this)
        controller = CommentListController(requireContext())
        // Attached before any load, so outside callers that go through the proxy reach this
        // controller.
        commentDialogProxy.attach(controller)
        controller
            .setRecyclerView(view.findViewById(R.id.comment_recycler_layout))
            .setPresenter(presenter)
            .setViewObjectProvider(viewObjectProvider)
            .setActionDelegateProvider(actionDelegateProvider)
            .setSourcePage(sourcePage)
            .setBelongPage(BELONG_PAGE)
        // Registered before load() at the end of this method asks the registry to build the top
        // comment row.
        viewObjectProvider.register(Comment::class.java, ViewObjectFactory)
        // The row tap and its reply button, below, both open a reply to that comment.
        actionDelegateProvider.register(R.id.vo_action_item_comment_click, Comment::class.java,
            ActionHandler<Comment> { context, position, item, vo -> controller.replyToComment(context, position, item, vo) })
        actionDelegateProvider.register(R.id.vo_action_item_comment_reply_click, Comment::class.java,
            ActionHandler<Comment> { context, position, item, vo -> controller.replyToComment(context, position, item, vo) })
        actionDelegateProvider.register(R.id.vo_action_item_comment_like_click, Comment::class.java,
            ActionHandler<Comment> { context, position, item, vo -> controller.likeComment(context, position, item, vo) })
        actionDelegateProvider.register(R.id.vo_action_comment_open_user_profile, Comment::class.java,
            ActionHandler<Comment> { context, position, item, vo -> controller.openUserPage(context, position, item, vo) })
        actionDelegateProvider.register(R.id.vo_action_item_comment_long_click, Comment::class.java,
            ActionHandler<Comment> { context, position, item, vo -> controller.showCommentMenu(context, position, item, vo) })
        // The footer shows with empty idle text. Each load-more goes to loadReplies, which ignores
        // calls while a page is loading or the thread is collapsed.
        recyclerView = view.findViewById<CommonRecyclerViewEx>(R.id.comment_recycler_layout).apply {
            showFooter()
            footerView.setIdleText("")
            setOnLoadMoreListener(object : LoadMoreListener {
                override fun loadMore(itemCount: Int, lastPosition: Int) {
                    loadReplies()
                }
            })
        }
        view.findViewById<CommentBar>(R.id.layout_commentbar).apply {
            bindVideo(video)
            setCommentHandler(object : CommentListener {
                override fun openCommentInput() {
                    // Opens the input with no row given, and the result comes back through
                    // onPostCommentResult.
                    controller.showInputDialog(null)
                }
            })
        }
        // Runs last, after the list, its registrations and the comment bar are set up.
        load()
    }

    /**
     * The comment on top, then its replies from the first page.
     */
    private fun load() {
        val video = video ?: return
        val comment = comment ?: return
        // A comment with no id is passed on as an empty string.
        controller.setVideo(video).setCommentId(comment.id ?: "").setCommentReplyId(topReplyId)
        // Clearing first keeps a rebind from bindVideo from stacking a second thread under the
        // first.
        recyclerView?.adapter?.removeAllViewObjects()
        viewObjectProvider.createViewObject(comment, requireContext(), actionDelegateProvider)?.let {
            recyclerView?.adapter?.addViewObject(it)
        }
        // A fresh expand has no cursor, EXPAND status and EXPAND state, so the loadReplies call
        // that follows passes its guard. Its topCommentId takes topReplyId, not this fragment's
        // topCommentId field.
        expand = CommentExpand().apply {
            commentId = comment.id
            videoId = video.videoId
            topCommentId = topReplyId
            replyCount = comment.replyCount
        }
        loadReplies()
    }

    private fun loadReplies() {
        val expand = expand ?: return
        // One request at a time. A COLLAPSE status, which onReplyLoaded shows as a full footer,
        // stops further paging.
        if (expand.state == CommentExpand.ExpandState.LOADING || expand.expandStatus == CommentExpand.ExpandStatus.COLLAPSE) return
        expand.state = CommentExpand.ExpandState.LOADING
        recyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.loading)
        // The offset is the current row count, including the top comment, so the top row plus 10
        // replies gives 11.
        presenter.onReplyAction(expand, recyclerView?.adapter?.viewObjects?.size ?: 0)
    }

    override fun onReplyLoaded(expand: CommentExpand, items: List<ViewObject<*>>, offset: Int) {
        // State goes back to EXPAND before the rows are added, so the next load-more is accepted.
        expand.state = CommentExpand.ExpandState.EXPAND
        controller.onCommentExpanded(expand, items, offset)
        recyclerView?.setup()
        recyclerView?.footerView?.setStatus(
            if (expand.expandStatus == CommentExpand.ExpandStatus.EXPAND) LoadMoreFooterView.FooterState.idle else LoadMoreFooterView.FooterState.full)
    }

    override fun onReplyLoadFailed(expand: CommentExpand, offset: Int) {
        // On failure the state also returns to EXPAND, so a later load-more tries again; the
        // footer shows an error unless the thread is collapsed.
        expand.state = CommentExpand.ExpandState.EXPAND
        recyclerView?.setup()
        recyclerView?.footerView?.setStatus(
            if (expand.expandStatus == CommentExpand.ExpandStatus.EXPAND) LoadMoreFooterView.FooterState.error else LoadMoreFooterView.FooterState.full)
    }

    override fun onCommentLoaded(items: List<ViewObject<*>>, append: Boolean, hasMore: Boolean) {
        controller.onCommentsLoaded(items, append, hasMore)
    }

    override fun onNoMoreData() {
        controller.onLoadNoMore()
    }

    override fun onEmptyData() {
        // An empty result ends the list the same way as no more data.
        controller.onLoadNoMore()
    }

    /**
     * Every post here is a reply to the comment on top: the new row goes right below it.
     */
    override fun onPostCommentResult(comment: Comment, success: Boolean, adapterPosition: Int, replyTo: Comment?) {
        // The new row goes one below adapterPosition: for a reply to the top comment at row 0, it
        // lands at row 1.
        controller.onPostCommentResult(comment, success, adapterPosition + 1, replyTo, isReply = true)
        if (success) {
            // Only a successful post is reported, with the position given when the sheet was
            // created.
            commentDialogProxy.callback?.onCommentSuccess(position, comment)
        }
    }

    override fun onPostCommentTaskFinished(awardCoin: Int) {
        controller.showCommentAward(awardCoin)
    }

    override fun onLikeCommentResult(success: Boolean, comment: Comment) {
        controller.onCommentLikeResult(success, comment)
    }

    override fun onLoadFailed(isLoadMore: Boolean) {
        controller.onLoadFailed(isLoadMore)
    }

    override fun buildAuthorDescComment(): Comment? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The menu can only be open if onViewCreated built the controller.
        if (this::controller.isInitialized) controller.dismissMenu()
        // The outside listener runs after this sheet's own menu is closed.
        dismissListener?.onDismiss(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when the view was never created, since the controller then does not exist.
        if (this::controller.isInitialized) controller.release()
    }
}

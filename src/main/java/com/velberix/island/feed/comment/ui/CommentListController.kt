/*
 * Drives a comment list for one Video shown in a CommonRecyclerViewEx. It forwards load, expand,
 * like and post requests to a CommentContract.CommentActionCallback presenter, then applies the
 * presenter's results, such as onCommentsLoaded, onPostCommentResult, onCommentLikeResult and
 * onLoadFailed, to the adapter, footer and spinner. The fluent setters supply the video, recycler
 * view and presenter; loadComments returns at once without a video, and most view steps do nothing
 * while the recycler view is null. Posting runs through the input dialog, a login check and
 * postComment, which computes a 1-based position the presenter hands back to onPostCommentResult.
 * Deletes run on a main-thread coroutine scope that release cancels, and count changes are
 * broadcast on LiveEventBus keys carrying the Video.
 */
package com.velberix.island.feed.comment.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.CommentApi
import com.velberix.island.feed.comment.CommentContract
import com.velberix.island.feed.comment.CommentPresenter
import com.velberix.island.feed.comment.CommentStatTracker
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.model.CommentExpand
import com.velberix.island.feed.comment.vo.AuthorDescCommentViewObject
import com.velberix.island.feed.comment.vo.CommentWithMultipleReplyViewObject
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.BaseTypeUtils
import com.xiaomi.bn.utils.coreutils.ToastUtil
import com.galbelix.commonbase.util.VibrateUtil
import com.galbelix.commonbase.util.removeSelf
import com.galbelix.commonres.view.CustomLoadingView
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.LoadMoreFooterView
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import com.xiaomi.bn.utils.coreutils.DensityUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import com.xiaomi.bn.utils.coreutils.ViewUtils
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds per-page state (the video, the focused comment ids and the page names used for tracking)
 * and the views it drives; one instance serves one list, and release ends its coroutine work.
 */
class CommentListController(val context: Context) {

    /**
     * Set only through setPresenter; every request goes through ?. so nothing is sent until a
     * presenter is set.
     */
    var presenter: CommentContract.CommentActionCallback? = null
        private set
    /**
     * Called from deleteComment only after the server confirms a delete; release clears it.
     */
    var deleteListener: OnCommentDeletedListener? = null
    private var inputDialog : CommentInputDialog? = null
    private var actionMenu : CommentMenuPopup? = null
    private var video : Video? = null
    private var type: Int = 0
    private var recyclerView: CommonRecyclerViewEx? = null
    private var loadingView: CustomLoadingView? = null

    // 首页加载失败时置为 true，加载成功后复位
    private var pendingRetry: Boolean = false

    // 当前Video需要支持的Deletegate类型
    private var actionDelegateProvider = ObjectActionRouter()

    /**
     * Turns a posted Comment into a list row in onPostCommentResult, with actionDelegateProvider
     * wiring that row's actions.
     */
    private var viewObjectProvider = ItemConverterRegistry()
    /**
     * When non-empty the list is focused on one comment: it is sent with every load, it picks
     * onPostReply over onPostComment for posts without a target row, and it becomes the
     * rootCommentId of rows inserted without a target.
     */
    private var commentId: String = ""
    private var commentReplyId: String = ""
    private var sourcePage = "" // 页面来源
    private var belongPage = ""

    /**
     * Runs deleteComment's coroutine on the main thread; once release cancels it, later launches
     * in this scope never run.
     */
    private val scope = MainScope()

    val loadMoreListenerProperty: LoadMoreFooterView.LoadMoreListener
        get() = loadMoreListener

    /**
     * Footer paging callback; each trigger asks for the next page through loadComments(true) and
     * reports the event handled.
     */
    private val loadMoreListener = object : LoadMoreFooterView.LoadMoreListener {
        override fun onLoadMore(): Boolean {

            loadComments(true)
            return true
        }
    }

    /**
     * Finds the row a reply belongs after. A comment with no parentCommentId is top-level and
     * keeps the index passed in; otherwise the index of the row whose Comment id equals
     * parentCommentId is returned, or -1 when the list is empty or no row matches. Example: a
     * comment whose parent sits at row 5 yields 5 whatever index was passed.
     */
    fun indexOfComment(comment: Comment, index: Int): Int{
        if (comment.parentCommentId.isNullOrEmpty()) {
            return index
        } else{
            val list = recyclerView?.list
            if (list == null || list.isEmpty()){
                return -1
            } else{
                recyclerView!!.list.forEachIndexed { i, viewObject ->
                    val c = viewObject.data as? Comment
                    if (comment.parentCommentId == c?.id) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    /**
     * A first load shows the spinner and empties the adapter before asking the presenter; a paging
     * load only sets the footer to loading and keeps the rows. Results come back through
     * onCommentsLoaded, onLoadNoMore, clearComments, onLoadFinished or onLoadFailed.
     */
    fun loadComments(loadMore: Boolean) {
        if (video == null) return
        if (!loadMore) {
            // 显示加载中
            showLoading()
        }
        // 正在加载中
        if (loadMore) {
            recyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.loading)
        }

        if (!loadMore) {
            recyclerView?.adapter?.removeAllViewObjects()
        }
        // commentId and commentReplyId go with every page, so a focused view keeps its focus while
        // paging.
        presenter?.onLoadComments(BaseTypeUtils.ensureStringValidate(video?.videoId), commentId, commentReplyId, loadMore)
    }

    /**
     * 展开指定评论
     */
    fun expandComment(commentExpand: CommentExpand, isLoading : Boolean) {
        // Asks the presenter to expand with reply action 2; the new rows arrive later through
        // onCommentExpanded at the position the presenter supplies.
        if (video == null) return
        if (isLoading) {
            recyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.loading)
        }
        presenter?.onReplyAction(commentExpand, 2)
    }

    /**
     * Video更新后， 信息需要同步到adapter
     */
    fun onVideoUpdated(video: Video) {
        // Only authorInfo is copied onto the held video; nothing happens when the argument carries
        // no authorInfo.
        video.authorInfo?.let {
            this.video?.authorInfo = it

            // 更新follow状态
            var empty = recyclerView?.adapter?.viewObjects.isNullOrEmpty()
            // Row 0 is expected to be the author description row; when its follow flag differs
            // from followedBy the flag is updated and only row 0 is redrawn.
            if (!empty) {
                var recyclerVo = recyclerView?.adapter?.getViewObject(0) as? AuthorDescCommentViewObject
                if (recyclerVo == null || recyclerVo.isFollowed != it.followedBy) {
                    recyclerVo?.isFollowed = it.followedBy
                    recyclerView?.adapter?.notifyItemChanged(0)
                }
            }
        }
    }

    fun replyToComment(context: Context, index: Int, comment: Comment,
                       viewObject: ViewObject<*>) {
        showInputDialog(viewObject)
    }

    /**
     * The dialog is built once and reused, so listener is attached only on the first call. The
     * viewObject travels with the dialog and comes back as data in onSubmit, where postComment
     * uses it to find the target row; null means a comment on the video itself.
     */
    fun showInputDialog(viewObject: ViewObject<*>?, listener: DialogInterface.OnDismissListener? = null) {
        if (inputDialog == null) {
            inputDialog = CommentInputDialog(context, 0, inputListener).apply {
                setOnDismissListener(listener)
            }
        }
        var comment = viewObject?.data as? Comment
        inputDialog!!.setReplyTo(comment?.nickName, viewObject)
        inputDialog!!.show()
    }

    /**
     * Posting needs login and a bound phone, checked by the account service; on success the
     * publish is tracked and postComment runs, otherwise a failure toast shows. With no account
     * service nothing happens. release sets this to null.
     */
    private var inputListener: CommentInputDialog.SubmitListener? = object : CommentInputDialog.SubmitListener {
        override fun onSubmit(text: String, data: Any?) {
            val accountService = AccountServiceLocator.getAccountService()
            accountService?.checkLoginAndPhone(context,
                LoginConfig().apply {
                    loginShowType = LoginPage.LOGIN_PAGE
                    dialogTitle = context.getString(R.string.publish_login_hint)
                    loginSource = "4"
                }) { t: Boolean ->
                if (t) {
                    trackOperate("click_publish_comment")
                    postComment(text, data)
                } else {
                    CustomToast.makeText(R.string.comment_post_failed, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    /**
     * Works out the 1-based position of the new row before asking the presenter to post; the
     * presenter passes it back to onPostCommentResult. With no target row (vo null or not in the
     * adapter) the position is 1, the top of the list.
     */
    private fun postComment(text: String, data: Any?) {
        val vo = data as? ViewObject<*>
        var pos = -1
        if (vo != null) {
            pos = recyclerView?.adapter?.viewObjects?.indexOf(vo) ?: -1
        }
        var comment = vo?.data as? Comment
        val comment2 = if (comment != null) comment.targetComment else null
        // indexOfComment is applied to the tapped row's targetComment: if that has no
        // parentCommentId, row p gives p + 1 (row 4 gives 5); if it has one, the parent's row i
        // gives i + 1; a parent row that cannot be found gives -1 + 1 = 0.
        if (pos >= 0) {
            pos = indexOfComment(comment2!!, pos) + 1
        } else {
            pos = 1
        }
        // Zero here means the parent row was not found, and nothing is posted.
        if (pos <= 0) {
            return
        }
        // On a page opened for one comment (commentId set) with no target row, the text goes to
        // onPostReply keyed by that commentId. Otherwise it is posted against the target
        // comment or the video.
        if (commentId.isNotEmpty() && comment == null) {
            presenter?.onPostReply(BaseTypeUtils.ensureStringValidate(video?.videoId), commentId, text, pos)
        } else {
            presenter?.onPostComment(BaseTypeUtils.ensureStringValidate(video?.videoId), comment2, text, pos)
        }
    }

    /**
     * Operation events are reported only when belongPage is one of the two comment page names; on
     * any other page the call does nothing.
     */
    private fun trackOperate(action: String, label: String? = null) {
        // 只有评论相关的页面才上报
        if (belongPage == "评论详情页" || belongPage == "评论列表页") {
            VideoTracker.trackVideoOperate(video, sourcePage, action, belongPage, label)
        }
    }

    /**
     * Deletes on the server and, only on status 200, removes the row through deleteListener,
     * lowers the video's reviewCount and broadcasts the Video. A thrown exception is printed and
     * handled like a failed status, and no message is shown either way.
     */
    private fun deleteComment(comment: Comment, viewObject: ViewObject<*>, isAuthor: Boolean) {
        scope.launch {
            var response: ModelBase<Any>? = try {
                withContext(Dispatchers.IO) {
                    CommentApi.getService()
                        .deleteComment(video?.videoId ?: "", comment.id ?: "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (response != null && response.status == 200) {
                deleteListener?.onCommentDeleted(comment, viewObject)
                // Removes comment.count + 1 from reviewCount, for example 4 when count is 3.
                video?.let { it.reviewCount = it.reviewCount - (comment.count + 1) }
                LiveEventBus.get("video_comment_delete", Video::class.java)
                    .post(video)
                // Author deletions are also recorded as hidden in the presenter. The deleted comment
                // reaches the list that opened this one through deleteListener above (the key
                // carries Video only).
                if (isAuthor) {
                    (presenter as? CommentPresenter)?.addHiddenComment(comment)
                }
            }
        }
    }

    /**
     * Toggles a like after a login check: the new state is the inverse of comment.isLiked, sent to
     * the presenter and reported at once, and onCommentLikeResult redraws the row when the
     * presenter answers. Nothing is sent if login fails.
     */
    fun likeComment(context: Context, index: Int, comment: Comment, viewObject: ViewObject<*>) {
        val accountService = AccountServiceLocator.getAccountService()
        accountService?.checkLogin(context,
            LoginConfig().apply {
                loginShowType = LoginPage.LOGIN_PAGE
                dialogTitle = context.getString(R.string.login_hint) + context.getString(R.string.like_content)
                loginSource = "3"
            }) { success: Boolean ->
            if (success) {
                val liked = !comment.isLiked
                presenter?.onLikeComment(comment, liked)
                CommentStatTracker.reportLike(comment, sourcePage, belongPage, liked)
            }
        }
    }

    /**
     * Any user other than the video author opens the /user route with the user id, a UserInfo
     * built from the comment's own avatar and nickname, and the exposure source; for the author,
     * finish runs only when context is an Activity.
     */
    fun openUserPage(context: Context, index: Int, comment: Comment, viewObject: ViewObject<*>) {
        // 点击的是作者本人时直接返回作者页
        if (video?.authorInfo?.userId == comment.userId) {
            (context as? Activity)?.finish()
        } else {
            val request = DefaultUriRequest(context, "/user")
            request.putExtra("userId", comment.userId)
            request.putExtra("userInfo", UserInfo(comment.userId, comment.avatar, comment.nickName))
            request.putExtra("user_page_expose_source", "评论列表")
            request.start()
        }
    }

    /**
     * Builds the first-row author description comment from the video's desc and author info,
     * marked isAuthor; each call gets a fresh random UUID as its id.
     */
    fun createAuthorDescComment(): Comment {
        val comment = Comment()
        comment.id = UUID.randomUUID().toString()
        comment.videoId = video?.videoId
        comment.isAuthor = true
        comment.content = video?.desc
        comment.avatar = video?.authorInfo?.headIcon
        comment.userId = video?.authorInfo?.userId
        comment.nickName = video?.authorInfo?.nickname
        return comment
    }

    /**
     * Any result that reaches here clears the spinner and pendingRetry. A paging result is
     * appended and the footer set to idle or full from hasMore; a first load replaces every row
     * with data and scrolls to the top. When hasMore is false the footer is hidden in both cases.
     */
    fun onCommentsLoaded(data: List<ViewObject<*>>, isLoadMore: Boolean, hasMore: Boolean) {
        hideLoading()
        pendingRetry = false
        recyclerView?.setup()
        recyclerView?.showFooter()
        if (isLoadMore) {
            recyclerView?.adapter?.addViewObjects(data)
            recyclerView?.footerView?.setStatus(
                if (hasMore) LoadMoreFooterView.FooterState.idle else LoadMoreFooterView.FooterState.full)
        } else {
            // The follow flag is set before setViewObjects so the author row is bound with the
            // current state.
            updateAuthorFollowState(data[0] as? AuthorDescCommentViewObject)
            recyclerView?.adapter?.setViewObjects(data as List<ViewObject<*>>, true)
            recyclerView?.scrollToPosition(0)
            if (!hasMore) {
                recyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.gone)
            }
        }
        if (!hasMore) {
            recyclerView?.hideFooter()
        }
    }

    /**
     * A missing authorInfo or followedBy counts as not followed.
     */
    private fun updateAuthorFollowState(authorVo: AuthorDescCommentViewObject?) {
        authorVo?.isFollowed = video?.authorInfo?.followedBy ?: false
    }

    /**
     * Ends paging: the footer is hidden with status full and the spinner cleared.
     */
    fun onLoadNoMore() {
        recyclerView?.hideFooter()
        recyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.full)
        hideLoading()
    }

    /**
     * No comments at all: the rows go and paging stops.
     */
    fun clearComments() {
        recyclerView?.adapter?.removeAllViewObjects()
        recyclerView?.hideFooter()
        recyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.gone)
        hideLoading()
    }

    /**
     * Unlike onLoadNoMore, this leaves the footer status as it was.
     */
    fun onLoadFinished() {
        recyclerView?.hideFooter()
        hideLoading()
    }

    /**
     * A failed page sets the footer to error and keeps the loaded rows; a failed first load sets
     * pendingRetry, which the next onCommentsLoaded clears. setup runs in both cases.
     */
    fun onLoadFailed(isLoadMore: Boolean) {
        recyclerView?.setup()
        if (isLoadMore) {
            recyclerView?.footerView?.setStatus(LoadMoreFooterView.FooterState.error)
        } else {
            pendingRetry = true
        }
        hideLoading()
    }

    /**
     * Inserts the expanded rows as one block starting at the adapter position the presenter gives.
     */
    fun onCommentExpanded(commentExpand: CommentExpand, data: List<ViewObject<*>>, position: Int) {
        recyclerView?.adapter?.addViewObjects(position, data)
    }

    fun onCommentExpandFailed(commentExpand: CommentExpand, errorCode: Int) {
    }

    /**
     * position is the 1-based value from postComment. There are three cases: with no target,
     * the row is inserted; for a reply to a reply, a row quoting the target is inserted; for a
     * reply to a top-level comment, the existing row at position - 1 is updated in place.
     */
    fun onPostCommentResult(comment: Comment, success: Boolean, position: Int, targetComment: Comment?,
                            isReply: Boolean = false, fromPage: String = "") {
        // Nothing changes on failure.
        if (success) {
            // Example: postComment's 5 for a top-level target at row 4 updates row 4 in place, and
            // its 1 for a comment on the video inserts the new row at index 0.
            val viewObject = viewObjectProvider.createViewObject(comment, context, actionDelegateProvider)
            if (targetComment == null) {
                recyclerView?.adapter?.addViewObject(position - 1, viewObject)
                if (isReply) {
                    val newComment = viewObject.data as Comment
                    newComment.rootCommentId = commentId
                }
            } else if (isReply) {
                // The quoted text is taken from fallbackContent when the target's state is -1,
                // from content otherwise.
                val newComment = viewObject.data as Comment
                newComment.replyToContent =
                    if (targetComment.state == -1) targetComment.fallbackContent else targetComment.content
                newComment.replyToId = targetComment.id
                recyclerView?.adapter?.addViewObject(position - 1, viewObject)
            } else {
                val newComment = viewObject.data as Comment
                newComment.rootCommentId = targetComment.id
                newComment.replyToId = targetComment.id
                (recyclerView?.adapter?.getViewObject(position - 1) as CommentWithMultipleReplyViewObject)
                    .updateOnPostSuccess(comment)
            }
            // Position 1 means the row went in at the top; the scroll is posted so it runs after
            // the adapter change is laid out.
            if (position == 1) {
                recyclerView?.post { recyclerView?.scrollToPosition(0) }
            }
            inputDialog?.isActivityGone()
            // reviewCount rises by one for every successful post, reply or not, before the Video
            // is broadcast.
            video?.let { it.reviewCount = it.reviewCount + 1L }
            // The key carries the Video (its new reviewCount) to every listener.
            LiveEventBus.get("video_comment_result", Video::class.java).post(video)
            trackPostComment(comment, targetComment, isReply)
        }
    }

    /**
     * Reports the post with three params. from_reviewId prefers topCommentId, then
     * parentCommentId, else empty; for example a blank topCommentId and parentCommentId "p" give
     * "p".
     */
    private fun trackPostComment(comment: Comment, targetComment: Comment?, isReply: Boolean) {
        val videoId = BaseTypeUtils.ensureStringValidate(video?.videoId)
        val params: MutableMap<String, Any> = LinkedHashMap()
        var fromReviewId = ""
        if (!comment.topCommentId.isNullOrBlank() || !comment.parentCommentId.isNullOrBlank()) {
            fromReviewId = if (comment.topCommentId.isNullOrBlank()) {
                comment.parentCommentId ?: ""
            } else {
                comment.topCommentId ?: ""
            }
        }
        params["from_reviewId"] = fromReviewId
        params["review_id"] = BaseTypeUtils.ensureStringValidate(comment.id)
        // No reply flag and no target gives level one; exactly one of the two gives level two;
        // both gives level three. && binds tighter than ||, which gives this grouping.
        params["comment_degree"] = if (!isReply && targetComment == null) {
            "一级"
        } else if (isReply && targetComment == null || !isReply && targetComment != null) {
            "二级"
        } else {
            "三级"
        }
        CommentStatTracker.reportPost(videoId, sourcePage, belongPage, params)
    }

    /**
     * Zero or negative coins show nothing; the tip text is resolved from the application context,
     * not the controller's context.
     */
    fun showCommentAward(coin: Int) {
        if (coin > 0) {
            val appContext = ApplicationStatus.getApplicationContext()
            val tip = appContext.resources.getString(R.string.post_comment_award_tip, coin)
            ToastUtil.show(tip)
        }
    }

    /**
     * On success the comment's row is found by equality and redrawn, and a short vibration marks a
     * new like. The like event is posted with an empty string whether or not the call succeeded.
     */
    fun onCommentLikeResult(success: Boolean, comment: Comment) {
        if (success) {
            val index = findCommentPosition(comment)
            if (index >= 0) {
                recyclerView?.adapter?.notifyItemChanged(index)
            }
            if (comment.isLiked) {
                VibrateUtil.vibrateShort()
            }
        }
        LiveEventBus.get("video_comment_like", String::class.java).post("")
    }

    /**
     * Linear scan comparing each row's data with equals; rows whose data is not a Comment never
     * match. Returns -1 for no list, an empty list or no match.
     */
    private fun findCommentPosition(comment: Comment): Int {
        if (recyclerView != null && !recyclerView!!.list.isEmpty()) {
            recyclerView!!.list.forEachIndexed { i, viewObject ->
                if (viewObject.data as? Comment == comment) {
                    return i
                }
            }
            return -1
        }
        return -1
    }

    /**
     * viewObject must be a CommentWithMultipleReplyViewObject with a non-null commentTv, which
     * anchors the menu. Each call replaces actionMenu, so dismissMenu closes only the latest
     * popup. Delete mode follows isOwnComment; copy puts content on the clipboard with an empty
     * label, report only shows a toast, reply reopens the input dialog aimed at this row, and
     * delete passes isAuthor to deleteComment.
     */
    fun showCommentMenu(context: Context, index: Int, data: Comment, viewObject: ViewObject<*>, isAuthor: Boolean = false) {
        val v: View = (viewObject as CommentWithMultipleReplyViewObject).commentTv!!
        // 自适应buttom位置
        val position: Pair<Int, Int>? = calcMenuPosition(viewObject)
        actionMenu = CommentMenuPopup(context)
            .setDeleteMode(data.isOwnComment)
            .setHandler(object : CommentMenuPopup.ActionListener {
                override fun copy() {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    val clip = ClipData.newPlainText("", data.content)
                    clipboard?.setPrimaryClip(clip)
                }

                override fun report() {
                    ToastUtils.showText(context.getString(R.string.report_success))
                }

                override fun reply() {
                    replyToComment(context, index, data, viewObject)
                }

                override fun delete() {
                    deleteComment(data, viewObject, isAuthor)
                }
            })
        val menu = actionMenu!!
        // calcMenuPosition returns null when no adapter is set; the popup is then built but not
        // shown.
        if (position != null) {
            menu.showAsDropDown(v, position.first, position.second)
        }
    }

    /**
     * 自适应评论菜单的位置：根据条目在列表中的位置，调整至可见
     */
    private fun calcMenuPosition(vo: ViewObject<*>?): Pair<Int, Int>? {
        // Offsets are measured from the anchor's bottom-left, as showAsDropDown takes them. The
        // menu is centred on the comment unless the comment's centre lies nearer the screen's left
        // edge than LARGE_SIZE / 2; then the negative screen x moves it to the left edge. Example:
        // a comment at screen x 20 with width 100 has its centre at 70; if 70 is under LARGE_SIZE
        // / 2, the x offset is -20.
        val vw: View = (vo as CommentWithMultipleReplyViewObject).commentTv!!
        val vwWidth = vw.width
        val vwHeight = vw.height
        val xPosition: Int

        // X轴： 若评论中心距屏幕左侧不足菜单宽度的一半，菜单贴屏幕左侧显示，否则相对评论居中
        val isTooSmall = ((vwWidth/2 + ViewUtils.getScreenX(vw)) < LARGE_SIZE/2)
        if (isTooSmall) {
            xPosition = -ViewUtils.getScreenX(vw)
        } else {
            // 横向居中
            xPosition = (vwWidth - LARGE_SIZE) / 2
        }

        // Y轴： 菜单默认在文字上方
        var yPosition = -(vwHeight + SMALL_SIZE + DensityUtils.dp2px(2.0f))
        // The default y offset lifts the menu above the text by the anchor height, SMALL_SIZE and
        // 2 dp.
        val viewObjects = recyclerView?.adapter?.viewObjects ?: return null
        val index = viewObjects.indexOf(vo)
        val scrollingItem = recyclerView?.layoutManager?.findViewByPosition(index)
        val offset = scrollingItem?.y?.toInt() ?: 0
        val menuHeight = MEDIUM_SIZE
        // offset is the row's top inside the list and is 0 when the row is not laid out. When the
        // row starts above the list by more than MEDIUM_SIZE, the menu moves down by the excess:
        // an offset of -300 with a menu height of 100 moves it down 200.
        if (offset < 0 && offset + menuHeight < 0) {
            // 如果菜单到不了视窗， 调整y坐标向下滚动
            val outOfHeight = Math.abs(offset + menuHeight)
            yPosition += outOfHeight
        }
        return Pair(xPosition, yPosition)
    }

    /**
     * Setters return this so the host can chain them; the values are read only by later calls, and
     * loadComments does nothing until setVideo has run.
     */
    fun setVideo(video: Video) = apply { this.video = video }

    fun setCommentId(commentId:String) = apply { this.commentId = commentId }

    fun setCommentReplyId(commentReplyId:String) = apply { this.commentReplyId = commentReplyId }

    fun setType(type: Int) = apply { this.type = type }

    fun setRecyclerView(recyclerView: CommonRecyclerViewEx) = apply { this.recyclerView = recyclerView }

    fun setPresenter(presenter: CommentContract.CommentActionCallback) = apply { this.presenter = presenter }

    fun setViewObjectProvider(viewObjectProvider: ItemConverterRegistry) = apply {
        this.viewObjectProvider = viewObjectProvider
    }

    fun setActionDelegateProvider(actionDelegateProvider: ObjectActionRouter) = apply {
        this.actionDelegateProvider = actionDelegateProvider
    }

    fun setSourcePage(sourcePage: String) = apply { this.sourcePage = sourcePage }

    fun setBelongPage(belongPage: String) = apply { this.belongPage = belongPage }

    /**
     * subCommentId becomes commentId, while the parent's id and its after value become
     * parentCommentId and replyTo, each passed through ensureStringValidate.
     */
    fun buildCommentExpand(parComment: Comment?, subCommentId: String?): CommentExpand{
        val commentExpand = CommentExpand()
        commentExpand.commentId = BaseTypeUtils.ensureStringValidate(subCommentId)
        commentExpand.parentCommentId = BaseTypeUtils.ensureStringValidate(parComment?.id)
        commentExpand.replyTo = BaseTypeUtils.ensureStringValidate(parComment?.after)
        return commentExpand
    }

    /**
     * 关闭评论操作菜单
     */
    fun dismissMenu() {
        actionMenu?.dismiss()
    }

    /**
     * Removes any earlier spinner first so only one is attached, then adds a new one to the
     * recycler view's parent, centred by constraints with a 30 dp bottom margin.
     */
    private fun showLoading() {
        hideLoading()
        loadingView = CustomLoadingView(context)
        val parent: ViewGroup? = recyclerView?.parent as? ViewGroup
        parent?.addView(loadingView, ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            topToTop = ConstraintSet.PARENT_ID
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            bottomToBottom = ConstraintSet.PARENT_ID
            bottomMargin = DensityUtils.dp2px(30.0f)
        })
    }

    private fun hideLoading() {
        loadingView?.removeSelf()
    }

    /**
     * Cancels the scope, so a delete still in flight never touches the list, and drops both
     * listeners.
     */
    fun release() {
        scope.cancel()
        deleteListener = null
        inputListener = null
    }

    /**
     * Same effect as setSourcePage, but it does not return the controller for chaining.
     */
    fun updateSourcePage(sourcePage:String) {
        this.sourcePage = sourcePage
    }

    /**
     * Implemented by the host to remove the deleted row; it is called on the main thread after the
     * server confirms a delete.
     */
    interface OnCommentDeletedListener {
        fun onCommentDeleted(comment: Comment, viewObject: ViewObject<*>)
    }

}

/*
 * Runs a video's comment section by loading comment pages and reply pages from CommentApi on the
 * io scheduler and turning them into ViewObjects through the view's provider. Results reach
 * CommentContract.CommentView on the main thread, and AutoDispose ties each subscription to the
 * view's lifecycle. The presenter holds the top-level paging state in afterCursor and hotIds.
 * Reply pages live in CommentRegistry.cachedReplyPages, keyed by parent comment id, and comments
 * in CommentRegistry.hiddenComments are dropped from reply lists. Posting builds a local Comment,
 * sends it, then puts it at the front of the target's first cached reply page; clearCache empties
 * both registry collections.
 */
package com.velberix.island.feed.comment

import android.content.Context
import android.widget.Toast
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.model.CommentExpand
import com.velberix.island.feed.comment.model.CommentResponse
import com.galbelix.account.export.services.AccountService
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.GsonUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import kotlin.collections.emptyList

class CommentPresenter(val context: Context, val view: CommentContract.CommentView) : CommentContract.CommentActionCallback {

    // 暂存分页游标afterCursor和热评id列表hotIds。
    @Volatile
    private var afterCursor: String? = null
    /**
     * Holds a JSON array of the first page's hot comment ids; buildCommentList writes it only for
     * a first page that has hot comments.
     */
    @Volatile
    private var hotIds: String? = null

    /**
     * Read once at construction and nullable; buildComment reads it through safe calls, so with no
     * service the author fields of a new comment stay null.
     */
    private var userService: AccountService?

    init {
        userService = AccountServiceLocator.getAccountService()
    }

    /**
     * The request is checked by EmptyCheckConsumer before mapping, so empty or failed responses
     * skip buildCommentList and arrive as errors. Success delivers the ViewObject list together
     * with a has-more flag.
     */
    override fun onLoadComments(videoId: String, topCommentId: String, topCommentReplyId: String, isLoadMore: Boolean) {
        // When isLoadMore is true, the stored cursor and hot ids are sent to continue paging.
        // Otherwise the request starts from the first page with "".
        val commentCursor = if (isLoadMore) BaseTypeUtils.ensureStringValidate(afterCursor) else ""
        val hotCommentIds = if (isLoadMore) BaseTypeUtils.ensureStringValidate(hotIds) else ""
        // Called synchronously before every request, including load-more calls.
        view.buildAuthorDescComment()
        val disposable = CommentApi.getService()
                .getCommentList(videoId, commentCursor, hotCommentIds, topCommentId, topCommentReplyId)
                .subscribeOn(Schedulers.io())
                .doOnNext(EmptyCheckConsumer(isLoadMore))
                .map { commentModelBase ->
                    buildCommentList(commentModelBase, isLoadMore)
                }.observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(view.getLifecycleProvider()))

        // The has-more flag is read on the main thread after buildCommentList stored the new
        // cursor on the io thread; a null or empty cursor means no further page.
        disposable.subscribe(Consumer<ArrayList<ViewObject<*>>> { voList ->
            view.onCommentLoaded(voList, isLoadMore, !afterCursor.isNullOrEmpty())
        }, Consumer { throwable ->
            throwable.printStackTrace()
            // Only ApiException types EMPTY and FULL reach the view. Any other ApiException, such
            // as STATUS from EmptyCheckConsumer, calls no view method, and non-ApiException errors
            // report a load failure.
            if (throwable is ApiException) {
                if (throwable.getErrorType() == ApiException.ErrorType.EMPTY) {
                    view.onEmptyData()
                    if (!isLoadMore) {
                        // An empty first page resets the shown comment count to 0; an empty
                        // load-more page leaves the count untouched.
                        LiveEventBus.get("video_comment_count_update", Long::class.java)
                                .post(0L)
                    }
                } else if (throwable.getErrorType() == ApiException.ErrorType.FULL) {
                    view.onNoMoreData()
                }
            } else {
                view.onLoadFailed(isLoadMore)
            }
        })
    }

    /**
     * Top and hot comments, hot ids and the total are taken only from the first page (isLoadMore
     * false). Later pages add just commentList and a new cursor.
     */
    private fun buildCommentList(commentModelBase: ModelBase<CommentResponse>, isLoadMore: Boolean): ArrayList<ViewObject<*>> {
        val voList = ArrayList<ViewObject<*>>()
        // The cursor is overwritten on every page, so a page whose cursor is null ends paging
        // through the has-more flag in onLoadComments.
        afterCursor = commentModelBase.data.after
        var topComment = commentModelBase.data.top
        // Items are ordered top comment, then hot comments, then regular comments. For example, a
        // first page with a top comment, 2 hot and 10 regular yields 13 ViewObjects.
        if (topComment != null && !isLoadMore) {
            voList.add(view.viewObjectProvider.createViewObject(topComment, context, view.actionDelegateProvider))
        }

        if (!commentModelBase.data.hotCommentList.isNullOrEmpty() && !isLoadMore) {
            val hotCommentIdList = ArrayList<String?>()
            for (hotComment in commentModelBase.data.hotCommentList) {
                hotCommentIdList.add(hotComment.id)
                voList.add(view.viewObjectProvider.createViewObject(hotComment, context, view.actionDelegateProvider))
            }
            // Serialized with Gson as a JSON array string, so ids a and b become ["a","b"], which
            // later load-more requests send back.
            hotIds = GsonUtils.toJson(hotCommentIdList)
        }

        val iterator = commentModelBase.data.commentList.iterator()
        while (iterator.hasNext()) {
            val comment = iterator.next()
            voList.add(view.viewObjectProvider
                    .createViewObject(comment, context, view.actionDelegateProvider))
        }

        if (!isLoadMore) {
            // The total from the first page only drives the shared count update; later pages never
            // repost it.
            LiveEventBus.get("video_comment_count_update", Long::class.java)
                    .post(commentModelBase.data.total.toLong())
        }
        return voList
    }

    /**
     * Looks for a cached reply page requested with the current after cursor and requests one from
     * the network when none exists. It drops hidden comments, builds ViewObjects, and pairs them
     * with the page's next cursor.
     */
    override fun onReplyAction(commentExpand: CommentExpand, commentPosition: Int) {
        fetchReplies(commentExpand)
                .flatMap { pairList ->
                     val replyPair = pairList.firstOrNull { it.first == commentExpand.after }
                     if (pairList.isEmpty() || replyPair == null) {
                         requestReplies(commentExpand)
                     } else {
                         Observable.just(replyPair.second)
                     }
                 }
                .map {
                    val commentList = it.commentList
                    val voList = ArrayList<ViewObject<*>>()
                    val iterator = commentList.iterator()
                    while (iterator.hasNext()) {
                        val comment = iterator.next()

                        // Membership is tested with the Comment's own equality against comments
                        // passed to addHiddenComment.
                        if (CommentRegistry.hiddenComments.contains(comment)) {
                            continue
                        }

                        // Stamping the parent id lets buildComment treat a reply to this comment
                        // as a nested reply.
                        comment.parentCommentId = commentExpand.commentId
                        voList.add(view.viewObjectProvider
                                .createViewObject(comment, context, view.actionDelegateProvider))
                    }
                    Pair(it.after, voList)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(view.getLifecycleProvider()))
                .subscribe({
                    // Storing the next cursor makes the following tap ask for the next page.
                    commentExpand.after = it.first
                    // COLLAPSE once the cached reply count reaches replyCount, EXPAND otherwise.
                    // For example, with replyCount 12 and 10 cached the status is EXPAND, and with
                    // 12 cached it is COLLAPSE.
                    commentExpand.expandStatus =
                            if (!(commentExpand.replyCount > countReplies(BaseTypeUtils.ensureStringValidate(commentExpand.commentId)))) CommentExpand.ExpandStatus.COLLAPSE else CommentExpand.ExpandStatus.EXPAND
                    view.onReplyLoaded(commentExpand, it.second, commentPosition)
                }, {
                    // FULL means the server had no more replies, so the control collapses; any
                    // other error keeps EXPAND so the user can retry.
                    if (it is ApiException && it.getErrorType() == ApiException.ErrorType.FULL) {
                        commentExpand.expandStatus = CommentExpand.ExpandStatus.COLLAPSE
                    } else {
                        commentExpand.expandStatus = CommentExpand.ExpandStatus.EXPAND
                    }
                    view.onReplyLoadFailed(commentExpand, commentPosition)
                })
    }

    /**
     * Never errors: an id with no or empty cache yields an empty list, which makes onReplyAction
     * fall back to the network.
     */
    private fun fetchReplies(commentExpand: CommentExpand): Observable<List<Pair<String, CommentResponse>>> {

        val pairList = CommentRegistry.cachedReplyPages[commentExpand.commentId]
        return if (pairList.isNullOrEmpty()) {
            Observable.just(emptyList())
        } else {
            Observable.just(pairList)
        }
    }

    /**
     * ReplyCheckConsumer runs before ReplyCacheMapper, so non-200 or empty responses throw and are
     * not cached.
     */
    private fun requestReplies(commentExpand: CommentExpand): Observable<CommentResponse> {
        return CommentApi.getService()
                .getReplyList(BaseTypeUtils.ensureStringValidate(commentExpand.videoId),
                        BaseTypeUtils.ensureStringValidate(commentExpand.commentId),
                        BaseTypeUtils.ensureStringValidate(commentExpand.after),
                        BaseTypeUtils.ensureStringValidate(commentExpand.topIds),
                        BaseTypeUtils.ensureStringValidate(commentExpand.topCommentId))
                .subscribeOn(Schedulers.io())
                .doOnNext(ReplyCheckConsumer.INSTANCE)
                .map(ReplyCacheMapper(commentExpand))
    }

    /**
     * Sums commentList sizes over all cached pages for the id; hidden and locally prepended
     * comments count too. For example, pages of 10 and 3 give 13, and an uncached id gives 0.
     */
    fun countReplies(commentId: String): Int {
        var count = 0
        val pairList = CommentRegistry.cachedReplyPages[commentId]
        if ( !pairList.isNullOrEmpty()) {
            for ( pair in pairList) {
                val resp = pair.second
                count += resp.commentList.size
            }
        }
        return count
    }

    /**
     * The post target is c.sourceId when the replied-to comment has targetIndex -1; otherwise it
     * is that comment's id. With no comment the id is null before ensureStringValidate.
     */
    override fun onPostComment(videoId: String, comment: Comment?, text: String, position: Int) {

        val c = buildComment(videoId, comment, text)
        val commentId =
                if (comment != null && comment.targetIndex == -1) { c.sourceId }
                else { comment?.id }

        CommentApi.getService()
                .postComment(videoId, BaseTypeUtils.ensureStringValidate(commentId), text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(view.getLifecycleProvider()))
                .subscribe({
                    // Only status 200 counts as success; the server's new id is then written onto
                    // the local comment.
                    var status = true
                    if ( it.status != 200) {
                        status = false
                    }
                    if ( status ) {
                        c.id = it.data.commentId
                        if ( it.data.awardTaskFinished ) {
                            view.onPostCommentTaskFinished(it.data.awardCoin)
                        }
                    } else {
                        // Status 2005 shows the server's own message; any other failing status
                        // shows the generic failure string.
                        if (it.status == 2005) {
                            CustomToast.makeText(it.msg, Toast.LENGTH_SHORT).show()
                        } else {
                            CustomToast.makeTextFromResource(R.string.comment_post_failed, Toast.LENGTH_SHORT).show()
                        }
                    }

                    // The view receives the local comment whatever the status, along with the
                    // original target comment.
                    view.onPostCommentResult(c, status, position, comment)

                    // With scene 0 the new comment is cached under the target's parent id,
                    // otherwise under the target's own id. When comment is null, id is null and
                    // nothing is prepended.
                    val id = if (comment?.scene == 0) {
                        comment.parentCommentId
                    } else {
                        comment?.id
                    }
                    id?.let {
                        prependComment(it, c)
                    }
                }, { _ ->
                    view.onPostCommentResult(c, false, position)
                })
    }

    /**
     * Same flow as onPostComment, but buildComment gets no target, so no parent or source fields
     * are set, and the cache key is replyId itself.
     */
    override fun onPostReply(videoId: String, replyId: String?, text: String, position: Int) {
        val c = buildComment(videoId, null, text)
        CommentApi.getService()
                .postComment(videoId, BaseTypeUtils.ensureStringValidate(replyId), text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(view.getLifecycleProvider()))
                .subscribe({
                    var status = true
                    if ( it.status != 200) {
                        status = false
                    }
                    if ( status ) {
                        c.id = it.data.commentId
                        if ( it.data.awardTaskFinished ) {
                            view.onPostCommentTaskFinished(it.data.awardCoin)
                        }
                    } else {
                        if (it.status == 2005) {
                            CustomToast.makeText(it.msg, Toast.LENGTH_SHORT).show()
                        } else {
                            CustomToast.makeTextFromResource(R.string.comment_post_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                    view.onPostCommentResult(c, status, position, null)
                    replyId?.let {
                        prependComment(replyId, c)
                    }
                }, { _ ->
                    view.onPostCommentResult(c, false, position)
                })
    }

    /**
     * Inserts into the first cached page at index 0, so a cached reply load shows the new comment
     * first and countReplies includes it. With no cached pages for the id nothing changes.
     */
    private fun prependComment(commentId: String, comment: Comment) {
        val pairList = CommentRegistry.cachedReplyPages[commentId]
        pairList?.get(0)?.second?.commentList?.add(0, comment)
        pairList?.let {
            CommentRegistry.cachedReplyPages.put(commentId, it)
        }
    }

    fun buildComment(videoId: String, comment: Comment?, text: String): Comment {
        // build a new own comment signed with the current user's info.
        val c = Comment()
        c.isOwnComment = true
        c.text = text
        c.videoId = videoId
        if (comment != null) {
            // A target without a parent is top-level, so the new comment becomes its direct reply.
            // Otherwise the source fields are copied so the reply names the person answered and
            // shares the target's parent.
            if (comment.parentCommentId.isNullOrEmpty()) {
                c.parentCommentId = comment.id
            } else {
                // With targetIndex 0 the target itself becomes the source; otherwise the target's
                // own sourceId is carried forward.
                c.sourceId = if (comment.targetIndex == 0) comment.id else comment.sourceId
                c.sourceNickName = comment.nickName
                c.sourceUserId = comment.userId
                c.sourceHeadIcon = comment.headIcon
                c.parentCommentId = comment.parentCommentId
            }
        }
        // Local time in epoch milliseconds, set before the server has seen the comment.
        c.time = System.currentTimeMillis()
        c.headIcon = userService?.getUser()?.avatarUrl
        c.userId = userService?.getUser()?.userId
        c.nickName = userService?.getUser()?.nickname
        return c
    }

    override fun onLikeComment(comment: Comment, supported: Boolean) {
        sendLikeRequest(comment, supported)
    }

    /**
     * On status 200 isSupport is set to the requested value and supportNum moves by one, for
     * example 5 to 6 on a like or 5 to 4 on an unlike. On failure both stay unchanged and the view
     * gets false.
     */
    private fun sendLikeRequest(comment: Comment, supported: Boolean) {
        val disposable = CommentApi.getService()
                .favoriteComment(BaseTypeUtils.ensureStringValidate(comment.userId), BaseTypeUtils.ensureStringValidate(comment.videoId),
                        BaseTypeUtils.ensureStringValidate(comment.id), supported)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(view.getLifecycleProvider()))
        disposable.subscribe({
            var status = true
            if (it.status != 200) {
                status = false
            }
            if (status) {
                comment.isSupport = supported
                comment.supportNum = if (comment.isSupport) { comment.supportNum + 1 } else { comment.supportNum - 1 }
            }
            view.onLikeCommentResult(status, comment)
        }, {
            view.onLikeCommentResult(false, comment)
        })
    }

    /**
     * Affects only reply lists built by onReplyAction, not the top-level comment list.
     */
    fun addHiddenComment(comment: Comment) {
        CommentRegistry.hiddenComments.add(comment)
    }

    /**
     * Both collections belong to the shared CommentRegistry, so after this the next reply
     * expansion goes to the network and earlier hidden comments reappear.
     */
    fun clearCache() {
        CommentRegistry.cachedReplyPages.clear()
        CommentRegistry.hiddenComments.clear()
    }
}

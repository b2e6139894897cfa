/*
 * Shows a paged list of comment and reply messages in a LoadingRecyclerLayout and sends each row's
 * taps to a user page, a reply dialog or a video detail screen. onCreateView inflates and sets up
 * the list, then starts the first load. Each page comes from getReplyObservable, which fetches
 * replies using the stored cursor and maps them to a status code plus the records. Each
 * MessageRecord is drawn by CommentReplyViewObject. The cursor endMark and the flag hasMore are
 * shared between the request steps and survive across loads.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.util.Pair
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.user.R
import com.velberix.island.user.activity.UserActivity
import com.velberix.island.user.message.MessageRecord
import com.velberix.island.user.net_service.UserFeedService
import com.velberix.island.user.vo.CommentReplyViewObject
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.error.ApiException
import com.galbelix.feedlist.common_recycler_layout.LoadingRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.RefreshLayoutParams
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.materialrefresh.MaterialRefreshLayout
import com.galbelix.feedlist.materialrefresh.MaterialRefreshListener
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class MessageCommentListFragment: BaseFragment2() {
    companion object {
        const val TITLE = "评论"
    }

    /**
     * Assigned in onCreateView before initListView runs, so every later access relies on
     * onCreateView having run first.
     */
    private lateinit var baseListView: LoadingRecyclerLayout
    /**
     * Written in doOnNext and read by the map step of the same response to choose the page status
     * code.
     */
    private var hasMore = false
    /**
     * Pagination cursor taken from the response's after field. It stays empty until a response
     * carries a non-empty after, and a response without one keeps the previous cursor.
     */
    private var endMark = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseListView = LayoutInflater.from(activity).inflate(
            R.layout.fragment_message_comment_liked, container, false
        ) as LoadingRecyclerLayout

        // initListView ends with reloadData, so the first page request starts here, before
        // onViewCreated.
        initListView()
        return baseListView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initListView disables refresh, so it must be turned back on here, after that call, for
        // pull-to-refresh to work. A refresh reloads through the same data source.
        baseListView.enableRefresh()
        baseListView.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                baseListView.reloadData()
            }
        })
    }
    private fun initListView() {
        baseListView.overScrollMode = View.OVER_SCROLL_NEVER
        baseListView.initDataSource(lifecycleProvider,
            object : LoadingRecyclerLayout.PageDataSource {
                // Only loadType 1 is treated as load-more and sends endMark. Any other value
                // requests without a cursor.
                override fun loadPage(loadType: Int): Observable<Pair<Int, List<Any?>>> {
                    return getReplyObservable(loadType == 1)
                }
            })
        baseListView.setPreload(true)
        baseListView.disableRefresh()
        baseListView.setEmptyView(R.layout.comment_empty_view)
        baseListView.setRefreshLayoutParam(RefreshLayoutParams().setOverlay(true).setWaveShow(false).setWaveHeight(48).setProgressColors(
                resources.getIntArray(R.array.material_colors)
            )
        )
        baseListView.setErrorViewClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                baseListView.reloadData()
            }
        })

        // register
        baseListView.registerViewObject(MessageRecord::class.java) { data, context, actionDelegateFactory, viewObjectFactory ->
            CommentReplyViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        }
        // Each action id is bound to a handler that receives the tapped row's MessageRecord and
        // its position.
        baseListView.registerAction(R.id.vo_action_comment_open_user, MessageRecord::class.java, ::openUserPage)
        baseListView.registerAction(R.id.vo_action_comment_reply, MessageRecord::class.java, ::openReply)
        baseListView.registerAction(R.id.vo_action_comment_open_video, MessageRecord::class.java, ::openVideo)

        baseListView.setEventListener(object : LoadingRecyclerLayout.LoadingEventListener() {
            override fun onEmpty() {
                super.onEmpty()
                // Replaces the default empty-state texts. The safe calls skip this when the empty
                // layout or either text view is absent.
                baseListView.emptyLayout?.findViewById<TextView>(R.id.tv_error_tips)?.apply {
                    text = this@MessageCommentListFragment.resources.getString(R.string.message_empty_hint)
                }
                baseListView.emptyLayout?.findViewById<TextView>(R.id.tv_error_tips_second)?.apply {
                    text = this@MessageCommentListFragment.resources.getString(R.string.comment_publish_tip)
                }
            }
        })
        baseListView.reloadData()
    }

    private fun openUserPage(context: Context, position: Int, data: MessageRecord, vo: ViewObject<*>) {
        // Ignores a tap that follows another too quickly, so only one user page opens.
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        var activity = requireActivity()
        UserActivity.start(activity, data.userInfo, "消息评论")
    }

    private fun openVideo(context: Context, position: Int, data: MessageRecord, vo: ViewObject<*>) {
        if (ClickUtils.isFastDoubleClick()) {
            return
        }
        // A status containing "-" marks the video as deleted. Such a tap only shows a toast and
        // does not navigate.
        if (data.announceInfo?.status?.contains("-") == true) {
            ToastUtils.showRes(R.string.video_deleted_tip)
            return
        }

        val builder = DefaultUriRequest(context, "/video_detail")
        builder.putExtra("myVideoType", "message")
        builder.putExtra("myVideoCurrent", data.announceInfo as Parcelable?)
        builder.putExtra("userInfo", data.announceInfo?.authorInfo as Parcelable?)
        builder.putExtra("comment_reply_time", data.time)
        builder.putExtra("single_video", true)
        builder.putExtra("data_type", 6)
        builder.putExtra("open_comment", true)
        // Null when the host activity is not a BaseActivity2.
        builder.putExtra("source_page", (activity as? BaseActivity2)?.getPageName())
        builder.putExtra("is_from_message_page", true)
        builder.putExtra("message_type", data.type)
        // The comment to highlight is passed only when the comment, the replied-to comment and its
        // thread are all online. Otherwise the video opens without a target comment.
        if (data.detail.online && data.detail.parentOnline && data.detail.rootOnline) {
            // CommentAnnounce highlights the comment itself and passes its author. ReplyComment
            // highlights the parent comment, using its content, and adds the o2o_path string. Any
            // other type opens the video with no target comment.
            when (data.type) {
                "CommentAnnounce" -> {
                    builder.putExtra("top_comment_user_info", data.userInfo as Parcelable?)
                    builder.putExtra("top_comment_id", data.detail.id)
                    builder.putExtra("comment_reply_content", data.detail.content)
                }
                "ReplyComment" -> {
                    builder.putExtra("top_comment_id", data.detail.parentId)
                    builder.putExtra("comment_reply_content", data.detail.parentContent)
                    builder.putExtra("o2o_path", resources.getString(R.string.path_message))
                }
            }
        }
        builder.start()
    }
    private fun openReply(context: Context, position: Int, data: MessageRecord, vo: ViewObject<*>) {
        // Each of the feed service, the sender's nickname and the video id is required. If any is
        // null, the tap does nothing.
        val service = FeedServiceHolder.getFeedService() ?: return
            val toName = data.userInfo?.nickname ?: return
            val videoId = data.announceInfo?.videoId ?: return
            val topCommentId = data.detail.id
            // The reply targets detail.id and is addressed to the message's sender. The callback
            // only toasts success or failure from the boolean result.
            service.showCommentInputDialog(context, toName,
                videoId, topCommentId,
                data, lifecycleProvider, 1) { _: String, _: Any?, result: Boolean ->
                ToastUtils.showText(if (result) "回复成功" else "回复失败")
            }
    }

    private fun getReplyObservable(isLoadMore: Boolean): Observable<Pair<Int, List<Any?>>> {
        // A fresh load passes null, so the server returns the first page. A load-more passes the
        // last stored cursor.
        return UserFeedService.HOLDER.get().getReply(if (isLoadMore) endMark else null)
            .subscribeOn(Schedulers.io())
            .doOnNext { response ->
                if (response.status != 200) {
                    // Throwing inside doOnNext turns the response into an error emission, so no
                    // records reach the list for this page.
                    throw ApiException(
                        ApiException.ApiErrorType.STATUS,
                        "request status error status=" + response.status,
                        response.url,
                        response.msg
                    )
                }
                // Posts a reply_num of 0 on the user_message bus only while no cursor has been
                // stored, that is, until a response has supplied a non-empty after.
                if (endMark.isNullOrEmpty()) {
                    LiveEventBus.get("user_message", kotlin.Pair::class.java).post(kotlin.Pair("reply_num", 0))
                }
                if (!response.data.after.isNullOrEmpty()) {
                    endMark = response.data.after!!
                }
                // The map step turns this flag into status 1 when more pages remain and 2
                // otherwise. For example, hasMore false yields Pair(2, records), which ends
                // paging.
                hasMore = response.data.hasMore
            }
            .map<Pair<Int, List<Any?>>> { response ->
                Pair(if (hasMore) 1 else 2, response.data.records as MutableList<Any?>)
            }
    }

    override fun getTagName(): String {
        // Uses the runtime class's simple name as the tag, so a subclass reports its own name.
        return this.javaClass.simpleName
    }
    override fun getFragmentTitle() = "message_reply"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Shows a paged list of "like" message records that the user can pull to refresh. The list layout
 * asks getLikedObservable for each page: page 1 is requested with a null cursor and later pages
 * with the stored endMark. In doOnNext the response status is checked, the cursor and hasMore are
 * updated, and a like count of 0 is posted once. Then map turns the response into a (state code,
 * records) pair. CommentLikedFactory builds the rows, and two registered actions open either the
 * operator's user page or the video detail.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.util.Pair
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.user.R
import com.velberix.island.user.activity.UserActivity
import com.velberix.island.user.message.MessageLikedRecord
import com.velberix.island.user.message.MessageRecordsData
import com.velberix.island.user.net_service.UserFeedService
import com.velberix.island.user.vo.CommentLikedViewObject
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.common_recycler_layout.LoadingRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.RefreshLayoutParams
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.materialrefresh.MaterialRefreshLayout
import com.galbelix.feedlist.materialrefresh.MaterialRefreshListener
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class MessageCommentLikedFragment : BaseFragment2() {

    private lateinit var baseListView: LoadingRecyclerLayout
    /**
     * Set from each response in doOnNext and read by map on the same emission, so doOnNext must
     * run before map.
     */
    private var hasMore = false
    /**
     * Paging cursor for the next request. It is only overwritten with non-empty values, so a last
     * page without a cursor leaves the previous one in place.
     */
    private var endMark: String = ""

    companion object {
        const val TITLE = "赞"
    }


    override fun getFragmentTitle(): String {
        return "message_like"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root is the list layout itself. It must be assigned before initListView,
        // which configures it.
        baseListView = LayoutInflater.from(activity).inflate(
            R.layout.fragment_message_comment_liked,
            container,
            false
        ) as LoadingRecyclerLayout
        initListView()
        return baseListView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh is disabled in initListView and turned back on here, once the view exists; a
        // pull then reloads from page 1.
        baseListView.enableRefresh()
        baseListView.setMaterialRefreshListener(object : MaterialRefreshListener() {
            override fun onRefresh(materialRefreshLayout: MaterialRefreshLayout) {
                baseListView.reloadData()
            }
        })
    }

    override fun onLazyInit() {
        super.onLazyInit()
        // The first load waits for onLazyInit instead of running when the view is created.
        baseListView.reloadData()
    }

    private fun initListView() {
        baseListView.overScrollMode = View.OVER_SCROLL_NEVER
        // The list passes a page number. Only page 1 counts as a refresh and sends a null cursor,
        // and every other page sends endMark.
        baseListView.initDataSource(
            lifecycleProvider
        ) { page -> getLikedObservable(page == 1) }
        baseListView.setPreload(true)
        baseListView.disableRefresh()
        baseListView.setEmptyView(R.layout.comment_empty_view)
        baseListView.setRefreshLayoutParam(
            RefreshLayoutParams()
                .setPullEnabled(true)
                .setLoadMoreEnabled(false) // 上拉加载不允许
                .setHeaderOffset(48)
                .setProgressColors(resources.getIntArray(R.array.material_colors))
        )
        baseListView.setErrorViewClickListener {
            baseListView.reloadData()
        }
        // Each MessageLikedRecord in a page is turned into a row by CommentLikedFactory.
        baseListView.registerViewObject(
            MessageLikedRecord::class.java, CommentLikedFactory
        )
        baseListView.registerAction(
            R.id.vo_action_comment_open_user,
            MessageLikedRecord::class.java,
            ActionHandler { context: Context, i: Int, t: MessageLikedRecord, viewObject: ViewObject<*> ->
                openUserPage(context, i, t, viewObject)
            }
        )
        baseListView.registerAction(
            R.id.vo_action_comment_open_video,
            MessageLikedRecord::class.java,
            ActionHandler { context: Context, i: Int, t: MessageLikedRecord, viewObject: ViewObject<*> ->
                // 跳转视频详情
                openVideo(context, i, t, viewObject)
            }
        )
        baseListView.setEventListener(object :
            LoadingRecyclerLayout.LoadingEventListener() {
            // Puts the like-specific hint texts into the empty layout. The safe calls skip any
            // TextView the layout lacks.
            override fun onEmpty() {
                super.onEmpty()
                baseListView.emptyLayout?.findViewById<TextView>(R.id.tv_error_tips)
                    ?.setText(resources.getString(R.string.message_like_empty_hint))
                baseListView.emptyLayout
                    ?.findViewById<TextView>(R.id.tv_error_tips_second)
                    ?.setText(resources.getString(R.string.comment_publish_tip))
            }
        })
    }

    private fun getLikedObservable(isRefresh: Boolean): Observable<Pair<Int, List<Any?>>> {
        return UserFeedService.HOLDER.getService()
            .getFavList(if (isRefresh) null else endMark).subscribeOn(Schedulers.io())
            .doOnNext(Consumer<ModelBase<MessageRecordsData<MessageLikedRecord>>> {
                // 数据错误处理
                if (it.status != 200) {
                    // Any status other than 200 is thrown as an ApiException. The error then
                    // travels down the stream, so map and the cursor update are skipped.
                    throw ApiException(
                        ApiException.ApiErrorType.STATUS, "request status error status=" + it.status,
                        it.url, it.msg
                    )
                }
                if (endMark.isEmpty()) {
                    // Posted only while endMark is still empty, that is, before any response has
                    // carried a cursor.
                    LiveEventBus.get("user_message", kotlin.Pair::class.java).post(kotlin.Pair("like_num", 0))
                }
                val tmpEndMark = it.data.after
                if (!tmpEndMark.isNullOrEmpty()) {
                    endMark = tmpEndMark
                }
                // Example: after = "abc" sets endMark to "abc" and hasMore to true. A null or
                // empty after leaves endMark unchanged and sets hasMore to false.
                hasMore = !tmpEndMark.isNullOrEmpty()
            })
            .map(Function<ModelBase<MessageRecordsData<MessageLikedRecord>>, Pair<Int, List<Any?>>> {
                // The state code is 2 when the response had no cursor and 1 otherwise. The records
                // list is handed to the list layout as a mutable list of Any?.
                Pair((if (!hasMore) 2 else 1), it.data.records as MutableList<Any?>)
            })
    }

    private fun openUserPage(
        context: Context,
        position: Int,
        t: MessageLikedRecord,
        last: ViewObject<*>
    ) {
        // A tap that comes too soon after the previous one is ignored.
        if (ClickUtils.isFastClick()) {
            return
        }
        // Opens the page of the record's operator, not the video author.
        UserActivity.start(requireActivity(), t.operatorInfo, "消息评论")
    }

    private fun openVideo(
        context: Context,
        position: Int,
        t: MessageLikedRecord,
        last: ViewObject<*>
    ) {
        if (ClickUtils.isFastClick()) {
            return
        }
        // A video whose status contains "-" is treated as deleted: a toast is shown and nothing is
        // opened. A null videoInfo or status makes the check false, so navigation goes ahead.
        if (t.videoInfo?.status?.contains("-") == true) {
            ToastUtils.showRes(R.string.video_deleted_tip)
            return
        }
        // Routes to the video detail page in single-video, immersive mode. The extras carry the
        // video, its author and a source tag.
        DefaultUriRequest(context, "/video_detail").apply {
            putExtra("myVideoType", "message")
            putExtra("myVideoCurrent", t.videoInfo)
            putExtra("userInfo", t.videoInfo?.authorInfo)
            putExtra("single_video", true)
            putExtra("data_type", 6)
            putExtra("immersive_watch_mode", true)
            // This is null when the hosting activity is not a BaseActivity2.
            putExtra("source_page", (activity as? BaseActivity2)?.getPageName())
        }.start()
    }

    /**
     * A stateless singleton that wraps each MessageLikedRecord in a CommentLikedViewObject, using
     * the context and the action and factory resolvers the list supplies.
     */
    object CommentLikedFactory : ItemListener<MessageLikedRecord> {
        override fun createViewObject(
            data: MessageLikedRecord,
            context: Context,
            actionDelegateFactory: ActionResolver,
            viewObjectFactory: ViewObjectFactory
        ): ViewObject<*> {
            return CommentLikedViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTagName(): String {
        // The tag is the runtime class's simple name, so a subclass reports its own name.
        return javaClass.simpleName
    }
}

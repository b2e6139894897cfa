package com.velberix.island.feed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.datasource.IslandFeedDataSource
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.fragment.ChannelFeedFragment2
import com.velberix.island.feed.model.EmptyItemModel
import com.velberix.island.feed.vo.EmptyViewObject
import com.velberix.island.feed.vo.IslandGroupViewObject
import com.velberix.island.feed.vo.TimelineHorizontalViewObject
import com.velberix.island.feed.vo.TimelineVerticalViewObject
import com.velberix.island.user.export.model.IslandGroupInfo
import com.velberix.island.user.export.model.UserInfo
import com.galbelix.commonbase.util.ViewClickUtils
import com.galbelix.feedlist.common_recycler_layout.action.ActionDelegateFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectProvider
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenterImpl
import com.galbelix.feedlist.info_stream_architecutre.config.DefaultPresenterConfig
import com.galbelix.feedlist.info_stream_architecutre.contract.DataLoadListener
import com.galbelix.feedlist.info_stream_architecutre.contract.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.contract.InfoStreamView
import com.galbelix.feedlist.info_stream_architecutre.contract.LoadType
import com.galbelix.feedlist.info_stream_architecutre.data.FeedDataSource
import com.galbelix.feedlist.info_stream_architecutre.listener.RefreshListener
import com.qmuiteam.qmui.widget.QMUITopBar
import com.xiaomi.bn.utils.coreutils.BarUtils
import com.xiaomi.bn.utils.coreutils.SizeUtils

/**
 * Follow feed page: adds its own top bar above the list, refreshes on each resume after the first
 * load, and turns off load-more when only the group header and the empty placeholder remain.
 */
class FollowFeedFragment : ChannelFeedFragment2() {
    /**
     * Stays true until the presenter's loadData runs once, so onResume does not start a second
     * refresh on top of the initial load.
     */
    private var isFirstLoad = true

    @SuppressLint("ResourceType")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass call builds mRootView and commonRecyclerLayout, which everything below
        // uses, so it must run first.
        super.onCreateView(inflater, container, savedInstanceState)
        // mRootView is passed only to resolve layout params; the bar is attached later by addView
        // with constraint params.
        val root = inflater.inflate(R.layout.layout_def_topbar, mRootView, false) as QMUITopBar
        val left = root.addLeftTextButton(R.string.focus, -1).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black_type1))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(19f).toFloat())
            setTypeface(null, Typeface.BOLD)
        }
        // Cast with as? so that, if the parent is not a RelativeLayout, the margin is skipped
        // instead of throwing.
        val params: RelativeLayout.LayoutParams? = left.layoutParams as? RelativeLayout.LayoutParams
        params?.marginStart = SizeUtils.dp2px(4f)
        // Tapping the title reloads the list when it already has content
        ViewClickUtils.setOnClick(left, EmptyStateRetryAction())
        val right = root.addRightImageButton(R.drawable.ic_right_back, -1)
        right.setOnClickListener(HomeTabClickListener)
        val params2: RelativeLayout.LayoutParams? = right.layoutParams as? RelativeLayout.LayoutParams
        params2?.marginEnd = SizeUtils.dp2px(6f)
        // MATCH_CONSTRAINT stretches the bar from start to end. With top and bottom both tied to
        // the parent, verticalBias 0 pins it to the top, and topMargin places it below the status
        // bar.
        val topBarParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, resources.getDimensionPixelSize(R.dimen.title_bar_height)).apply {
            // The id must be set before the ConstraintSet below, which anchors the list to
            // root.id.
            root.id = R.id.top_bar
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            verticalBias = 0f
            topMargin = BarUtils.getStatusBarHeight()
        }
        mRootView!!.addView(root, topBarParams)

        // Cloned after addView so the set includes the bar; the list's top is then tied to the
        // bar's bottom.
        ConstraintSet().apply {
            clone(mRootView)
            connect(commonRecyclerLayout.id, ConstraintSet.TOP, root.id, ConstraintSet.BOTTOM)
            applyTo(mRootView)
        }
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped because the initial load already fetches data.
        if (!isFirstLoad) {
            infoStreamPresenter?.refresh(true, false)
        }
        // Posted on every resume, including the first.
        LiveEventBus.get("focus_page_resume").post("")
    }

    override fun createPresenter(viewModelProvider: InfoStreamView?): InfoStreamPresenter {
        return object : InfoStreamPresenterImpl(viewModelProvider, createFeedDataSource(), DefaultPresenterConfig()) {
            override fun start(refreshList: Boolean) {
                // Registered on every start call. Each Video goes through createVideoObject.
                addViewObject(Video::class.java, ViewObjectProvider<Video> { data, context, actionDelegateFactory, viewObjectFactory ->
                    createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                })

                addViewObject(IslandGroupInfo::class.java, IslandGroupFactory)

                addViewObject(EmptyItemModel::class.java, EmptyViewFactory)

                addEventHandle(R.id.vo_action_post_item_click, Video::class.java, PostItemClickFunction(this@FollowFeedFragment))

                addEventHandle(R.id.vo_action_post_avatar_click, Video::class.java, AvatarClickFunction(this@FollowFeedFragment))
                addEventHandle(R.id.vo_action_open_comment_tab, Video::class.java, CommentTabClickFunction(this@FollowFeedFragment))

                // With lazy loading the base start is not called here, so no load begins from this
                // method.
                if (!mIsLazyLoad) {
                    super.start(false)
                }
                // Tapping the empty view does nothing in this feed.
                commonRecyclerLayout.setEmptyViewClickListener(null)
            }

            override fun loadData(reqParam: LoadType?) {
                super.loadData(reqParam)
                // Cleared after the base load call, so every later resume triggers a refresh.
                isFirstLoad = false
            }

            override fun onLoadFinished() {
                super.onLoadFinished()
                val datas = viewModelProvider?.viewObjects
                // Only the group header and the empty placeholder are shown
                if (datas != null && datas.size == 2 && datas[0] is IslandGroupViewObject && datas[1] is EmptyViewObject) {
                    viewModelProvider?.setLoadMoreEnabled(false)
                } else {
                    viewModelProvider?.setLoadMoreEnabled(true)
                }
            }
        }
    }

    override fun createFeedDataSource(): FeedDataSource {
        return IslandFeedDataSource(requireContext())
    }


    override fun createVideoObject(data: Video, context: Context, actionDelegateFactory: ActionDelegateFactory, viewObjectFactory: ViewObjectFactory): ViewObject<*> {
        // 1 selects the horizontal layout; every other value, including 0, gets the vertical one.
        return if (data.orientation == 1) {
            TimelineHorizontalViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        } else {
            TimelineVerticalViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        }
    }

    override fun initListener() {
        super.initListener()

        // The observer is bound to this fragment's lifecycle. Each posted UserInfo refreshes the
        // list for that userId.
        LiveEventBus.get("follow_userInfo", UserInfo::class.java).observe(this, object : Observer<UserInfo> {
            override fun onChanged(userInfo: UserInfo) {
                refreshFocusList(userInfo.userId)
            }
        })
        infoStreamPresenter.addDataLoadListener(object : DataLoadListener {
            override fun onLoadSuccess() {
                itemExposeHelper?.checkExpose()
                // Only when the adapter holds no items: replaces the empty-state tip text and
                // hides its refresh button.
                if (commonRecyclerLayout.adapter.dataList.isEmpty()) {
                    commonRecyclerLayout!!.emptyLayout!!.findViewById<TextView?>(R.id.tv_error_tips)
                        ?.text = "\u4f60\u8fd8\u6ca1\u6709\u5173\u6ce8\u4efb\u4f55\u5185\u5bb9\u54e6\uff5e"
                    commonRecyclerLayout!!.emptyLayout!!.findViewById<TextView?>(R.id.tv_refresh_btn)
                        ?.visibility = View.GONE
                }
            }

            override fun onLoadFail() {
            }
        })
    }

    /**
     * Both callbacks of the returned listener do nothing.
     */
    override fun getRefreshListener(): RefreshListener {
        return EmptyRefreshListener()
    }

    /**
     * Title click handler passed to ViewClickUtils. Null and empty view-object lists are both
     * skipped.
     */
    private inner class EmptyStateRetryAction : (View) -> Unit {
        override fun invoke(p1: View) {
            refreshIfEmpty(p1)
        }

        fun refreshIfEmpty(view: View) {
            val viewObjects = infoStreamPresenter.view.viewObjects
            if (!viewObjects.isNullOrEmpty()) {
                infoStreamPresenter.refresh(true, true)
            }
        }
    }

    /**
     * Left empty, so this fragment does no work of its own when data arrives.
     */
    override fun onDataLoaded(datas: List<Any>?, hasMore: Boolean, loadType: LoadType) {
    }

    override fun getFragmentTitle(): String {
        return "\u5173\u6ce8\u9875"
    }

    override fun getTagName(): String {
        return "javaClass"
    }
}

/*
 * Builds the follow feed on top of ChannelFeedFragment2. onCreateView adds a QMUITopBar and
 * constrains the list below it. createPresenter returns a FollowFeedPresenter subclass that, on
 * every loadData, registers a row builder for each item type and a handler for each row action
 * before the base load runs. initListener wires the "follow_userInfo" bus channel and load
 * completion into the list. The presenter is also kept in followPresenter, so the follow and login
 * callbacks can force a reload through setForceRefresh followed by onResume.
 */
package com.velberix.island.feed.follow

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
import com.velberix.island.feed.R
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.fragment.ChannelFeedFragment2
import com.velberix.island.feed.model.EmptyModel
import com.velberix.island.feed.model.TitleModel
import com.velberix.island.feed.stream.FollowFeedRepository
import com.velberix.island.feed.vo.EmptyViewObject
import com.velberix.island.feed.vo.IslandGroupViewObject
import com.velberix.island.feed.vo.TimelineHorizontalViewObject
import com.velberix.island.feed.vo.TimelineVerticalViewObject
import com.velberix.island.user.export.model.FocusDataEntity
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.util.BaseTypeUtils
import com.galbelix.commonbase.util.ClickListenerWrapper
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamViewImpl
import com.galbelix.feedlist.info_stream_architecutre.b.SimpleListMerger
import com.qmuiteam.qmui.widget.QMUITopBar
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.xiaomi.bn.utils.coreutils.BarUtils
import com.xiaomi.bn.utils.coreutils.ClickUtils
import com.xiaomi.bn.utils.coreutils.SizeUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Follow feed page (the main screen's tab "1"): adds its own top bar above the list, lets
 * FollowFeedPresenter reload what changed on each resume after the first load, and turns off
 * load-more when only the group header and the empty placeholder remain. The follow/ handlers
 * call the on*Clicked members below.
 */
class FollowFeedFragment : ChannelFeedFragment2() {
    /**
     * Starts true and is cleared at the end of each loadData. onResume calls refresh only once it
     * is false, so resumes before the first load leave the list alone.
     */
    private var isFirstLoad = true

    /**
     * Assigned by createPresenter through also; until then it is null, and every ?. call on it
     * does nothing.
     */
    private var followPresenter: FollowFeedPresenter? = null

    /**
     * super.onCreateView must run first because it creates mRootView. Its return value is dropped,
     * and mRootView itself, now holding the top bar, is returned.
     */
    @SuppressLint("ResourceType")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with mRootView as parent only for layout params (attachToRoot false); the cast
        // fails if the layout's root is not a QMUITopBar.
        val root = inflater.inflate(R.layout.layout_def_topbar, mRootView, false) as QMUITopBar
        val left = root.addLeftTextButton(R.string.focus, -1).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black_type1))
            // The size unit is COMPLEX_UNIT_PX, so 19dp is converted first; at density 3 that is
            // 57px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(19f).toFloat())
            setTypeface(null, Typeface.BOLD)
        }
        // The safe cast skips the 4dp start margin when the button's params are not RelativeLayout
        // params; the same holds for the right button's end margin.
        val params: RelativeLayout.LayoutParams? = left.layoutParams as? RelativeLayout.LayoutParams
        params?.marginStart = SizeUtils.dp2px(4f)
        // Tapping the title reloads the list when it already has content
        left.setOnClickListener(ClickListenerWrapper(EmptyStateRetryAction()))
        // The right button posts a home page selection through HomeTabClickListener.
        val right = root.addRightImageButton(R.drawable.ic_right_back, -1)
        right.setOnClickListener(HomeTabClickListener)
        val params2: RelativeLayout.LayoutParams? = right.layoutParams as? RelativeLayout.LayoutParams
        params2?.marginEnd = SizeUtils.dp2px(6f)
        // MATCH_CONSTRAINT fills the width between parent start and end. Top and bottom are both
        // tied to the parent with verticalBias 0, which pins the bar to the top. topMargin then
        // pushes it below the status bar.
        val topBarParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, resources.getDimensionPixelSize(R.dimen.title_bar_height)).apply {
            // The id must exist before the ConstraintSet below refers to root.id when connecting
            // the list.
            root.id = R.id.top_bar
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            verticalBias = 0f
            topMargin = BarUtils.getStatusBarHeight()
        }
        // mRootView!! throws if the base class did not create the root view.
        mRootView!!.addView(root, topBarParams)

        // clone reads the constraints of all current children, so it must run after addView for
        // the bar to be included; applyTo writes the result back.
        ConstraintSet().apply {
            clone(mRootView)
            // Ties the list's top to the bar's bottom, so the list starts under the bar instead of
            // behind it.
            connect(commonRecyclerLayout.id, ConstraintSet.TOP, root.id, ConstraintSet.BOTTOM)
            applyTo(mRootView)
        }
        return mRootView
    }

    override fun onResume() {
        super.onResume()
        // From the second load on, every resume reloads through refresh(true, false).
        if (!isFirstLoad) {
            infoStreamPresenter?.refresh(true, false)
        }
        // Posted with an empty string on every resume, including the first.
        LiveEventBus.get<String>("focus_page_resume").post("")
    }

    override fun createPresenter(viewModelProvider: InfoStreamContract.InfoStreamView?): InfoStreamContract.InfoStreamPresenterApi {
        // requireContext throws if the fragment is not attached when the presenter is created.
        return object : FollowFeedPresenter(viewModelProvider, FollowFeedRepository(requireContext()), SimpleListMerger()) {
            override fun loadData(refresh: Boolean) {
                // Registered on every load. Each Video goes through createVideoObject.
                registerItemBinder(Video::class.java, ItemListener<Video> { data, context, actionDelegateFactory, viewObjectFactory ->
                    createVideoObject(data, context, actionDelegateFactory, viewObjectFactory)
                })
                // FocusDataEntity items become rows through IslandGroupViewObjectFactory.
                registerItemBinder(FocusDataEntity::class.java, IslandGroupViewObjectFactory)
                registerItemBinder(EmptyModel::class.java, ItemListener<EmptyModel> { data, context, actionDelegateFactory, viewObjectFactory ->
                    EmptyViewObject(context, data, actionDelegateFactory, viewObjectFactory)
                })
                // Plain String items are drawn by RecTitleViewObjectFactory, and TitleModel items
                // by TitleViewObjectFactory.
                registerItemBinder(String::class.java, RecTitleViewObjectFactory)
                registerItemBinder(TitleModel::class.java, TitleViewObjectFactory)
                // Recommended users are marked with extraFlags 1 and drawn by the user module.
                registerItemConverter(UserInfo::class.java, UserExtraFlagsMapper, 1, ItemListener<UserInfo> { data, context, actionDelegateFactory, viewObjectFactory ->
                    UserServiceProvider.getUserService()?.getFollowRecUserItemViewObject(context, data, actionDelegateFactory, viewObjectFactory)
                })

                // Each action id binds one data class to a handler built around this fragment; a
                // row firing that action must carry data of that class.
                registerViewCreator(R.id.vo_action_post_item_click, Video::class.java, actionHandler<Video>(PostItemClickHandler(this@FollowFeedFragment)))
                registerViewCreator(R.id.vo_action_post_avatar_click, Video::class.java, actionHandler<Video>(AvatarClickHandler(this@FollowFeedFragment)))
                registerViewCreator(R.id.vo_action_open_comment_tab, Video::class.java, actionHandler<Video>(CommentTabClickHandler(this@FollowFeedFragment)))
                registerViewCreator(R.id.vo_action_user_item_follow, UserInfo::class.java, actionHandler<UserInfo>(FollowClickHandler(this@FollowFeedFragment)))
                registerViewCreator(R.id.vo_action_user_item_click, UserInfo::class.java, actionHandler<UserInfo>(UserItemClickHandler(this@FollowFeedFragment)))
                registerViewCreator(R.id.vo_action_follow_open_island, IslandInfo::class.java, actionHandler<IslandInfo>(IslandDetailClickHandler(this@FollowFeedFragment)))
                registerViewCreator(R.id.vo_action_user_island_follow_list, String::class.java, actionHandler<String>(IslandFollowSeeMoreHandler(this@FollowFeedFragment)))
                registerViewCreator(R.id.vo_action_empty_login_click, EmptyModel::class.java, actionHandler<EmptyModel>(LoginButtonClickHandler(this@FollowFeedFragment)))
                // Registered for Any, so the focus-menu action accepts any data, matching
                // resetRedMessage's Any? parameter.
                registerViewCreator(R.id.vo_action_focus_menu_click, Any::class.java, actionHandler<Any>(RedMessageResetHandler(this@FollowFeedFragment)))

                // The registrations above run before super.loadData, so the builders and handlers
                // are in place when this load starts.
                super.loadData(refresh)
                // Cleared after the base load call, so every later resume may refresh.
                isFirstLoad = false
            }

            /**
             * Runs the base completion first, then inspects the rows; when view is null, nothing
             * more happens.
             */
            override fun onLoadComplete() {
                super.onLoadComplete()
                val datas = view?.getItems()
                // Only the group header and the empty placeholder are shown
                if (datas != null && datas.size == 2 && datas[0] is IslandGroupViewObject && datas[1] is EmptyViewObject) {
                    // For example, [IslandGroupViewObject, EmptyViewObject] turns load-more off.
                    // Three rows, or the same two in the other order, leave it on.
                    disableLoadMore()
                }
            }
        }.also { followPresenter = it }
    }

    /** Adapts a bound handler reference to the list's action handler. */
    private fun <T> actionHandler(function: kotlin.jvm.functions.Function4<Context, Int, T, ViewObject<*>, Any?>): ActionHandler<T> =
        ActionHandler { context, action, data, viewObject -> function(context, action, data, viewObject) }

    fun createVideoObject(data: Video, context: Context, actionDelegateFactory: com.galbelix.feedlist.common_recycler_layout.router.ActionResolver, viewObjectFactory: com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory): ViewObject<*> {
        // A ratio type of 1 selects the horizontal timeline row. Any other value, 0 included,
        // falls through to the vertical row.
        return if (data.getRatioType() == 1) {
            TimelineHorizontalViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        } else {
            TimelineVerticalViewObject(context, data, actionDelegateFactory, viewObjectFactory)
        }
    }

    /**
     * infoStreamPresenter is used here without a null check, so it must exist by the time
     * initListener runs.
     */
    override fun initListener() {
        super.initListener()

        // The observer is bound to this fragment's view lifecycle. Each posted UserInfo refreshes the
        // list for that userId.
        LiveEventBus.get("follow_userInfo", Any::class.java).observe(viewLifecycleOwner, object : Observer<Any> {
            // The channel is read as Any, so payloads that are not UserInfo are ignored;
            // onFollowClicked posts a UserInfo on this same channel.
            override fun onChanged(userInfo: Any) {
                if (userInfo is UserInfo) refreshFocusList(userInfo)
            }
        })
        // Of the listener's callbacks, only onLoadComplete does any work; page transforms and
        // errors are ignored.
        infoStreamPresenter.addListener(object : InfoStreamContract.InfoStreamListener {
            override fun onPageTransformed(page: androidx.core.util.Pair<Int, com.galbelix.feedlist.info_stream_architecutre.a.FeedPage<Any>>?, isLoadMore: Boolean, loadType: InfoStreamContract.LoadType?) {
            }

            override fun onError(state: Int) {
            }

            override fun onLoadComplete() {
                // Asks the exposure helper, when there is one, to recheck visible items after each
                // load.
                itemExposeHelper?.scheduleCheck()
                // On an empty adapter, the empty layout gets a follow-specific tip and its refresh
                // button is hidden. emptyLayout!! throws if none is set. A view not found by id is
                // skipped through ?.
                if (commonRecyclerLayout.adapter.dataList.isEmpty()) {
                    commonRecyclerLayout!!.emptyLayout!!.findViewById<TextView?>(R.id.tv_error_tips)
                        ?.text = "\u4f60\u8fd8\u6ca1\u6709\u5173\u6ce8\u4efb\u4f55\u5185\u5bb9\u54e6\uff5e"
                    commonRecyclerLayout!!.emptyLayout!!.findViewById<TextView?>(R.id.tv_refresh_btn)
                        ?.visibility = View.GONE
                }
            }

        })
    }

    /**
     * A user followed elsewhere brings the page back fully reloaded, so that user's videos show;
     * an unfollow drops that user's rows at once.
     */
    private fun refreshFocusList(userInfo: UserInfo) {
        // The presenter's follow state is updated for both a follow and an unfollow.
        followPresenter?.updateUserFollowState(userInfo, userInfo.followedBy)
        if (userInfo.followedBy) {
            followPresenter?.setForceRefresh(true)
            // When the fragment is not resumed, only the force-refresh flag is set here.
            if (isResumed) {
                followPresenter?.onResume()
            }
        }
    }

    /** Follows or unfollows a recommended user; logged-out users are asked to log in first. */
    fun onFollowClicked(context: Context, pos: Int, userInfo: UserInfo, viewObject: ViewObject<*>) {
        // Taps that ClickUtils reports as too fast are dropped before any login check or request.
        if (ClickUtils.isFastClick(1000)) {
            return
        }
        // Without an account service, the tap is dropped silently.
        val accountService = AccountServiceLocator.getAccountService() ?: return
        accountService.checkLogin(context, LoginConfig().apply {
            loginShowType = LoginPage.LOGIN_PAGE
            // The dialog title is the login hint followed by the follow-user text.
            dialogTitle = getString(R.string.login_hint) + getString(R.string.follow_user)
            loginSource = "2"
        }, Consumer { loggedIn ->
            if (loggedIn) {
                // The request flips the current state; for example, followedBy true sends follow =
                // false, an unfollow.
                val follow = !userInfo.followedBy
                // The request runs on the io scheduler and its result arrives on the main thread.
                // If the user service is null, no request is made, yet dotFocusUser below still
                // runs.
                UserServiceProvider.getUserService()
                    ?.followUser(follow, BaseTypeUtils.ensureStringValidate(userInfo.userId))
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ base ->
                        if (base.status == 200) {
                            // Only status 200 changes the model. The row is redrawn, and the
                            // UserInfo is posted on "follow_userInfo", which this fragment
                            // observes itself, so refreshFocusList runs next. For example,
                            // followedBy false becomes true, and the page is forced to reload.
                            userInfo.followedBy = follow
                            viewObject.notifyChanged()
                            LiveEventBus.get("follow_userInfo", UserInfo::class.java).post(userInfo)
                        } else {
                            // Any other status leaves followedBy as it was and shows the failure
                            // text for the attempted direction.
                            ToastUtils.showRes(if (follow) R.string.followed_failed else R.string.unFollowed_failed)
                        }
                    }, {
                        // A failed request keeps followedBy unchanged and shows the same failure
                        // text as a non-200 status.
                        it.printStackTrace()
                        ToastUtils.showRes(if (follow) R.string.followed_failed else R.string.unFollowed_failed)
                    })
                // Called as soon as the request is started, without waiting for its result.
                dotFocusUser(follow, userInfo)
            }
        })
    }

    fun onUserItemClicked(context: Context, pos: Int, userInfo: UserInfo, viewObject: ViewObject<*>) {
        if (ClickUtils.isFastClick()) {
            return
        }
        // Opens the "/user" route with both the userId and the whole UserInfo as extras.
        DefaultUriRequest(context, "/user")
            .putExtra("userId", userInfo.userId)
            .putExtra("userInfo", userInfo)
            .start()
    }

    /** "See all" of the followed users ("follow_user") or islands ("follow_island"). */
    fun onIslandFollowSeeMoreClicked(context: Context, pos: Int, tab: String, viewObject: ViewObject<*>) {
        if (ClickUtils.isFastClick()) {
            return
        }
        // The current account user is passed, or null when there is no account service, together
        // with the tab string as received.
        DefaultUriRequest(context, "/follow_list")
            .putExtra("userInfo", AccountServiceLocator.getAccountService()?.getUser())
            .putExtra("tab", tab)
            .start()
    }

    /** The empty hint's login button: a successful login reloads the page. */
    fun onLoginBtnClicked(context: Context, pos: Int, emptyModel: EmptyModel, viewObject: ViewObject<*>) {
        AccountServiceLocator.getAccountService()?.login(context, LoginConfig().apply {
            loginShowType = LoginPage.LOGIN_PAGE
            loginSource = "2"
        }, Consumer { loggedIn ->
            if (loggedIn) {
                // The same setForceRefresh plus onResume pair as refreshFocusList, but with no
                // isResumed check.
                followPresenter?.setForceRefresh(true)
                followPresenter?.onResume()
            }
        })
    }

    /** Switching between the followed users and islands clears that tab's red dot. */
    fun resetRedMessage(context: Context, pos: Int, data: Any?, viewObject: ViewObject<*>) {
        // Delegates to the presenter's clearLoadingState; before createPresenter it does nothing.
        followPresenter?.clearLoadingState()
    }

    override fun getRefreshListener(): InfoStreamViewImpl.PageListener {
        // Returns a new RefreshListener on every call.
        return ChannelFeedFragment2.RefreshListener()
    }

    /**
     * Title click handler. Null and empty view-object lists are both
     * skipped.
     */
    private inner class EmptyStateRetryAction : (View) -> Unit {
        override fun invoke(p1: View) {
            refreshIfEmpty(p1)
        }

        fun refreshIfEmpty(view: View) {
            // Reads the presenter view's items at tap time, so the check reflects the rows
            // currently shown.
            val viewObjects = infoStreamPresenter.view.items
            if (!viewObjects.isNullOrEmpty()) {
                // Uses the one-argument refresh(true), unlike onResume's refresh(true, false).
                infoStreamPresenter.refresh(true)
            }
        }
    }

    /**
     * Overridden with an empty body and no super call, so the base handling of loaded data does
     * not run for this page.
     */
    override fun onDataLoaded(datas: List<Any?>?, refresh: Boolean, loadType: InfoStreamContract.LoadType) {
    }

    override fun getFragmentTitle(): String {
        // The title is a fixed escaped literal.
        return "\u5173\u6ce8\u9875"
    }

    override fun getTagName(): String {
        // Returns the literal text "javaClass", the same for every instance.
        return "javaClass"
    }
}

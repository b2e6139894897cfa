/*
 * Shows a list of users that pages in through the base info-stream fragment, with each row
 * offering a follow toggle and a tap that opens that user's page. createPresenter builds a
 * UserListLoader-backed presenter, and each loadData call registers the row converter and both
 * click handlers before loading. A follow tap sends a follow or unfollow request, logging in first
 * if needed, and the result updates the UserInfo, the cache and the row, calls the host listener
 * and posts two event-bus messages. One of those messages sets needRefresh, so the list reloads on
 * the next resume unless selecting tab 0 caused that resume.
 */
package com.velberix.island.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.user.R
import com.velberix.island.user.activity.UserActivity
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.feed.UserListLoader
import com.velberix.island.user.net_service.UserFeedService
import com.velberix.island.user.vo.UserFollowListItemViewObject
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.model.User
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamFragmentBase
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamPresenter
import com.galbelix.feedlist.info_stream_architecutre.b.MergeableListMerger
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Subclasses supply the empty-state text, the channel flag and the source tag. Of the ViewPager
 * callbacks only onPageSelected does any work.
 */
abstract class UserRelationListFragment : InfoStreamFragmentBase(), ViewPager.OnPageChangeListener {

    /**
     * Read from the "userId" argument. When it is missing, the loader receives an empty string.
     */
    private var mUserId: String? = null
    /**
     * Stays null unless the hosting context implements OnFocusChangedListener. In that case follow
     * results skip the callback.
     */
    private var mOnFocusChangedListener: OnFocusChangedListener? = null
    /**
     * Set by the follow-result event and cleared only after onResume triggers a reload.
     */
    private var needRefresh = false
    /**
     * Assigned in createPresenter, so reading it before the presenter exists throws.
     */
    private lateinit var dataSource: UserListLoader
    /**
     * Set by onPageSelected(0) and reset at the end of every onResume, so it suppresses at most
     * one reload.
     */
    private var isSelectedTabResume = false

    interface OnFocusChangedListener {
        fun onFocusChanged(isFocused: Boolean)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFocusChangedListener) {
            mOnFocusChangedListener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        // Read each time the view is created, so a changed argument bundle is picked up on view
        // recreation.
        mUserId = args?.getString("userId")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        commonRecyclerLayout.setPreload(false)
        commonRecyclerLayout.setEmptyViewClickListener(null)
        infoStreamPresenter.addListener(
            object : InfoStreamContract.InfoStreamListener {
                override fun onLoadComplete() {
                    // An empty list shows the empty-data state instead of the error state
                    if (commonRecyclerLayout.getAdapter().dataList.isEmpty()) {
                        commonRecyclerLayout.findViewById<View>(R.id.tv_refresh_btn)?.visibility = View.GONE
                        commonRecyclerLayout.findViewById<ImageView>(R.id.iv_error_icon)?.setImageResource(
                            R.drawable.ic_empty_data
                        )
                        commonRecyclerLayout.findViewById<TextView>(R.id.tv_error_tips)?.text = getEmptyTip()
                    }
                }
            }
        )
        // Observed with the fragment as lifecycle owner. followUser posts this same event, so a
        // follow made in this fragment also marks it for reload.
        LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java).observe(
            this,
            object : Observer<UserInfo> {
                override fun onChanged(t: UserInfo) {
                    needRefresh = true
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // A resume caused by selecting the first tab does not reload the list
        if (needRefresh && !isSelectedTabResume) {
            infoStreamPresenter?.tryLoad(true)
            needRefresh = false
        }
        // Cleared even when no reload was due, so a stale tab flag cannot block a later refresh.
        isSelectedTabResume = false
    }

    /**
     * Compares the argument id with the logged-in user's id. If there is no account service or no
     * user and no userId argument, both sides are null and the result is true.
     */
    fun isSelf(): Boolean {
        val usrId = this.mUserId
        val service = AccountServiceLocator.getAccountService()
        val self: User? = service?.getUser()
        return usrId == self?.userId
    }

    override fun createPresenter(infoStreamView: InfoStreamContract.InfoStreamView): InfoStreamContract.InfoStreamPresenterApi {
        // The loader gets the negated channel flag. For example, isFollowChannel() returning true
        // passes false.
        dataSource = UserListLoader(!isFollowChannel(), mUserId ?: "")
        return object :
            InfoStreamPresenter(infoStreamView, dataSource, MergeableListMerger()) {

            // Converter and handlers are registered again on every load, including
            // pull-to-refresh.
            override fun loadData(isDropDownRefresh: Boolean) {
                // Turns each UserInfo into a UserFollowListItemViewObject, with the selector
                // reading extraFlags.
                registerItemConverter(
                    UserInfo::class.java,
                    { info: UserInfo -> info.extraFlags },
                    0,
                    { data, context, actionDelegateFactory, viewObjectFactory ->
                        UserFollowListItemViewObject(context, data, actionDelegateFactory, viewObjectFactory)
                    }
                )
                registerViewCreator(
                    R.id.vo_action_user_item_follow,
                    UserInfo::class.java,
                    this@UserRelationListFragment::onFollowClicked
                )
                registerViewCreator(
                    R.id.vo_action_user_item_click,
                    UserInfo::class.java,
                    this@UserRelationListFragment::onUserItemClicked
                )
                super.loadData(isDropDownRefresh)
            }
        }
    }

    /**
     * When already logged in, this follows at once with isLogin false. Otherwise it runs the login
     * check and follows with isLogin true only when the callback reports success. With no account
     * service, the tap does nothing.
     */
    fun onFollowClicked(context: Context, pos: Int, user: UserInfo, userVO: ViewObject<*>) {
        val accountService = AccountServiceLocator.getAccountService()
        if (accountService != null && accountService.isLogin()) {
            followUser(user, userVO, false)
        } else {
            val service = AccountServiceLocator.getAccountService()
            if (service != null) {
                val loginConfig = LoginConfig().apply {
                    loginShowType = LoginPage.LOGIN_PAGE
                    dialogTitle = getString(R.string.login_hint) + getString(R.string.follow_user)
                    loginSource = "2"
                }
                service.checkLogin(
                    requireContext(),
                    loginConfig,
                    object : Consumer<Boolean> {
                        override fun accept(t: Boolean) {
                            if (t) {
                                followUser(user, userVO, true)
                            }
                        }
                    }
                )
            }
        }
    }

    private fun followUser(user: UserInfo, userVO: ViewObject<*>, isLogin: Boolean) {
        // The request is the opposite of the current state: a followed user gets unfollowed, and
        // an unfollowed user gets followed.
        val follow = !user.isFollowedBy
        (if (follow) UserFeedService.HOLDER.getInstance().follow(user.userId)
        else UserFeedService.HOLDER.getInstance().unFollow(user.userId)).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).`as`(AutoDispose.autoDisposable<ModelBase<JsonObject>>(lifecycleProvider)).subscribe(
            object : Consumer<ModelBase<JsonObject>> {
                override fun accept(followData: ModelBase<JsonObject>) {
                    // Success needs status 200 and a true "success" field in the response data.
                    // Any other response shows the server message if there is one, or else the
                    // generic failure text.
                    if (followData.status == 200 && followData.data.get("success").asBoolean) {
                        user.isFollowedBy = follow
                        UserVideoCache.cacheUserInfo(user)
                        // The row is looked up when the result arrives. If it is no longer in the
                        // adapter (index -1), nothing is redrawn.
                        val pos = commonRecyclerLayout.adapter.indexOfViewObject(userVO)
                        if (pos >= 0) {
                            commonRecyclerLayout.adapter.notifyItemChanged(pos)
                        }
                        mOnFocusChangedListener?.onFocusChanged(follow)
                        LiveEventBus.get("follow_userInfo", UserInfo::class.java).post(user)
                        // Besides other listeners, this also sets needRefresh in this fragment.
                        LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java).post(user)
                    } else if (!followData.msg.isNullOrEmpty()) {
                        ToastUtils.showText(followData.msg)
                    } else {
                        toastFailed(follow)
                    }
                    // After a follow that required login, the list reloads whether or not the
                    // request succeeded.
                    if (isLogin) {
                        goRefresh(true)
                    }
                }
            },
            object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    // A thrown error shows only the generic text for the attempted direction, with
                    // no local state changed.
                    toastFailed(follow)
                }
            }
        )
        // Reported right after subscribing, before the response arrives, so failed attempts are
        // reported too.
        AttentionTracker.reportAuthorAttention(follow, fragmentTitle, user.userId, user.nickname)
    }

    /**
     * The message follows the attempted direction, not the result.
     */
    private fun toastFailed(isFollow: Boolean) {
        ToastUtils.showRes(
            if (isFollow) R.string.followed_failed else R.string.unFollowed_failed
        )
    }

    fun onUserItemClicked(context: Context, pos: Int, user: UserInfo, userVO: ViewObject<*>) {
        // Opens the tapped user's page with the subclass's source tag. The position and view
        // object are unused.
        UserActivity.start(requireActivity(), user, getSource())
    }

    /**
     * Redraws all rows from their current data without fetching a new page.
     */
    fun onUserRelationChanged() {
        commonRecyclerLayout?.getAdapter()?.notifyDataSetChanged()
    }

    override fun onPageSelected(position: Int) {
        // Only tab 0 sets the flag. Selecting any other tab leaves it unchanged.
        if (position == 0) {
            isSelectedTabResume = true
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    abstract fun getEmptyTip(): String

    abstract fun isFollowChannel(): Boolean

    abstract fun getSource(): String

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

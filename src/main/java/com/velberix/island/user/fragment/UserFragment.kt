/*
 * Shows a user's profile page on top of BaseUserFragment and adds a back arrow and, on other
 * users' pages, a follow button (FocusView). The follow button starts in the header. A scroll
 * listener on the AppBarLayout moves it into a top bar that fades in once the header is mostly
 * collapsed, and moves it back when the header opens again. A click checks login, then calls
 * UserFeedService to follow or unfollow. Each success updates UserVideoCache, refreshes the
 * relationship UI and posts LiveEventBus events, which this fragment also observes to stay in
 * sync.
 */
package com.velberix.island.user.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.user.R
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.net_service.UserFeedService
import com.velberix.island.user.view.UserTopView
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonres.widget.FocusView
import com.galbelix.commonres.widget.shape.ShapeImageView
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.ConvertUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 用户个人主页界面
 */
open class UserFragment : BaseUserFragment() {

    /**
     * Created only when the profile is not the user's own, so it stays null on the own page;
     * followUser returns early in that case.
     */
    private var mFocusView: FocusView? = null
    private var backImage: AppCompatImageView? = null
    /**
     * True until the first onSupportVisible, so the first time the page is shown it skips the
     * cache refresh.
     */
    private var mIsFirstInit = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read before calling super so that userId and mUserInfo are already set while the base
        // class's onViewCreated runs.
        userId = arguments?.getString("userId")
        mUserInfo = arguments?.getParcelable("userInfo")
        super.onViewCreated(view, savedInstanceState)
        mIsFirstInit = true
        // Bound to viewLifecycleOwner, so it stops when the view is destroyed. An event is applied
        // only when it equals the shown user; it copies the follow flag and fan count, caches the
        // user and redraws the relationship.
        LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java)
            .observe(viewLifecycleOwner, Observer<UserInfo> { info ->
                if (mUserInfo != null && info == mUserInfo) {
                    // This local shadows the field but refers to the same object, so the writes
                    // through it and through this.mUserInfo change one instance.
                    val mUserInfo = mUserInfo!!
                    mUserInfo.isFollowedBy = info.isFollowedBy
                    this.mUserInfo!!.fansCnt = info.fansCnt
                    UserVideoCache.cacheUserInfo(this.mUserInfo)
                    updateUserRelationShip(this.mUserInfo!!)
                }
            })

        // Fills the top bar name and avatar from the arguments before onResume requests fresh
        // data.
        updateUserInfo()
    }

    override fun onResume() {
        super.onResume()
        //  刷新粉丝和关注
        requestUserInfo()
    }

    override fun initUserTopView() {
        super.initUserTopView()
        // The back arrow is built in code and constrained on all four sides to top_bar;
        // horizontalBias 0 then pins it to the start edge, after the 12dp margin.
        backImage = AppCompatImageView(requireContext())
        backImage!!.setImageResource(R.drawable.ic_back_left_arrow)
        val padding = ScreenUtils.dp2px(12F)
        backImage!!.setPadding(
            padding, padding,
            padding, padding
        )
        val backLayoutParams = ConstraintLayout.LayoutParams(
            ScreenUtils.dp2px(40F), ScreenUtils.dp2px(40F)
        )
        backLayoutParams.marginStart = ConvertUtils.dp2px(12F)
        backLayoutParams.bottomToBottom = R.id.top_bar
        backLayoutParams.startToStart = R.id.top_bar
        backLayoutParams.topToTop = R.id.top_bar
        backLayoutParams.endToEnd = R.id.top_bar
        backLayoutParams.horizontalBias = 0.0f
        rootView.addView(backImage, backLayoutParams)
        backImage!!.setOnClickListener {
            // If the context is not an Activity, tapping the arrow does nothing.
            val activity = context as? Activity
            activity?.onBackPressed()
        }

        // Only other users' pages get a follow button and the collapsible top bar.
        if (!isSelf()) {
            mFocusView = layoutInflater.inflate(R.layout.view_focus, null) as FocusView
            mFocusView?.setOnClickListener {
                //未登录去登录
                val accountService = AccountServiceLocator.instance.getAccountService()
                // With no account service available, the click does nothing.
                if (accountService != null) {
                    val context = requireContext()
                    val loginConfig = LoginConfig()
                    loginConfig.loginShowType = LoginPage.LOGIN_PAGE
                    loginConfig.dialogTitle = requireContext().getString(R.string.login_hint) + requireContext().getString(R.string.follow_user)
                    loginConfig.loginSource = "2"
                    // followUser runs only when the callback reports true; false leaves the button
                    // unchanged.
                    accountService.checkLogin(context, loginConfig, Consumer<Boolean> { aBoolean ->
                        if (aBoolean) {
                            mUserInfo?.let {
                                followUser(it)
                            }
                        }
                    })
                }
            }

            // The 56x30dp button is centred on view_placeholder inside the header; initView reuses
            // these same constraints when it moves the button back.
            val focusLayoutParams = ConstraintLayout.LayoutParams(
                ScreenUtils.dp2px(56F),
                ScreenUtils.dp2px(30F)
            )
            focusLayoutParams.startToStart = R.id.view_placeholder
            focusLayoutParams.endToEnd = R.id.view_placeholder
            focusLayoutParams.bottomToBottom = R.id.view_placeholder
            focusLayoutParams.topToTop = R.id.view_placeholder

            view?.findViewById<UserTopView>(R.id.cl_user_top)
                ?.addView(mFocusView, focusLayoutParams)
            view?.findViewById<ShapeTextView>(R.id.tv_experience_plan)
                ?.visibility = View.GONE
            view?.findViewById<ShapeImageView>(R.id.iv_feedback_red_point)
                ?.visibility = View.GONE
            // The top bar is attached to rootView but hidden with alpha 0 until the scroll
            // listener shows it.
            layoutInflater.inflate(
                R.layout.user_top_bar, rootView as ViewGroup?,
                true
            )

            val clInfoName = requireView().findViewById<ConstraintLayout>(R.id.userTopBar)
            clInfoName.alpha = 0f
        }
    }

    override fun initView() {
        super.initView()
        // Tracks where the follow button sits: "down" in the header, "up" in the top bar. Each
        // branch fires only on a change of state, so the button is not re-parented on every scroll
        // event.
        var offsetT = "down"
        view?.findViewById<AppBarLayout>(R.id.app_bar_layout)?.addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val barLayout = view?.findViewById<AppBarLayout>(R.id.app_bar_layout)
                barLayout?.apply {
                    val totalRange = totalScrollRange.toFloat()
                    // AppBarLayout reports the offset as a negative number while collapsing;
                    // negating it gives the scrolled distance.
                    val verticalOffset = (-verticalOffset).toFloat()
                    // Worked example with a range of 400: a scroll of 320 gives 0.8 > 0.5, so
                    // percent = 320*0.8/400 = 0.64. Any scroll of half the range or less gives
                    // -0.2. The button therefore moves up only past 75% of the range; at exactly
                    // 75% percent is 0.6 and neither branch runs.
                    val percent =
                        if (verticalOffset / totalRange > 0.5) verticalOffset * 0.8F / totalRange else -0.2F
                    // On the user's own page mFocusView is null, so offsetT never becomes "up" and
                    // the "up" branch never runs either.
                    if (percent > 0.6 && offsetT == "down" && mFocusView != null) {
                        val clInfoName = requireView().findViewById<ConstraintLayout>(R.id.userTopBar)
                        clInfoName.alpha = 1f
                        val clBarLayoutParams = ConstraintLayout.LayoutParams(
                            ScreenUtils.dp2px(56F),
                            ScreenUtils.dp2px(30F)
                        )
                        // Constrains the button to topBarFollow's bounds; looking the view up and
                        // reading its id yields that same id.
                        clBarLayoutParams.startToStart = requireView().findViewById<View>(R.id.topBarFollow).id
                        clBarLayoutParams.endToEnd = requireView().findViewById<View>(R.id.topBarFollow).id
                        clBarLayoutParams.bottomToBottom = requireView().findViewById<View>(R.id.topBarFollow).id
                        clBarLayoutParams.topToTop = requireView().findViewById<View>(R.id.topBarFollow).id
                        (mFocusView?.parent as ViewGroup).removeView(mFocusView)
                        requireView().findViewById<ConstraintLayout>(R.id.userTopBar)
                            .addView(mFocusView, clBarLayoutParams)
                        offsetT = "up"
                    } else if (percent < 0.6 && offsetT == "up") {
                        val clInfoName = requireView().findViewById<ConstraintLayout>(R.id.userTopBar)
                        clInfoName.alpha = 0f
                        (mFocusView?.parent as ViewGroup).removeView(mFocusView)

                        val clBarLayoutParams = ConstraintLayout.LayoutParams(
                            ScreenUtils.dp2px(56F),
                            ScreenUtils.dp2px(30F)
                        )

                        clBarLayoutParams.startToStart = R.id.view_placeholder
                        clBarLayoutParams.endToEnd = R.id.view_placeholder
                        clBarLayoutParams.bottomToBottom = R.id.view_placeholder
                        clBarLayoutParams.topToTop = R.id.view_placeholder

                        view?.findViewById<UserTopView>(R.id.cl_user_top)
                            ?.addView(mFocusView, clBarLayoutParams)

                        offsetT = "down"
                    }
                }
            }
        })
    }

    /**
     * The direction comes from the button's current state, not from userInfo. The button stays
     * disabled until the response or error handler turns it back on, which blocks repeated taps.
     */
    private fun followUser(userInfo: UserInfo) {
        if (mFocusView == null) {
            return
        }
        mFocusView!!.setEnabled(false)
        val follow = !mFocusView!!.isFollowed
        val call = if (follow) UserFeedService.get().follow(userInfo.userId) else UserFeedService.get().unFollow(userInfo.userId)
        // Works on the io scheduler and delivers on the main thread; AutoDispose drops the result
        // if lifecycleProvider ends first.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(lifecycleProvider))
                .subscribe({ base: ModelBase<JsonObject> ->
                    onFollowResponse(base, userInfo, follow)
                }) { e: Throwable ->
                    onFollowError(e, follow)
                }

        // The tracking report is sent when the request starts, whatever the request's result.
        AttentionTracker.reportAuthorAttention(follow, fragmentTitle, userInfo.userId, userInfo.nickname)
    }

    /**
     * The toast names the action that was attempted, follow or unfollow.
     */
    private fun onFollowError(e: Throwable, follow: Boolean) {
        mFocusView!!.setEnabled(true)
        toastFailed(follow)
        e.printStackTrace()
    }

    private fun onFollowResponse(base: ModelBase<JsonObject>, userInfo: UserInfo, follow: Boolean) {
        // A response counts as success only with status 200 and a true "success" field in data.
        if (base.status == 200 && base.data["success"].asBoolean) {
            userInfo.isFollowedBy = follow
            // The fan count is adjusted locally by one instead of being fetched again.
            userInfo.fansCnt = if (follow) userInfo.fansCnt + 1 else userInfo.fansCnt - 1
            UserVideoCache.cacheUserInfo(userInfo)
            updateMineFollow(follow)
            updateUserRelationShip(userInfo)
            LiveEventBus.get("follow_userInfo", UserInfo::class.java).post(userInfo)
            // This fragment's own observer also receives this post; because the object is the same
            // one, it reapplies identical values.
            LiveEventBus.get("player_follow_user_update_result", UserInfo::class.java).post(userInfo)
            // Uses the same codes as updateUserRelationShip: 0 when not following, 2 when
            // following, 3 when following and isFollows is true.
            val state = if (follow) (if (userInfo.isFollows) 3 else 2) else 0
            mFocusView?.focusState = state
        } else {
            // On failure on the own page, the follow button is swapped for the edit control.
            if (isSelf()) {
                mFocusView?.visibility = View.GONE
                addEditText()
            }
            if (base.msg?.isNotEmpty() == true) {
                ToastUtils.showText(base.msg)
            } else {
                toastFailed(follow)
            }
        }
        // Re-enabled on both the success and the failure path.
        mFocusView!!.setEnabled(true)
    }

    /**
     * 更新关注
     * @param follow
     */
    private fun updateMineFollow(follow: Boolean) {
        // Adjusts the logged-in user's cached follow count by one; if that user is not in the
        // cache, nothing changes.
        val cache = UserVideoCache
        val accountService = AccountServiceLocator.instance.getAccountService()
        val info = cache.findUserInfo(accountService?.getUser()?.userId)
        if (info != null) {
            if (follow) {
                info.focusCnt += 1
            } else {
                info.focusCnt += -1
            }
        }
    }

    /**
     * 关注失败提示
     * @param isFollowed
     */
    private fun toastFailed(isFollowed: Boolean) {
        // follow == true selects the follow-failed message, false the unfollow-failed one.
        ToastUtils.showRes(if (isFollowed) R.string.followed_failed else R.string.unFollowed_failed)
    }

    override fun updateUserInfo() {
        super.updateUserInfo()
        // The lookups are null-safe, so views missing from the current layout are skipped.
        mUserInfo?.let {
            view?.findViewById<AppCompatTextView>(R.id.topBarUserName)
                ?.text = it.nickname
            val request = ImageLoader.newRequest(
                    context
            )
                    .setUrl(it.headIcon)
                    .circleCrop()
                    .enableCrossFade()
                    .placeholder(R.drawable.ic_user_avatar)
            view?.findViewById<AppCompatImageView>(R.id.topBarUserPhoto)
                    ?.let { photo -> request.into(photo) }
        }
    }

    /**
     * 关注关系图切换
     *
     * @param userInfo
     */
    override fun updateUserRelationShip(userInfo: UserInfo) {
        super.updateUserRelationShip(userInfo)
        if (isSelf()) {
            mFocusView?.visibility = View.GONE
            addEditText()
        } else {
            mFocusView?.visibility = View.VISIBLE
            // Maps the flags to a code: isFollowedBy false gives 0, true gives 2, and true
            // together with isFollows gives 3.
            var focusState: Int = 0
            mFocusView?.apply {
                if (userInfo.isFollowedBy) {
                    focusState = 2
                    if (userInfo.isFollows) {
                        focusState = 3
                    }
                }
                this.focusState = focusState
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The first visibility only clears the flag, because onResume already requests the user.
        // Later visibilities reload from the cache unless isUserChanged reports true.
        if (!mIsFirstInit && !isUserChanged) {
            updateFromCache()
        }
        if (mIsFirstInit) {
            mIsFirstInit = false
        }
    }

    override fun getFragmentTitle() = "个人主页"

    override fun getTagName() = "user_page"

    /**
     * Always false here; it is open so a subclass can turn off the cache refresh in
     * onSupportVisible.
     */
    open val isUserChanged: Boolean
        get() {
            return false
        }

    override fun trackPageView() = true
}

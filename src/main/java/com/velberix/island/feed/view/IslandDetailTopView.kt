/*
 * Builds the top header of an island detail page from a layout picked by the view_layoutId
 * attribute, which defaults to the collapse layout and also decides the follower text format.
 * bindIslandInfoData keeps the shared MutableLiveData and fills the background, name, follower and
 * video counts and follow button from its current value. A tap on the follow button first goes
 * through the account service's login check. On success, requestFollow toggles the follow state
 * through the user service. A 200 reply updates the button, the counts and the LiveData, and posts
 * the new IslandInfo on the event bus.
 */
package com.velberix.island.feed.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.R
import com.velberix.island.user.export.AttentionTracker
import com.velberix.island.user.export.model.IslandInfo
import com.velberix.island.user.export.router.UserServiceProvider
import com.meituan.robust.ChangeQuickRedirect
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonbase.util.transform.PostBlurTransformation
import com.galbelix.commonres.widget.FocusView
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * desc: 岛屿详情页的顶部View
 *
 * @see R.layout.island_detail_top_collapse 折叠布局
 */
class IslandDetailTopView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Shared with the caller of bindIslandInfoData and null until that call, so follow taps before
     * binding send nothing.
     */
    private var islandInfoLiveData: MutableLiveData<IslandInfo>? = null
    /**
     * True only when the inflated layout is the collapse layout; it decides whether the follower
     * text gets a trailing separator.
     */
    private var collapsed: Boolean = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CommonView)
        val layoutId = a.getResourceId(
            R.styleable.CommonView_view_layoutId,
                R.layout.island_detail_top_collapse
        )
        // Any custom layout id other than the collapse one selects the expanded text format.
        collapsed = layoutId == R.layout.island_detail_top_collapse
        LayoutInflater.from(context).inflate(layoutId, this)
        a.recycle()

        // Runs after inflation so that its findViewById lookups find the inflated children.
        initViews()
    }

    private fun initViews() {
        //返回键
        findViewById<ImageView>(R.id.iv_back)?.setOnQuickClickListener {
            (context as? Activity)?.finish()
        }

        //关注 / 已关注
        val focusView: FocusView? = findViewById(R.id.focus_view)
        // The tap does nothing when no account service is available.
        focusView?.setOnQuickClickListener {
            val accountService = AccountServiceLocator.getAccountService()
            if (accountService != null) {
                accountService.checkLogin(focusView.context, LoginConfig().apply {
                    loginShowType = LoginPage.LOGIN_PAGE
                    dialogTitle = focusView.context.getString(R.string.login_hint) +
                        focusView.context.getString(R.string.enter_island)
                    loginSource = "9"
                }) {
                    // Runs only when the login check reports true; the target is the opposite of
                    // the bound value, so a missing value or a false followed asks to follow.
                    if (it) {
                        val isFollowed = islandInfoLiveData?.value?.followed == true
                        requestFollow(!isFollowed)
                    }
                }
            }
        }
    }

    /**
     * Followed maps to STATE_FOLLOWED, anything else to STATE_UNFOLLOW.
     */
    private fun updateFocusState(followed: Boolean) {
        val focusView: FocusView? = findViewById(R.id.focus_view)
        focusView?.focusState = if (followed) FocusView.STATE.STATE_FOLLOWED else FocusView.STATE.STATE_UNFOLLOW
    }

    private fun requestFollow(follow: Boolean) {
        // Nothing is sent until a LiveData holding a value has been bound.
        val islandInfo = islandInfoLiveData?.value ?: return
        UserServiceProvider.getUserService()?.followIsland(
            islandInfo.tagId,
            islandInfo.islandName ?: "",
            follow
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // Any status other than 200 only shows the server message and leaves views and
                // data unchanged; stream errors are only printed.
                if (it.status == 200) {
                    updateFocusState(follow)
                    islandInfo.followed = follow
                    // For example, a followCount of 10 becomes 11 on follow and 9 on unfollow; the
                    // same object is changed in place and then reassigned so observers are
                    // notified.
                    islandInfo.followCount = islandInfo.followCount + if (follow) 1 else -1
                    if (follow) {
                        ToastUtils.showText(context.getString(R.string.welcome_island_follow))
                    }
                    islandInfoLiveData?.value = islandInfo
                    // Subscribers to "follow_island_update_result" receive the updated object.
                    LiveEventBus.get(
                        "follow_island_update_result",
                        IslandInfo::class.java
                    ).post(islandInfo)
                } else {
                    ToastUtils.showText(it.msg)
                }
            }, {
                it.printStackTrace()
            })
        // Reported as soon as the request is issued, before and whatever its result.
        AttentionTracker.reportIslandAttention(follow, "岛屿详情页", islandInfo.islandName)
    }

    fun bindIslandInfoData(islandInfoData: MutableLiveData<IslandInfo>) {
        islandInfoLiveData = islandInfoData
        // With no value yet, the LiveData is stored but the views are left as they are.
        val islandInfo = islandInfoLiveData?.value ?: return
        findViewById<ImageView?>(R.id.iv_container_bg)?.let {
            //设置背景图
            val isDefaultSystemBg =
                it.drawable?.current?.constantState == null ||
                    it.drawable?.current?.constantState == resources.getDrawable(
                        R.drawable.ic_user_default
                    ).constantState
            // The blurred icon is loaded only while the image shows nothing or the default user
            // drawable, so a background already set is kept.
            if (isDefaultSystemBg) {
                it
            } else {
                null
            }?.apply {
                ImageLoader.newRequest(this.context)
                    .load(islandInfo.iconUrl)
                    .transform(PostBlurTransformation(it.resources.getColor(R.color.black_type1_10)))
                    .placeholder(R.drawable.bg_island_detail_top)
                    .into(this)
            }
        }
        findViewById<TextView>(R.id.tv_name)?.text = islandInfo.islandName
        // A count of zero clears the follower text entirely.
        var followersCountGone = islandInfo.followCount == 0L
        findViewById<TextView?>(R.id.tv_followers_desc)?.text =
            if (followersCountGone) {
                ""
            } else {
                StringBuilder().apply {
                    // Both branches write the formatted count, nickname and suffix; only the
                    // expanded layout appends the "  |  " separator.
                    if (collapsed) {
                        append(CountFormatter.formatCount(islandInfo.followCount))
                        append(islandInfo.followerNickName)
                        append("关注")
                    } else {
                        append(CountFormatter.formatCount(islandInfo.followCount))
                        append(islandInfo.followerNickName)
                        append("关注")
                        append("  |  ")
                    }
                }.toString()
            }
        findViewById<TextView?>(R.id.tv_videos_desc)?.text =
                CountFormatter.formatCount(islandInfo.videoCount) + "个视频"

        //设置初始的关注状态
        updateFocusState(islandInfo.followed)
    }
}

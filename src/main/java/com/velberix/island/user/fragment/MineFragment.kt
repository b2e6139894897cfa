package com.velberix.island.user.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.model.User
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.AppUrls
import com.galbelix.commonres.widget.shape.ShapeImageView
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.galbelix.commonres.widget.shape.ShapeView
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.velberix.island.user.R
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.viewmodels.MineMessageViewModel
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import io.reactivex.functions.Consumer

/**
 * 我的: the mine tab of the main screen (UserService.getMineFragment). The signed-in user's own
 * profile on BaseUserFragment, as UserFragment shows other users, with the entries of the own
 * page in its top bar: the messages (badge: unread replies plus likes, opening /message_list on
 * the replies or the likes page) and the settings (/setting); the new-fans dot, and the feedback
 * dot on the experience plan entry. It follows sign-in and sign-out: the page switches to the new
 * user, or shows the login entry.
 */
class MineFragment : BaseUserFragment() {

    private var messageBadge: TextView? = null
    private var messageViewModel: MineMessageViewModel? = null
    private var mIsFirstInit = true

    private val loginConsumer = Consumer<Boolean> { onAccountChanged() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The own user is set before super.onViewCreated, so the base setup sees the own page.
        userId = signedInUser()?.userId
        mUserInfo = UserVideoCache.findUserInfo(userId) ?: signedInUser()
        super.onViewCreated(view, savedInstanceState)
        mIsFirstInit = true
        // The main screen reads the counts from the same view model (its owner is the activity).
        messageViewModel = ViewModelProvider(requireActivity()).get(MineMessageViewModel::class.java).also { vm ->
            vm.commentCount.observe(viewLifecycleOwner, Observer { updateMessageBadge() })
            vm.likeCount.observe(viewLifecycleOwner, Observer { updateMessageBadge() })
            vm.feedbackCount.observe(viewLifecycleOwner, Observer { count ->
                requireView().findViewById<ShapeImageView>(R.id.iv_feedback_red_point)?.visibility =
                        if (count > 0) View.VISIBLE else View.GONE
            })
        }
        AccountServiceLocator.accountService?.registerLoginConsumer(loginConsumer)
        if (userId == null) showSignedOut() else updateUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Counts and the unread messages are asked again on every return to the tab.
        if (signedInUser()?.userId != userId) {
            onAccountChanged()
        } else {
            requestUserInfo()
        }
        messageViewModel?.refreshCounts(requireContext())
    }

    override fun initUserTopView() {
        super.initUserTopView()
        // Signed out, the header is the login entry.
        requireView().findViewById<AppCompatTextView>(R.id.tv_name)?.setOnClickListener {
            if (signedInUser() == null) login() else DefaultUriRequest(requireContext(), "/user_info_edit").start()
        }
        requireView().findViewById<ShapeTextView>(R.id.tv_experience_plan)?.setOnClickListener {
            DefaultUriRequest(requireContext(), "/commonWebView")
                    .putExtra("url", AppUrls.experienceUrl)
                    .putExtra("show_title", false)
                    .start()
        }
        val settings = addTopBarEntry(R.drawable.ic_user_setting, 12F)
        settings.setOnClickListener {
            DefaultUriRequest(requireContext(), "/setting").start()
        }
        val messages = addTopBarEntry(R.drawable.ic_user_message, 56F)
        messages.setOnClickListener {
            if (signedInUser() == null) {
                login()
                return@setOnClickListener
            }
            val replies = messageViewModel?.commentCount?.value ?: 0
            val likes = messageViewModel?.likeCount?.value ?: 0
            val request = DefaultUriRequest(requireContext(), "/message_list")
                    .putExtra("reply_num", replies)
                    .putExtra("like_num", likes)
            // Only likes unread: the likes page opens first.
            if (replies == 0 && likes > 0) {
                request.putExtra("tab", "like")
            }
            request.start()
        }
        messageBadge = TextView(context).apply {
            setBackgroundResource(R.drawable.bg_user_red_point)
            gravity = Gravity.CENTER
            minWidth = ScreenUtils.dp2px(16F)
            setPadding(ScreenUtils.dp2px(4F), 0, ScreenUtils.dp2px(4F), 0)
            setTextColor(android.graphics.Color.WHITE)
            textSize = 10F
            visibility = View.GONE
        }
        val badgeParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dp2px(16F))
        badgeParams.topToTop = messages.id
        badgeParams.endToEnd = messages.id
        rootView.addView(messageBadge, badgeParams)
    }

    /** An icon at the end of the top bar, marginEnd dp from the bar's end. */
    private fun addTopBarEntry(icon: Int, marginEnd: Float): AppCompatImageView {
        val entry = AppCompatImageView(requireContext())
        entry.id = View.generateViewId()
        entry.setImageResource(icon)
        val padding = ScreenUtils.dp2px(10F)
        entry.setPadding(padding, padding, padding, padding)
        val params = ConstraintLayout.LayoutParams(ScreenUtils.dp2px(40F), ScreenUtils.dp2px(40F))
        params.marginEnd = ScreenUtils.dp2px(marginEnd)
        params.topToTop = R.id.top_bar
        params.bottomToBottom = R.id.top_bar
        params.endToEnd = R.id.top_bar
        rootView.addView(entry, params)
        return entry
    }

    private fun updateMessageBadge() {
        val count = (messageViewModel?.commentCount?.value ?: 0) + (messageViewModel?.likeCount?.value ?: 0)
        messageBadge?.text = if (count > 99) "99+" else count.toString()
        messageBadge?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    override fun updateUserInfo() {
        super.updateUserInfo()
        requireView().findViewById<ShapeView>(R.id.view_new_fans)?.visibility =
                if (mUserInfo?.hasNewFans == true) View.VISIBLE else View.GONE
    }

    /**
     * Another user signed in, or the user signed out: the page and its lists move to the new
     * user (lists built before anyone signed in are built again for the user).
     */
    private fun onAccountChanged() {
        val user = signedInUser()
        if (user?.userId == userId) {
            return
        }
        userId = user?.userId
        mUserInfo = UserVideoCache.findUserInfo(userId) ?: user
        isCheckPager = false
        if (!hasViewPagerInit) {
            initViewPager()
        } else {
            resetVideoListPage(user == null)
            collectFeedListFragment?.resetPage(userId, user == null)
        }
        if (user == null) {
            showSignedOut()
        } else {
            updateUserInfo()
            requestUserInfo()
        }
    }

    private fun showSignedOut() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_name)?.setText(R.string.user_mine_login)
        requireView().findViewById<AppCompatTextView>(R.id.tv_desc)?.setText(R.string.user_mine_login_desc)
        requireView().findViewById<AppCompatImageView>(R.id.iv_user_photo)?.apply {
            setImageResource(R.drawable.ic_user_avatar)
            setOnClickListener { login() }
        }
        requireView().findViewById<ShapeView>(R.id.view_new_fans)?.visibility = View.GONE
        updateUserRelationShip(User())
        updateUserReceiveLikeCount(0)
    }

    private fun login() {
        AccountServiceLocator.accountService?.checkLogin(requireContext(), LoginConfig(loginShowType = LoginPage.LOGIN_PAGE), null)
    }

    /** The signed-in user, or null when nobody is signed in. */
    private fun signedInUser(): User? {
        val service = AccountServiceLocator.accountService ?: return null
        return if (service.isLogin()) service.getUser() else null
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Later returns reload the lists from the cache, as UserFragment does.
        if (!mIsFirstInit && userId != null) {
            updateFromCache()
        }
        mIsFirstInit = false
    }

    override fun onDestroyView() {
        AccountServiceLocator.accountService?.unregisterLoginConsumer(loginConsumer)
        super.onDestroyView()
    }

    override fun getFragmentTitle() = "我的页面"

    override fun getTagName() = "mine_page"

    override fun trackPageView() = true
}

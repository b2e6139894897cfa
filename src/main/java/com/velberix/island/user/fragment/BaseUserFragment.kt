/*
 * Renders a user profile page with a collapsing header, count rows and a tab pager of feed lists,
 * and is extended by concrete profile fragments. onViewCreated wires the views, builds a pager
 * adapter from UserFragmentTabs.tabTitles and styles the tab strip, but binds neither the pager
 * nor the strip to the adapter; that happens in addDynamicTab, reached through updateUserTopView
 * or updateFromCache. requestUserInfo loads UserInfo off the main thread, stores it in mUserInfo
 * and UserVideoCache, and then updateUserTopView appends the "收藏" tab when allowed, renders the
 * header and writes the tab counts. Whether the viewer owns the profile (isSelf) decides editing,
 * publishing, and the collect tab's visibility and icon.
 */
package com.velberix.island.user.fragment

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.velberix.island.publish.export.PublishControllerLocator
import com.velberix.island.user.R
import com.velberix.island.user.activity.UserFansActivity
import com.velberix.island.user.activity.UserFollowListActivity
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.export.model.toFriendlyName
import com.velberix.island.user.net_service.UserFeedService
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.adapter.FragmentPagerItemAdapter
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.imageloader.loader.ImageLoader
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonbase.util.ImageUtils
import com.galbelix.commonbase.util.setOnQuickClickListener
import com.galbelix.commonres.widget.CommonViewPager
import com.galbelix.commonres.widget.shape.ShapeImageView
import com.galbelix.commonres.widget.shape.ShapeView
import com.galbelix.commonres.widget.tab.SlidingTabLayout
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.utils.coreutils.PermissionUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.math.abs

/**
 * Also acts as the UserInfoProvider for the child feed lists, which get mUserInfo through
 * getUserInfo.
 */
abstract class BaseUserFragment : BaseFragment2(), UserFeedListFragment.UserInfoProvider {

    /**
     * True from the end of onViewCreated until onDestroyView; resetVideoListPage does nothing
     * while it is false.
     */
    var hasInit = false
    /** 当前展示的用户信息 */
    var mUserInfo: UserInfo? = null
    /** 我的作品列表 */
    var mineFeedListFragment: UserFeedListFragment? = null
    /** 点赞的作品列表 */
    var favoriteFeedListFragment: UserFeedListFragment? = null
    /** 用户id */
    var userId: String? = null
    /** 保存状态时用户id的key */
    private val saveStateUserId = "SaveState.UserId"

    /**
     * Set in onCreateView; the layout root must be a ConstraintLayout, or the cast there throws.
     */
    lateinit var rootView: ConstraintLayout
    /** tab*/
    var mineIndex = UserFragmentTabs.tabTitles.indexOf("动态")
    /**
     * Position of the "点赞" title among the fixed tabs; indexOf gives -1 if the title is absent,
     * and then no pager position matches it.
     */
    var rewardIndex = UserFragmentTabs.tabTitles.indexOf("点赞")
    /**
     * The "收藏" tab is appended after all fixed titles by addDynamicTab, so its position equals
     * their count; with two fixed titles, for example, the indexes are 0, 1 and 2.
     */
    var collectIndex = UserFragmentTabs.tabTitles.size
    /**
     * Set once updateUserTopView has picked a starting page, so that automatic choice is made at
     * most once.
     */
    var isCheckPager = false
    /**
     * Replaced by addDynamicTab when the collect page is added; TabClickListener reads its
     * currentFragment.
     */
    lateinit var pagerAdapter: FragmentPagerItemAdapter

    /**
     * 用户收藏列表
     */
    var collectFeedListFragment: UserFeedListFragment? = null
    /**
     * Kept so that addDynamicTab can add the collect page to the same builder and rebuild; its
     * page count shows whether that page is already there.
     */
    private var builder: FragmentPagerItemAdapter.Builder? = null

    /**
     * Marks that the pager and tab strip have been bound to an adapter, so later addDynamicTab
     * calls skip the plain rebind.
     */
    var hasViewPagerInit = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_user, container, false)
        rootView = view as ConstraintLayout
        // The saved id is used only when nothing assigned userId before the view was created, so
        // an id set earlier wins.
        if (savedInstanceState != null && userId == null) {
            userId = savedInstanceState.getString(saveStateUserId)
        }
        // Gives the top_bar1 spacer the status bar's height so the content starts below the status
        // bar.
        rootView.findViewById<View?>(R.id.top_bar1)?.layoutParams?.height =
                StatusBarUtils.getStatusBarHeight()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarUtils.addStatusBarPadding(requireView().findViewById(R.id.top_bar))
        activity?.let { StatusBarUtils.setLightStatusBar(it, true) }
        // initViewPager creates pagerAdapter, which updateNavigator and addDynamicTab read later;
        // initIndicator styles the strip, which is bound to the pager only in addDynamicTab.
        initView()
        initUserTopView()
        initViewPager()
        initIndicator()
        // Set after all setup, so resetVideoListPage reaches the list fragments only once the
        // views exist.
        hasInit = true
        dotExpose()
    }

    private fun dotExpose() {
        val source = arguments?.getString("user_page_expose_source")
        // A JSON object with the source is built only for a non-null, non-empty source argument.
        if (source?.isNotEmpty() == true) {
            JsonObject().apply {
                addProperty("source", source)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the id so that onCreateView can restore it after the fragment is recreated.
        userId?.let { outState.putString(saveStateUserId, userId) }
    }

    open fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_fans)?.setOnClickListener {
            // Tapping the fans count hides the new-fans marker before the fans list opens.
            requireView().findViewById<ShapeView>(R.id.view_new_fans)?.visibility = View.GONE
            gotoUserFansListActivity()
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_follow)?.setOnClickListener {
            gotoUserRelationListActivity()
        }

        requireView().findViewById<ShapeImageView>(R.id.tv_publish)?.apply {
            // The publish button is shown only on the viewer's own profile.
            visibility = if (isSelf()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // startPublish checks for an upload in progress and for storage permission before it
            // opens the picker.
            setOnQuickClickListener {
                startPublish()
            }
        }
    }

    open fun initUserTopView() {
        val appBar: AppBarLayout = requireView().findViewById(R.id.app_bar_layout)
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout2: AppBarLayout, verticalOffset: Int) {
                // percent is how far the header has collapsed; a range of 400 and an offset of
                // -200 give 0.5, which is above 0.48, so the top bar turns opaque white, while an
                // offset of -100 gives 0.25 and keeps it transparent.
                val totalScrollRange = layout2.totalScrollRange
                val abs = abs(verticalOffset)
                // With a zero range and a zero offset this is NaN; the comparison below is then
                // false and the bar stays transparent.
                val percent = abs / totalScrollRange.toFloat()
                activity?.apply {
                    if (percent > 0.48) {
                        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0)
                        findViewById<View>(R.id.top_bar).background.alpha = 255
                    } else {
                        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, 0)
                        findViewById<View>(R.id.top_bar).background.alpha = 0
                    }
                    StatusBarUtils.setLightStatusBar(this, true)
                }
            }
        })

        // The name and bio become edit entry points only on the owner's profile.
        if (isSelf()) {
            addEditText()
            requireView().findViewById<AppCompatTextView>(R.id.tv_name)?.setOnClickListener {
                DefaultUriRequest(requireContext(), "/user_info_edit").start()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_desc)?.setOnClickListener {
                val userInfo = mUserInfo
                if (userInfo != null) {

                    // A forbidden bio edit shows the configured toast; otherwise special days show
                    // their own toast; the editor opens only when neither applies, or when no info
                    // has loaded yet.
                    if (!userInfo.isEditEnabled("sign")) {
                        ToastUtils.showText(AppPrefs.getUserSignEditForbiddenToast())
                        return@setOnClickListener
                    }

                    // 特殊日子特殊处理
                    if (userInfo.isInSpecialDays) {
                        userInfo.specialStatus?.apply {
                            ToastUtils.showText(specialToast)
                        }
                        return@setOnClickListener
                    }
                }
                // Passes the current bio, which is null while mUserInfo has not loaded.
                DefaultUriRequest(requireContext(), "/user_introduce_edit").putExtra(
                        "introduce_content",
                        mUserInfo?.userText
                ).start()

            }
        }
    }

    private fun initIndicator() {
        // Only styles the strip; it gets a pager only later, in addDynamicTab.
        val layout = requireView().findViewById<SlidingTabLayout?>(R.id.slt_user_tab)
        layout?.let {
            it.setTabPaddingLeftRight(ScreenUtils.dpToPx(12F))
            it.setPaddingForLastTabRight(40)
            it.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.black_type1_45)
            )
            it.setFontStyle(Typeface.BOLD)
            it.setSelectTextBold(true)
            it.setDividerColor(Color.TRANSPARENT)
            it.setStartOffset(24)
            it.setMinAlpha(153F)
            it.setMaxAlpha(255F)
            it.setAnimStyle(116)
            it.setTextSize(13)
            it.setIndicatorFixedWidth(ScreenUtils.dpToPx(15F))
            it.setSelectedTabTextSize(13)
            it.setSelectedTabTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.black_type1
                    )
            )
            it.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {
                    // The collect tab shows the hide-on or hide-off icon only while it is selected
                    // on the owner's profile; selecting any other page, or viewing someone else,
                    // clears its drawables. The ids are compared the same way as in isSelf.
                    val tab = it.getTabTextView(collectIndex)
                    tab?.let { tab1 ->
                        if (position == collectIndex &&
                                AccountServiceLocator.accountService?.getUser()?.userId == userId
                        ) {
                            if (mUserInfo?.isCollectHide == true) {
                                tab1.setCompoundDrawablesWithIntrinsicBounds(
                                        0,
                                        0,
                                        R.drawable.ic_collect_hide_on,
                                        0
                                )
                            } else {
                                tab1.setCompoundDrawablesWithIntrinsicBounds(
                                        0,
                                        0,
                                        R.drawable.ic_collect_hide_off,
                                        0
                                )
                            }
                            tab1.compoundDrawablePadding = ScreenUtils.dpToPx(5F)
                        } else {
                            tab1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    }
                }
            })
            // Reselecting a tab reaches onTabReClicked through TabClickListener.
            it.setOnTabClickListener(TabClickListener(it, this))
        }
    }

    open fun initViewPager() {
        // Builds one page per fixed title; the collect page is not added here but appended by
        // addDynamicTab.
        builder = FragmentPagerItemAdapter.Builder(context, childFragmentManager)
        UserFragmentTabs.tabTitles.forEach { title ->
            val extras = Bundle()
            extras.putString("page_channel", title)
            // Each page gets its channel title and the profile id, which may still be null at this
            // point.
            extras.putString("userId", userId)
            // Only "动态" gets the product list; "点赞" and any other title use the favorite list.
            val fragClz: Class<out Fragment> = when (title) {
                "动态" -> UserProductListFragment::class.java
                "点赞" -> UserFavoriteListFragment::class.java
                else -> UserFavoriteListFragment::class.java
            }
            builder!!.addPage(title, fragClz, extras)
        }

        // The adapter is not attached to the view pager here; addDynamicTab attaches it.
        pagerAdapter = builder!!.build()

        // Must run after every build, because the listener is set on the adapter instance just
        // created.
        initInstantiateFragmentListener()

        // Lets the ViewPager keep up to three pages on each side of the current one.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
    }

    private fun initInstantiateFragmentListener() {
        pagerAdapter.setOnInstantiateFragmentListener(object : FragmentPagerItemAdapter.OnInstantiateFragmentListener {
            override fun onInstantiateFragment(position: Int, fragment: Fragment, args: Bundle?) {
                // Keeps the created list fragments by position so that resetVideoListPage and
                // updateFromCache can reach them; fragments of other types, or at positions that
                // match no index, are not kept.
                if (fragment is UserFeedListFragment) {
                    when (position) {
                        mineIndex -> {
                            mineFeedListFragment = fragment
                        }
                        rewardIndex -> {
                            favoriteFeedListFragment = fragment
                        }
                        collectIndex -> {
                            collectFeedListFragment = fragment
                        }
                    }

                }
            }
        })

        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
    }


    /**
     * 跳转到粉丝列表页
     */
    private fun gotoUserFansListActivity() {
        // Needs loaded user info and an attached activity; otherwise the tap does nothing.
        mUserInfo?.let { userInfo ->
            this.activity?.let {
                UserFansActivity.start(requireActivity(), userInfo)
            }
        }
    }

    /**
     * 跳转关注页
     */
    private fun gotoUserRelationListActivity() {
        mUserInfo?.let { userInfo ->
            if (activity != null) {
                UserFollowListActivity.start(
                        requireActivity(),
                    userInfo,
                    "用户"
                )
            }
        }
    }

    /**
     * 动态获取indicator的个数更新title数字
     */
    fun updateNavigator(
            pubCnt: Long,
            likeCnt: Long = 0,
            collectCnt: Long = 0
    ) {

        // A count is shown as the page title, a space and CountFormatter's text only when it is
        // positive; zero or a negative count leaves the bare title.
        updateTabText(
                mineIndex,
                if (pubCnt > 0) pagerAdapter.getPageTitle(mineIndex).toString() + " " + CountFormatter.formatCount(pubCnt) else pagerAdapter.getPageTitle(
                        mineIndex
                ).toString()
        )

        // 控制收藏显示
        if (mUserInfo?.isCollectHide != true || isSelf()) {
            // The collect tab's text is written unless the owner hides collections and the viewer
            // is someone else.
            updateTabText(
                    collectIndex,
                    if (collectCnt > 0) pagerAdapter.getPageTitle(collectIndex).toString() + " " + CountFormatter.formatCount(collectCnt) else pagerAdapter.getPageTitle(
                            collectIndex
                    ).toString()
            )
        }
    }

    private fun addDynamicTab() {
        // While no info is loaded the collect tab is allowed, since the null check passes.
        val oldBuilder = builder

        // 如果当前是自己，那么收藏tab始终展示
        // 如果当前不是自己，且已隐藏当前用户收藏，那么不展示当前用户收藏
        val shouldShowCollectTab =
            isSelf() || mUserInfo == null || mUserInfo?.isCollectHide != true

        // The page count equals the number of fixed titles only until the collect page is added,
        // so this branch runs at most once per builder; after that the count is one higher.
        if (shouldShowCollectTab && oldBuilder != null && oldBuilder.pageCount == UserFragmentTabs.tabTitles.size) {
            val extras = Bundle()
            extras.putString("page_channel", "收藏")
            extras.putString("userId", userId)
            oldBuilder.addPage(
                    "收藏",
                    UserCollectionListFragment::class.java,
                    extras
            )
            // The builder, which now holds the extra page, is rebuilt into a new adapter that
            // replaces the old one.
            pagerAdapter = oldBuilder.build()

            initInstantiateFragmentListener()

            // The new adapter goes to the pager and the strip is bound again so that it shows the
            // added tab.
            requireView().findViewById<CommonViewPager>(R.id.view_pager)
                    .adapter = pagerAdapter
            requireView().findViewById<CommonViewPager>(
                    R.id.view_pager
            ).adapter?.notifyDataSetChanged()
            requireView().findViewById<SlidingTabLayout>(
                    R.id.slt_user_tab
            ).setViewPager(requireView().findViewById(R.id.view_pager))

        } else if (!hasViewPagerInit) {
            // When the collect page is not added, the first call still binds the original adapter;
            // later calls change nothing.
            requireView().findViewById<CommonViewPager>(
                    R.id.view_pager
            ).adapter = pagerAdapter
            requireView().findViewById<SlidingTabLayout>(R.id.slt_user_tab)
                    ?.setViewPager(requireView().findViewById(R.id.view_pager))
        }

        // Set whichever branch ran, and also when neither did.
        hasViewPagerInit = true
    }

    fun updateTabText(
            position: Int,
            text: String
    ) {
        // Does nothing when the tab strip view is not found.
        requireView().findViewById<SlidingTabLayout?>(R.id.slt_user_tab)?.setTabText(
                position,
                text
        )
    }

    /**
     * 网络请求获取用户数据
     */
    fun requestUserInfo() {
        // A null or blank id skips the request and leaves mUserInfo as it is.
        if (userId.isNullOrBlank()) {
            return
        }
        // Runs the request on the io scheduler, delivers the result on the main thread, and ties
        // the subscription to lifecycleProvider through AutoDispose.
        UserFeedService.instance.getUserInfo(userId).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
        ).`as`(
            AutoDispose.autoDisposable<ModelBase<UserInfo>>(
                    lifecycleProvider
            )
        ).subscribe(
                { userInfo ->
                    mUserInfo = userInfo.getData()
                    // The info is cached before the header is updated, so onSupportVisible can
                    // later find it by userId.
                    UserVideoCache.cacheUserInfo(mUserInfo)
                    updateUserTopView()
                },
                { e ->
                    e.printStackTrace()
                    // On failure onRequestError resets the list pages with showFollowFeed true.
                    onRequestError()
                }
        )
    }

    fun updateUserTopView() {
        // addDynamicTab runs first so that the collect tab exists before updateNavigator writes
        // text at collectIndex.
        addDynamicTab()
        updateUserInfo()
        if (isSelf()) {
            // For the owner the counts are stored in UserVideoCache, pubCnt as myOffset, likeCnt
            // as collectOffset and announceCollectionCnt as insertPosition; updateFromCache passes
            // them back to updateNavigator.
            UserVideoCache.myOffset = mUserInfo?.pubCnt ?: 0
            UserVideoCache.collectOffset = mUserInfo?.likeCnt ?: 0
            UserVideoCache.insertPosition = mUserInfo?.announceCollectionCnt ?: 0
        }

        updateNavigator(
                mUserInfo?.pubCnt ?: 0,
                mUserInfo?.likeCnt ?: 0,
                mUserInfo?.announceCollectionCnt ?: 0
        )
        mUserInfo?.let {
            // Read as "both counts positive" or isCheckPager. When both counts are positive the
            // method returns without setting isCheckPager, so later calls check again.
            if (it.pubCnt > 0 && it.announceCollectionCnt > 0 || isCheckPager) {
                return
            }

            // With pubCnt 5, page 0 is selected; with pubCnt 0 and announceCollectionCnt 3, page
            // 1; when both are zero nothing is selected but the flag is still set.
            if (it.pubCnt > 0) {
                requireView().findViewById<CommonViewPager>(
                        R.id.view_pager
                ).currentItem = 0
            } else if (it.announceCollectionCnt > 0) {
                requireView().findViewById<CommonViewPager>(
                        R.id.view_pager
                ).currentItem = 1
            }

            isCheckPager = true
        }
    }

    /**
     * 更新用户基本信息
     */
    open fun updateUserInfo() {
        // The header, relation counts and received likes are rendered before any account check.
        mUserInfo?.apply {
            renderUserInfo(this)
            updateUserRelationShip(this)
            updateUserReceiveLikeCount(this.annGainLike)
        }

        if (isSelf()) {
            // If the owner is no longer logged in, the loaded info is dropped after it has been
            // rendered.
            if (AccountServiceLocator.accountService?.isLogin() != true) {
                mUserInfo = null
            }
            mUserInfo?.let {
                val user = AccountServiceLocator.accountService?.getUser()
                // Merges the profile into the stored account user and persists it only when the
                // two differ.
                if (user != null && user.isDifferentFrom(it)) {
                    user.mergeFrom(it)
                    AccountServiceLocator.accountService?.persistUser(user)
                }
            }
        }
    }

    /**
     * 头像，用户名，用户描述
     */
    internal fun renderUserInfo(userInfo: UserInfo) {
        // A null nickname leaves the text null.
        requireView().findViewById<AppCompatTextView?>(R.id.tv_name)?.text =
                userInfo.nickname?.toFriendlyName()

        initDescCell(userInfo.userText)

        ImageLoader.newRequest(context).url(userInfo.headIcon).circleCrop().size().placeHolder(R.drawable.ic_user_avatar)
                .into(requireView().findViewById<AppCompatImageView>(R.id.iv_user_photo))

        // Tapping the avatar opens the avatar page with this UserInfo and whether editing the icon
        // is enabled.
        requireView().findViewById<AppCompatImageView?>(R.id.iv_user_photo)?.setOnQuickClickListener {
            DefaultUriRequest(requireContext(), "/avatar")
                    .putExtra("userInfo", userInfo)
                    .putExtra("is_enable_edit", userInfo.isEditEnabled("icon"))
                    .start()
            // The enter animation is overridden only when the fragment's context is an Activity.
            if (context is Activity) {
                (context as Activity).overridePendingTransition(R.anim.atlas_enter_anim, 0)
            }
        }
    }

    /**
     * 初始化个人描述
     */
    private fun initDescCell(desc: String?) {
        var txt: String? = desc
        // The edit icon is hidden first and shown again only for the owner with an empty bio,
        // which is replaced by the default introduction from AppPrefs; other users with no bio get
        // an empty string.
        requireView().findViewById<ImageView>(R.id.iv_edit).visibility = View.GONE
        if (isSelf()) {
            if (txt.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.iv_edit).visibility = View.VISIBLE
                txt = AppPrefs.getUserDefaultIntroduce()
            }
        } else {
            if (txt.isNullOrEmpty()) {
                txt = ""
            }
        }

        requireView().findViewById<AppCompatTextView?>(R.id.tv_desc)?.text = txt
    }

    /**
     * 用户关系数
     */
    open fun updateUserRelationShip(info: UserInfo) {
        // Each row is the styled count, a space and the label string.
        val spannableString = getSpannableString(info.focusCnt)
        requireView().findViewById<AppCompatTextView?>(R.id.tv_follow)?.text = TextUtils.concat(
                spannableString,
            " ",
            getString(R.string.follow_count)
        )

        val spannableString2 = getSpannableString(info.fansCnt)
        requireView().findViewById<AppCompatTextView?>(R.id.tv_fans)?.text = TextUtils.concat(
                spannableString2,
            " ",
            getString(R.string.fans_count)
        )
    }

    /**
     * 用户获赞数
     */
    internal fun updateUserReceiveLikeCount(likeCount: Long) {
        val spannableString = getSpannableString(likeCount)

        requireView().findViewById<AppCompatTextView?>(R.id.tv_receive_liked_count)?.text =
                TextUtils.concat(
                        spannableString,
                    " ",
                    getString(R.string.liked_count)
                )
    }

    private fun getSpannableString(count: Long): SpannableString {
        // The whole formatted count is made black, 1.5 times the text size and bold; the label
        // that callers append keeps the text view's own style.
        val str = SpannableString(CountFormatter.formatCount(count))

        str.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)),
                0,
                str.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        str.setSpan(RelativeSizeSpan(1.5f), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        str.setSpan(StyleSpan(Typeface.BOLD), 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return str
    }

    /**
     * 不同页形态下需要重置标记，以确定是否主动刷新视频列表页
     */
    open fun resetVideoListPage(showFollowFeed: Boolean) {
        // Skipped while no view exists; only the mine and favorite lists are reset here.
        if (hasInit) {
            mineFeedListFragment?.resetPage(
                    userId,
                    showFollowFeed
            )
            favoriteFeedListFragment?.resetPage(
                    userId,
                    showFollowFeed
            )
        }
    }

    fun updateFromCache() {
        // The lists reload from the cache first; on the owner's profile the collect tab check and
        // the counts stored by updateUserTopView are then applied.
        mineFeedListFragment?.updateFromCache()
        favoriteFeedListFragment?.updateFromCache()
        if (isSelf()) {
            addDynamicTab()
            updateNavigator(
                    UserVideoCache.myOffset,
                    UserVideoCache.collectOffset,
                    UserVideoCache.insertPosition
            )
        }
    }

    fun isSelf(): Boolean {
        // A missing account user gives null here, so this is also true when userId is null.
        return AccountServiceLocator.accountService?.getUser()?.userId == userId
    }

    open fun onRequestError() {
        // A failed user-info request resets both lists with showFollowFeed true.
        resetVideoListPage(true)
    }

    /**
     * 当前页面可见
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // On becoming visible, a cached copy with the same userId replaces mUserInfo and refreshes
        // the follow and fans counts; if the cache has none, nothing changes.
        mUserInfo?.let { old ->
            UserVideoCache.findUserInfo(old.userId)?.apply {
                mUserInfo = this
                updateUserRelationShip(this)
            }
        }
    }

    /**
     * Fragment View销毁的时候
     */
    override fun onDestroyView() {
        // Cleared before super so that resetVideoListPage stops reaching the lists.
        hasInit = false
        super.onDestroyView()
    }

    override fun getUserInfo(): UserInfo? {
        return mUserInfo
    }

    fun onTabReClicked(fragment: Fragment, callback: (Boolean) -> Unit) {
        // Only a collection list handles a reselect; the boolean it passes to the callback decides
        // the icon in TabClickListener.
        if (fragment is UserCollectionListFragment) {
            fragment.onTabReClicked(callback)
        }
    }

    private fun isFilter(title: String): Boolean {
        // True only for "收藏" when the loaded info hides collections; any other title, or no info,
        // gives false.
        return when (title) {
            "收藏" -> {
                val userInfo = getUserInfo()
                if (userInfo?.isCollectHide == true) {
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Keeps the strip and the fragment; selecting a tab does nothing here, and reselecting
     * forwards the pager's current fragment.
     */
    class TabClickListener(private val layout: SlidingTabLayout, private val fragment: BaseUserFragment) : SlidingTabLayout.OnTabClickListener {
        override fun onTabSelected(view: View?, position: Int) {    }

        override fun onTabReselected(view: View?, position: Int) {
            val fragmentItem = fragment.pagerAdapter.currentFragment

            // true puts the hide-on icon on the collect tab, false the hide-off icon.
            fragment.onTabReClicked(fragmentItem) { loc ->
                val tab = layout.getTabTextView(fragment.collectIndex)
                tab?.let { tab1 ->
                    if (loc) {
                        tab1.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_collect_hide_on,
                                0
                        )
                    } else {
                        tab1.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_collect_hide_off,
                                0
                        )
                    }
                }
            }
        }
    }

    private fun startPublish() {
        // The click is tracked before the upload check, so it is recorded even when publishing is
        // refused.
        PublishControllerLocator.getController()?.trackClickPublish()

        // While an upload is running, a toast is shown and no picker opens.
        if (PublishControllerLocator.getController()?.isPublishProcessing() == true) {
            ToastUtils.showRes(R.string.publish_uploading_toast)
            return
        }

        // Asks for storage permission; PermissionRationale continues the request whenever a
        // rationale is asked for.
        PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(PermissionRationale)
                .callback(object : PermissionUtils.PermissionResultCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>) {
                        // On grant, opens the video picker in single-select mode with source_type
                        // 1 and a slide-in-from-bottom animation.
                        val router = DefaultUriRequest(requireContext(), "/video_select_activity")
                        router.overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_hold)
                        router.putExtra("source_type", 1)
                        router.putExtra("is_multi_select", false)
                        router.start()
                    }

                    override fun onDenied(
                            permissionsDeniedForever: MutableList<String>,
                            permissionsDenied: MutableList<String>,
                            permissionsGranted: MutableList<String>
                    ) {
                        // The permission dialog appears only for a permanent denial; an ordinary
                        // denial shows nothing.
                        if (permissionsDeniedForever.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ImageUtils.showStoragePermissionDialog(requireActivity())
                        }
                    }

                    override fun onFailed() {
                        // A failed request shows the same storage permission dialog as a permanent
                        // denial.
                        ImageUtils.showStoragePermissionDialog(requireActivity())

                    }
                }).request()
    }

    object  PermissionRationale : PermissionUtils.PermissionRequest {
        /**
         * Calls again(true) right away each time, so the request goes on without any step of its
         * own.
         */
        override fun rationale(decision: PermissionUtils.PermissionRequest.PermissionDecision) {  decision.again(true)  }
    }

    /**
     * Called from initUserTopView only on the owner's profile; its body is empty.
     */
    fun addEditText(){}

}

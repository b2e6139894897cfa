/*
 * Shows a user's follow and fans lists as two swipeable tabs whose titles carry formatted counts,
 * and keeps those counts in step with UserVideoCache. start() packs the UserInfo and a tab name
 * into the Intent, and initView() then sets the layout, reads those extras and builds the top bar,
 * pager and tab strip. Follow changes reported by the list fragments through onFocusChanged adjust
 * a focusCnt and rewrite the tab titles. onResume copies newer counts back from the cache and
 * tells both fragments. Views are looked up through findViewCached and kept in viewCache.
 */
package com.velberix.island.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import com.velberix.island.user.R
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.fragment.UserFansListFragment
import com.velberix.island.user.fragment.UserFollowListFragment
import com.velberix.island.user.fragment.UserRelationListFragment
import com.velberix.island.user.fragment.UserRelationTabs
import com.velberix.island.user.cache.UserVideoCache
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.account.export.services.AccountServiceProvider
import com.galbelix.commonbase.adapter.FragmentPagerItemAdapter
import com.galbelix.commonbase.base.CheckBackActivity
import com.galbelix.commonbase.util.CountFormatter
import com.galbelix.commonres.widget.CommonViewPager
import com.galbelix.commonres.widget.tab.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.DisplayUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class UserRelationListActivity : CheckBackActivity(), UserRelationListFragment.OnFocusChangedListener {

    companion object {
        /**
         * Passed to every PatchProxy.proxy call in this class, including the one in the anonymous
         * back listener. When a call reports isSupported, that method returns at once, with the
         * proxy's result where it has a return type, and skips its own body, while still pairing
         * AppMethodBeat.i with o.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * The tab string is both stored as selectedTab and read again in initViews. There, "关注" or
         * "user_focus" opens the follow page at index 0, and any other value, null included, opens
         * index 1.
         */
        fun start(activity: Activity, userInfo: UserInfo, tab: String) {
            AppMethodBeat.i(13659)
            if (PatchProxy.proxy(arrayOf<Any>(activity, userInfo, tab), this, changeQuickRedirect, false, 2094, arrayOf<Class<*>>(Activity::class.java, UserInfo::class.java, String::class.java), Void.TYPE).isSupported) {
                AppMethodBeat.o(13659)
                return
            }
            val intent = Intent(activity, UserRelationListActivity::class.java)
            // The cast picks the Parcelable overload of putExtra, so parseIntent can read the
            // value back with getParcelableExtra.
            intent.putExtra("userInfo", userInfo as Parcelable)
            intent.putExtra("tab", tab)
            activity.startActivity(intent)
            AppMethodBeat.o(13659)
        }
    }

    private var userInfo: UserInfo? = null
    /**
     * parseIntent overwrites this default with the "tab" extra, which is null when the extra is
     * missing.
     */
    private var selectedTab: String? = "关注"
    /**
     * Created on first use by findViewCached. A null lookup is stored too, but get then returns
     * null, so that id is searched again the next time.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // The page's steps in order: layout, extras, views.
    override fun initView() {
        setLayout()
        // Must run before initViews, because the top bar title, the pager arguments and the tab
        // titles all read userInfo.
        parseIntent()
        initViews()
    }

    fun setLayout() {
        AppMethodBeat.i(13647)
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2082, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(13647)
            return
        }
        setContentView(R.layout.activity_user_relation_list)
        AppMethodBeat.o(13647)
    }

    /**
     * Reports the class's full name unless the proxy supplies a value.
     */
    override fun getPageName(): String {
        AppMethodBeat.i(13648)
        val patchResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2083, emptyArray<Class<*>>(), String::class.java)
        val result = if (patchResult.isSupported) {
            patchResult.result as String
        } else {
            UserRelationListActivity::class.java.name
        }
        AppMethodBeat.o(13648)
        return result
    }

    fun parseIntent() {
        AppMethodBeat.i(13649)
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2084, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(13649)
            return
        }
        // If the extra is missing, userInfo stays null, and later steps fall back to an empty
        // title, a null userId and zero counts.
        userInfo = intent.getParcelableExtra("userInfo")
        selectedTab = intent.getStringExtra("tab")
        StatusBarUtils.setLightMode(this as Activity, true)
        AppMethodBeat.o(13649)
    }

    fun initViews() {
        AppMethodBeat.i(13650)
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2085, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(13650)
            return
        }

        // The back arrow added to the top bar only calls onBackPressed, plus click tracking.
        val backButton = (findViewCached(R.id.top_bar) as QMUITopBar).addLeftBackImageButton()
        backButton?.let {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppMethodBeat.i(13660)
                    if (PatchProxy.proxy(arrayOf<Any?>(view), this, changeQuickRedirect, false, 2095, arrayOf<Class<*>>(View::class.java), Void.TYPE).isSupported) {
                        AopAutoTrackHelper.trackViewOnClick(view)
                        AppMethodBeat.o(13660)
                        return
                    }
                    onBackPressed()
                    AopAutoTrackHelper.trackViewOnClick(view)
                    AppMethodBeat.o(13660)
                }
            })
        }

        (findViewCached(R.id.top_bar) as QMUITopBar).setTitle(userInfo?.nickname ?: "")

        // The pager gets its adapter first, so setupTabLayout can bind the tab strip to a pager
        // that already has pages.
        setupViewPager()
        setupTabLayout()

        val tab = intent.getStringExtra("tab")
        // Both values come from the same extra. For example, "user_fans" gives index 1, a missing
        // extra gives index 1, and "关注" or "user_focus" gives index 0.
        val followIndex = if (selectedTab == "关注" || tab == "user_focus") 0 else 1
        (findViewCached(R.id.view_pager) as CommonViewPager?)?.currentItem = followIndex
        AppMethodBeat.o(13650)
    }

    /**
     * Adds one page per entry of UserRelationTabs.getTabs(). Each page's arguments carry its tab
     * name as page_channel, pull refresh turned off, and the shown user's id.
     */
    private fun setupViewPager() {
        AppMethodBeat.i(13651)
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2086, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(13651)
            return
        }
        val pagerAdapter = FragmentPagerItemAdapter.Builder(this, supportFragmentManager)
        for (tab in UserRelationTabs.getTabs()) {
            val bundle = Bundle()
            bundle.putString("page_channel", tab)
            bundle.putBoolean("isPullRefreshEnabled", false)
            bundle.putString("userId", userInfo?.userId)

            // Only the "关注" tab shows focusCnt, and every other tab shows fansCnt. Without
            // userInfo both show 0.
            val title = if (tab == "关注") {
                "$tab ${CountFormatter.formatCount(userInfo?.focusCnt ?: 0L)}"
            } else {
                "$tab ${CountFormatter.formatCount(userInfo?.fansCnt ?: 0L)}"
            }

            // The "关注" entry gets UserFollowListFragment, and every other entry gets
            // UserFansListFragment.
            pagerAdapter.addPage(title, if (tab == "关注") UserFollowListFragment::class.java else UserFansListFragment::class.java, bundle)
        }

        val adapter = pagerAdapter.build()
        (findViewCached(R.id.view_pager) as CommonViewPager?)?.adapter = adapter
        AppMethodBeat.o(13651)
    }

    private fun setupTabLayout() {
        AppMethodBeat.i(13652)
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2087, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(13652)
            return
        }
        (findViewCached(R.id.sliding_tab) as SlidingTabLayout?)?.apply {
            // BOTTOM and CENTER_HORIZONTAL share no bits, so adding them gives the same value as
            // combining them with or.
            setGravity(android.view.Gravity.BOTTOM + android.view.Gravity.CENTER_HORIZONTAL) // 底部对齐 + 水平居中
            setTabPaddingLeftRight(DisplayUtils.dpToPx(36F)) // Tab 间距
            setTabBottomPadding(DisplayUtils.dpToPx(8F))
            setTextColor(ContextCompat.getColor(this@UserRelationListActivity, R.color.black_45))
            setDividerColor(Color.TRANSPARENT)
            setDrawIndicator(true)
            setRoundedIndicator(true)
            setTextSize(14)
            setSelectedTabTextSize(16)
            setSelectedTabTextColor(ContextCompat.getColor(this@UserRelationListActivity, R.color.black))
            // Runs after setupViewPager, so the pager this strip binds to already has its adapter.
            setViewPager(findViewCached(R.id.view_pager) as CommonViewPager?)
        }
        AppMethodBeat.o(13652)
    }

    /**
     * Called through UserRelationListFragment.OnFocusChangedListener, with true for a follow and
     * false for an unfollow. Nothing changes when userInfo is null.
     */
    override fun onFocusChanged(isFollowed: Boolean) {
        AppMethodBeat.i(13653)
        // The Boolean is handed to the proxy as a byte, 1 for true and 0 for false.
        if (PatchProxy.proxy(arrayOf<Any?>((if (isFollowed) 1 else 0).toByte()), this, changeQuickRedirect, false, 2088, arrayOf<Class<*>>(Boolean::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(13653)
            return
        }
        if (userInfo == null) {
            AppMethodBeat.o(13653)
            return
        }
        // On one's own page the shown focusCnt moves by one. On another user's page, the
        // logged-in user's repository record is adjusted instead, and this page's counts are left
        // as they were.
        if (isSelfPage()) {
            userInfo?.let {
                if (isFollowed) {
                    // For example, a focusCnt of 10 becomes 11 after a follow, or 9 after an
                    // unfollow.
                    it.focusCnt = it.focusCnt + 1
                } else {
                    it.focusCnt = it.focusCnt - 1
                }
            }
        } else {
            val loginUserId = AccountServiceProvider.getService()?.getUser()?.userId
            // When findUserInfo gives nothing for the logged-in id, the method returns before the
            // titles are refreshed and before the shown user is cached.
            val selfUserInfo = UserVideoCache.findUserInfo(loginUserId) ?: run {
                AppMethodBeat.o(13653)
                return
            }
            if (isFollowed) {
                selfUserInfo.focusCnt = selfUserInfo.focusCnt + 1
            } else {
                selfUserInfo.focusCnt = selfUserInfo.focusCnt - 1
            }
        }
        // On another user's page, the titles are rewritten from this page's unchanged counts.
        refreshTabTitles()
        // Caches the shown user's record, which carries the adjusted focusCnt only on one's own
        // page.
        UserVideoCache.cacheUserInfo(userInfo)

        AppMethodBeat.o(13653)
    }

    /**
     * Rewrites the titles in the same "name count" form that setupViewPager built: tab 0 with
     * focusCnt and tab 1 with fansCnt. getTabs() needs at least two entries, or the index [1]
     * throws.
     */
    private fun refreshTabTitles() {
        AppMethodBeat.i(13654)
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2089, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(13654)
            return
        }
        val tabLayout = findViewCached(R.id.sliding_tab) as SlidingTabLayout?
        tabLayout?.setTabText(0, "${UserRelationTabs.getTabs()[0]} ${CountFormatter.formatCount(userInfo?.focusCnt ?: 0L)}")
        // Tab 1 always shows fansCnt, whatever title getTabs() returns at that position.
        tabLayout?.setTabText(1, "${UserRelationTabs.getTabs()[1]} ${CountFormatter.formatCount(userInfo?.fansCnt ?: 0L)}")
        AppMethodBeat.o(13654)
    }

    /**
     * When the page comes back into view, it adopts the counts that UserVideoCache holds for the
     * shown user, if they differ from its own.
     */
    override fun onResume() {
        AppMethodBeat.i(13655)
        if (PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2090, emptyArray<Class<*>>(), Void.TYPE).isSupported) {
            AppMethodBeat.o(13655)
            return
        }

        super.onResume()

        if (userInfo == null) {
            AppMethodBeat.o(13655)
            return
        }

        // Nothing is synced when the cache has no record for this user id.
        val cachedUserInfo = UserVideoCache.findUserInfo(userInfo!!.userId) ?: run {
            AppMethodBeat.o(13655)
            return
        }

        // This returns when both counts match, so isFollowedBy and isFollows are copied only when
        // a count differs.
        if (cachedUserInfo.fansCnt == userInfo!!.fansCnt && cachedUserInfo.focusCnt == userInfo!!.focusCnt) {
            AppMethodBeat.o(13655)
            return
        }

        // For example, the page holds fansCnt 5 and focusCnt 3 while the cache holds 6 and 3. All
        // four fields are then taken from the cache, tab 1's title becomes the formatted 6, and
        // both fragments are notified.
        userInfo!!.let {
            it.fansCnt = cachedUserInfo.fansCnt
            it.focusCnt = cachedUserInfo.focusCnt
            it.isFollowedBy = cachedUserInfo.isFollowedBy
            it.isFollows = cachedUserInfo.isFollows
        }

        refreshTabTitles()

        // The pager must hold a FragmentPagerItemAdapter, or this cast throws. The page at each
        // position is notified only if it exists and is a UserRelationListFragment.
        val adapter = (findViewCached(R.id.view_pager) as CommonViewPager).adapter as FragmentPagerItemAdapter
        (adapter.findFragmentByPos(0) as? UserRelationListFragment)?.onUserRelationChanged()

        val fansAdapter = (findViewCached(R.id.view_pager) as CommonViewPager).adapter as FragmentPagerItemAdapter
        (fansAdapter.findFragmentByPos(1) as? UserRelationListFragment)?.onUserRelationChanged()

        AppMethodBeat.o(13655)
    }

    /**
     * Compares the shown user's id with the logged-in user's id. When userInfo and the logged-in
     * user are both missing, null equals null and the result is true.
     */
    private fun isSelfPage(): Boolean {
        AppMethodBeat.i(13656)
        val patchResult = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, 2091, emptyArray<Class<*>>(), Boolean::class.java)
        val result = if (patchResult.isSupported) {
            patchResult.result as Boolean
        } else {
            userInfo?.userId == AccountServiceProvider.getService()?.getUser()?.userId
        }
        AppMethodBeat.o(13656)
        return result
    }

    /**
     * Returns the view for id and calls findViewById only until a non-null view has been stored.
     * Callers cast the result, and the non-null casts to QMUITopBar and CommonViewPager throw if
     * that view is absent.
     */
    fun findViewCached(id: Int): View? {
        AppMethodBeat.i(13658)
        val patchResult = PatchProxy.proxy(arrayOf<Any?>(id), this, changeQuickRedirect, false, 2092, arrayOf<Class<*>>(Int::class.java), View::class.java)
        if (patchResult.isSupported) {
            val patchedView = patchResult.result as View?
            AppMethodBeat.o(13658)
            return patchedView
        }
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!!.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        AppMethodBeat.o(13658)
        return view
    }

    /**
     * Forwards window focus to AppMethodBeat after the platform's handling. Unlike the other
     * overrides here, this one has no PatchProxy check.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }
}

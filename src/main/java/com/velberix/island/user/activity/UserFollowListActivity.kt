/*
 * Shows the users and islands followed by one user as two pager pages with a tab strip, opened
 * through start with the user and a requested tab as intent extras. applyTheme reads the extras,
 * and initExtra then sets up the top bar, builds the pager and tabs, and picks the first page.
 * Pages report follow changes through onFocusChanged, which adjusts follow counts and writes the
 * viewed user to UserVideoCache. onResume reads that cache back and, when counts differ, copies
 * them in and tells both pages to refresh. Views are looked up through an id map.
 */
package com.velberix.island.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.velberix.island.user.R
import com.velberix.island.user.cache.UserVideoCache
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.fragment.UserFollowListFragment
import com.velberix.island.user.fragment.UserIslandListFragment
import com.velberix.island.user.fragment.UserRelationListFragment
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.adapter.FragmentPagerItemAdapter
import com.galbelix.commonbase.base.CheckBackActivity
import com.galbelix.commonres.widget.CommonViewPager
import com.galbelix.commonres.widget.tab.SlidingTabLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils

class UserFollowListActivity : CheckBackActivity(),
        UserRelationListFragment.OnFocusChangedListener {

    /**
     * Read from the "userInfo" extra. When it is null, onFocusChanged and onResume return at once.
     */
    private var userInfo: UserInfo? = null

    /**
     * Created on first use by findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Replaced in applyTheme by the "tab" extra, which may be null.
     */
    private var tab: String? = UserFollowTabs.getTabNames()[0]

    companion object {

        /**
         * The extra keys must match the ones read in applyTheme and initExtra.
         */
        fun start(activity: Activity, userInfo: UserInfo, tab: String) {
            val intent = Intent(activity, UserFollowListActivity::class.java)
            intent.putExtra("userInfo", userInfo)
            intent.putExtra("tab", tab)
            activity.startActivity(intent)
        }
    }

    override fun initView() {
        setContentView(R.layout.activity_user_relation_list)
    }

    override fun getPageName(): String {
        return UserFollowListActivity::class.java.name
    }

    override fun applyTheme() {
        super.applyTheme()
        // setupViewPager passes userInfo's userId to each page, so this read has to happen before
        // initExtra builds the pager.
        userInfo = intent.getParcelableExtra("userInfo")
        tab = intent.getStringExtra("tab")
        StatusBarUtils.setStatusBarLightMode(this, true)
    }

    override fun initExtra() {
        super.initExtra()
        (findCachedView(R.id.top_bar) as QMUITopBar).addLeftBackImageButton()?.setOnClickListener {
            onBackPressed()
        }
        (findCachedView(R.id.top_bar) as QMUITopBar).setTitle(if (isSelfPage()) "我的关注" else "Ta的关注")

        setupViewPager()
        setupTabLayout()
        val tab = intent.getStringExtra("tab")
        // Opens the second tab unless the user tab was requested
        val index = if (this.tab != UserFollowTabs.getTabNames()[0] && tab != "follow_user") {
            1
        } else {
            0
        }
        (findCachedView(R.id.view_pager) as CommonViewPager?)?.currentItem = index
    }

    private fun setupViewPager() {
        // Every page gets the same arguments: pull refresh off and the viewed userId. The first
        // tab name maps to UserFollowListFragment and any other name to UserIslandListFragment.
        val adapter = FragmentPagerItemAdapter.Builder(this, supportFragmentManager).apply {
            val tabNames = UserFollowTabs.getTabNames()
            tabNames.forEach { tabName ->
                val args = Bundle().apply {
                    putBoolean("isPullRefreshEnabled", false)
                    putString("userId", userInfo?.userId)
                }
                if (tabName == UserFollowTabs.getTabNames()[0]) {
                    addPage(tabName, UserFollowListFragment::class.java, args)
                } else {
                    addPage(tabName, UserIslandListFragment::class.java, args)
                }
            }
        }.build()
        // Page fragments that listen for page changes are registered on the pager as the adapter
        // creates them.
        adapter.setOnInstantiateFragmentListener { _, fragment, _ ->
            if (fragment is ViewPager.OnPageChangeListener) {
                (findCachedView(R.id.view_pager) as CommonViewPager?)?.addOnPageChangeListener(fragment)
            }
        }
        (findCachedView(R.id.view_pager) as CommonViewPager?)?.adapter = adapter
    }

    /**
     * The strip is styled first and bound to the pager last, after setupViewPager has already set
     * the adapter.
     */
    private fun setupTabLayout() {
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setTabPaddingLeftRight(ScreenUtils.dp2px(36f))
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setTabBottomPadding(ScreenUtils.dp2px(8f))
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setTextColor(ContextCompat.getColor(this, R.color.black_type1_45))
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setDividerColor(Color.TRANSPARENT)
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setIndicatorFixedWidth(ScreenUtils.dp2px(15f))
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setTextSize(14)
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setSelectedTabTextSize(14)
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setSelectTextBold(true)
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setSelectedTabTextColor(ContextCompat.getColor(this, R.color.black_type1))
        (findCachedView(R.id.sliding_tab) as SlidingTabLayout?)?.setViewPager(findCachedView(R.id.view_pager) as CommonViewPager?)
    }

    /**
     * A follow adds 1 and an unfollow subtracts 1 (10 becomes 11 or 9) to the follow count of the
     * signed-in account. For another user, the account's cached record changes, and nothing is
     * cached if that record is absent.
     */
    override fun onFocusChanged(follow: Boolean) {
        if (userInfo == null) {
            return
        }
        if (isSelfPage()) {
            userInfo?.let { it.focusCnt = if (follow) it.focusCnt + 1 else it.focusCnt - 1 }
        } else {
            UserVideoCache.findUserInfo(AccountServiceLocator.accountService?.getUser()?.userId)?.let {
                it.focusCnt = if (follow) it.focusCnt + 1 else it.focusCnt - 1
            } ?: return
        }
        // In the self case this writes the changed userInfo to the cache, so onResume later finds
        // matching counts and skips the refresh.
        UserVideoCache.cacheUserInfo(userInfo)
    }

    override fun onResume() {
        super.onResume()
        if (userInfo == null) {
            return
        }
        // For example, a cached fansCnt of 5 against a local 4 copies the counts and both follow
        // flags, then refreshes pages 0 and 1 if they are UserRelationListFragment.
        val user = UserVideoCache.findUserInfo(userInfo?.userId)
        if (user == null || (user.fansCnt == userInfo!!.fansCnt && user.focusCnt == userInfo!!.focusCnt)) {
            return
        }
        userInfo?.apply {
            this.fansCnt = user.fansCnt
            this.focusCnt = user.focusCnt
            this.isFollowedBy = user.isFollowedBy
            this.isFollows = user.isFollows
            (((findCachedView(R.id.view_pager) as CommonViewPager).adapter as FragmentPagerItemAdapter).findFragmentByPos(0) as? UserRelationListFragment)?.onUserRelationChanged()
            (((findCachedView(R.id.view_pager) as CommonViewPager).adapter as FragmentPagerItemAdapter).findFragmentByPos(1) as? UserRelationListFragment)?.onUserRelationChanged()
        }
    }

    private fun isSelfPage(): Boolean {
        // This is also true when both ids are null.
        return userInfo?.userId == AccountServiceLocator.accountService?.getUser()?.userId
    }

    // Caches looked-up views by their id
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null also counts as a miss, so an id with no view is searched again on every
        // call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

}

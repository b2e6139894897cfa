/*
 * Hosts the home tabs' fragments in one container and switches between them through a
 * FragmentSwitcher2 built on an activity's or a parent fragment's fragment manager. One of the two
 * setup methods must run first. Until then tabManager is null, so the fragment getters return null
 * and selectTab does nothing. Each bundle in args is handed to the tab at the same index, and that
 * index, turned into a string, is the tab's tag.
 */
package com.velberix.island.home.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.home.R
import com.velberix.island.user.export.router.UserServiceProvider
import com.galbelix.commonbase.base.FragmentSwitcher2
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import io.reactivex.functions.Action

class TabContentLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var tabManager: FragmentSwitcher2? = null

    val currentFragment: Fragment?
        get() = tabManager?.currentFragment()

    val currentFragments: List<Fragment>?
        get() = tabManager?.fragments()

    fun setupWithActivity(context: Context, args: List<Bundle>) {
        // Only a FragmentActivity exposes supportFragmentManager, so any other context leaves the
        // layout with no tab manager.
        if (context !is FragmentActivity) {
            return
        }
        tabManager = FragmentSwitcher2(context.supportFragmentManager)
        setupTabs(args)
        onSetupFinished()
    }

    fun setupWithFragment(fragment: Fragment, args: List<Bundle>) {
        tabManager = FragmentSwitcher2(fragment.childFragmentManager)
        setupTabs(args)
        onSetupFinished()
    }

    /**
     * Index 0 gets the feed fragment, 1 the follow feed fragment and 2 the mine fragment. Each is
     * paired with an action that calls applyStatusBar(0, 0).
     */
    private fun setupTabs(args: List<Bundle>) {
        // These are declared outside the loop, so every index beyond 2 is added with the fragment
        // and action chosen for index 2.
        var fragment: Class<out Fragment>? = null
        var action: Action? = null
        for (i in args.indices) {
            if (i == 0) {
                // The value is null when no feed service is registered, and that null class is
                // still passed to add below.
                fragment = FeedServiceHolder.getFeedService()?.getFeedFragment()
                action = object : Action {
                    @Throws(java.lang.Exception::class)
                    override fun run() {
                        applyStatusBar(0, 0)
                    }
                }
            } else if (i == 1) {
                fragment = FeedServiceHolder.getFeedService()?.getFollowFeedFragment()
                action = object : Action {
                    @Throws(java.lang.Exception::class)
                    override fun run() {
                        applyStatusBar(0, 0)
                    }
                }
            } else if (i == 2) {
                fragment = UserServiceProvider.userService?.getMineFragment()
                action = object : Action {
                    @Throws(java.lang.Exception::class)
                    override fun run() {
                        applyStatusBar(0, 0)
                    }
                }
            }
            // The tag is the index as text, for example "1" for the follow tab. selectTab must be
            // given a tag in this same form.
            tabManager?.add("$i", fragment, R.id.fl_container, args[i], action)
        }
    }

    /**
     * Casts the view's own context to Activity, so it throws ClassCastException if the layout was
     * inflated with a context that is not an Activity.
     */
    private fun applyStatusBar(navigationBarColor: Int, statusBarColor: Int) {
        StatusBarUtils.setStatusBarColor(getContext() as Activity, navigationBarColor, statusBarColor, true)
        StatusBarUtils.setStatusBarLightMode(getContext() as Activity, true)
    }

    fun selectTab(tag: String) {
        tabManager?.select(tag, false)
    }

    private fun onSetupFinished() {}
}

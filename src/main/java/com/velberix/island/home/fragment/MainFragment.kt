/*
 * Hosts the home screen's bottom-tab shell. initView connects a TabContentLayout to one Bundle per
 * tab plus an extra empty one, and sends BottomTabLayout3 taps through loginOnPosition. That
 * method either switches content directly or posts home_select_page or show_island_map events.
 * switchIndex holds the selection; switchTab keeps it, the tab bar and the content in step, and
 * checkLogout on each resume drops back to index 0 after a logout. A LoginStateConsumer is
 * registered for the view's lifetime, and AbsMineMessageViewModel counts drive the badges on tab
 * positions 1 and 2.
 */
package com.velberix.island.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.home.R
import com.velberix.island.home.api.IslandApi
import com.velberix.island.home.bottomlayout.OnTabSelectListener
import com.velberix.island.home.bottomlayout.TabEntity
import com.velberix.island.home.export.FocusUpdateCounter
import com.velberix.island.home.map.BottomTabs
import com.velberix.island.home.view.BottomTabLayout3
import com.velberix.island.home.view.TabConfig
import com.velberix.island.home.view.TabContentLayout
import com.velberix.island.user.export.router.UserServiceProvider
import com.velberix.island.user.export.viewmodels.AbsMineMessageViewModel
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountService
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.model.ModelBase
import com.xiaomi.bn.aop.track.IFragmentAutoTrack
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 *  主界面，包括「岛屿」「关注」「我的」等tab内容
 **/
class MainFragment : BaseFragment2(), ViewPager.OnPageChangeListener, FocusUpdateCounter {

    /**
     * Selected tab index. It lives on the fragment rather than the view, so init restores the last
     * selection when the view is recreated.
     */
    private var switchIndex: Int = 0
    private var mFocusUpdateCount: Int = 0
    private var tabContentLayout: TabContentLayout? = null
    private var messageViewModel: AbsMineMessageViewModel? = null
    /**
     * Looked up once when the fragment is constructed. If it is null, no login consumer is
     * registered, the 我的 tab does nothing, and checkLogout treats the user as logged out.
     */
    private var accountService: AccountService? = AccountServiceLocator.getAccountService()
    private val mainScope = MainScope()
    /**
     * Kept in a field so the same instance registered in onViewCreated is the one unregistered in
     * onDestroyView.
     */
    private val consumer: Consumer<Boolean> = LoginStateConsumer()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountService?.registerLoginConsumer(consumer)
        init(view)
    }

    override fun getFragmentTitle(): String {
        return (tabContentLayout?.currentFragment as? IFragmentAutoTrack)?.fragmentTitle
            ?: "MainFragment"
    }

    override fun getTagName(): String {
        return this.javaClass.simpleName
    }

    override fun onResume() {
        super.onResume()
        // Runs before checkMessage, so a logged-out user is moved back to tab 0 before the counts
        // refresh.
        checkLogout()
        checkMessage()
    }

    /**
     * initView must run first, because switchTab and the badge observers need tabContentLayout and
     * the bottom_tab view to exist.
     */
    private fun init(view: View) {
        initView(view)
        switchTab(switchIndex)
        registerMessageViewModel()
        initEventBus()
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. An
     * open_task event selects index 1.
     */
    private fun initEventBus() {
        LiveEventBus.get<Any>("open_task").observe(viewLifecycleOwner,
            Observer {
                switchTab(1)
            })

        LiveEventBus
            .get<Float>("update_alpha", Float::class.java)
            .observe(viewLifecycleOwner, Observer {
                updateAlpha(it)
            })
    }

    /**
     * Fully transparent means hidden: for example, 0f gives INVISIBLE, while 0.3f stays VISIBLE at
     * 30% alpha.
     */
    private fun updateAlpha(f: Float) {
        view?.findViewById<BottomTabLayout3>(R.id.bottom_tab)?.run {
            alpha = f
            visibility =
                if (this.alpha == 0f) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
        }
    }

    private fun initView(view: View) {
        tabContentLayout = view.findViewById(R.id.fl_container)
        val entityList = BottomTabs.buildTabs()
        // The !! assumes fragment_main contains fl_container.
        tabContentLayout!!.setupWithFragment(this,
            getFragmentInfo(entityList))

        view.findViewById<BottomTabLayout3>(R.id.bottom_tab)?.run {
            this.setOnTabSelectListener(
                object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        // Only a fresh selection updates switchIndex; a reselect keeps the stored
                        // index.
                        switchIndex = position
                        loginOnPosition(position, false)
                    }

                    override fun onTabReselect(position: Int) {
                        loginOnPosition(position, true)
                    }
                })
        }
    }

    /**
     * Positions are matched by looking up each title in TabConfig.titles. 岛屿 switches content
     * itself, 关注 only posts 0 to home_select_page, and 我的 shows a login check whose
     * LoginCheckConsumer posts 2 if the user is logged in.
     */
    private fun loginOnPosition(i: Int, reselect: Boolean) {
        if (i == TabConfig.titles.indexOf("岛屿")) {
            switchTab(0)
            LiveEventBus.get("show_island_map", Boolean::class.java).post(true)
        } else if (i == TabConfig.titles.indexOf("关注")) {
            LiveEventBus.get("home_select_page", Int::class.java).post(0)
        } else if (i == TabConfig.titles.indexOf("我的")) {
            accountService?.checkLogin(
                requireContext(),
                LoginConfig().apply {
                    loginShowType = LoginPage.LOGIN_PAGE
                    dialogTitle = requireContext().getString(R.string.login_hint) +
                            requireContext().getString(R.string.enter_user_center)
                    loginSource = "7"
                },
                LoginCheckConsumer()
            )
        }
    }

    /**
     * Returns false when there is no account service.
     */
    private fun isLogin(): Boolean {
        return accountService?.isLogin() ?: false
    }

    /**
     * 首页各 tab 的 fragment 数据
     */
    private fun getFragmentInfo(tabEntities: List<TabEntity>): List<Bundle> {
        // Builds one bundle per tab, named by its title, then inserts an empty bundle at index 1.
        // For example, tabs [A, B, C] become [A, {}, B, C], four bundles in all.
        val infoList: MutableList<Bundle> = mutableListOf()
        val size = tabEntities.size
        for (i in 0 until size) {
            val bundle = Bundle()
            bundle.putString("fragment_name", tabEntities[i].title)
            infoList.add(bundle)
        }
        infoList.add(1, Bundle())

        return infoList
    }

    /**
     * 每当重新展示MainFragment时，检测一下登录状态。
     * 如果已经登出且不在登录中，则主动切换到“岛屿”界面
     */
    private fun checkLogout() {
        // Requires all three conditions. For example, a logged-out user left on index 2 while no
        // login is in progress goes to 0, but not while isLogining() is true.
        if (accountService?.isLogin() != true && switchIndex != 0 && accountService?.isLogining() != true) {
            switchTab(0)
        }
    }

    /**
     * The parameter shadows the field. After the assignment both hold the same value, and the
     * content is selected by that index as a string tag.
     */
    fun switchTab(switchIndex: Int) {
        this.switchIndex = switchIndex
        view?.findViewById<BottomTabLayout3>(R.id.bottom_tab)?.run {
            selectTab(this@MainFragment.switchIndex)
        }
        tabContentLayout?.selectTab(switchIndex.toString())
    }

    private fun checkMessage() {
        // Skips the refresh when the fragment has no context.
        messageViewModel?.refreshCounts(context ?: return)
    }

    private fun registerMessageViewModel() {
        // Without an activity the method returns here, so no badge observers are registered.
        messageViewModel =
            UserServiceProvider.userService?.getMessageViewModel(activity
                ?: return
            )

        // Comments and likes share the badge at position 2. Each observer adds the other's current
        // value, so 3 comments and 0 likes show "3".
        messageViewModel?.commentCount?.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(integer: Int) {
                onCountChanged(integer)
            }

            private fun onCountChanged(param: Int) {
                updateMineTabTips(param + (messageViewModel?.likeCount?.value ?: 0), 2)
            }
        })

        messageViewModel?.likeCount?.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(integer: Int) {
                onCountChanged(integer)
            }

            private fun onCountChanged(param: Int) {
                updateMineTabTips(param + (messageViewModel?.commentCount?.value ?: 0), 2)
            }
        })

        // Notices alone drive the badge at position 1, read back from the LiveData.
        messageViewModel?.noticeCount?.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(integer: Int) {
                onCountChanged(integer)
            }

            private fun onCountChanged(param: Int) {
                updateMineTabTips(messageViewModel?.noticeCount?.value ?: 0, 1)
            }
        })
    }

    private fun updateMineTabTips(value: Int, pos: Int) {
        // Zero or negative counts hide the badge. Counts above 99 are capped in the label, so 150
        // shows "99+".
        if (value > 0) {
            view?.findViewById<BottomTabLayout3>(R.id.bottom_tab)
                ?.showBadge(pos, if (value > 99) "99+" else "$value")
        } else {
            view?.findViewById<BottomTabLayout3>(R.id.bottom_tab)?.hideBadge(pos)
        }
    }

    internal suspend fun getNewFocusCount(): ModelBase<JsonObject> {
        // The API call runs on the main dispatcher, and its result is returned as is.
        return withContext(Dispatchers.Main) {
            IslandApi.getApi().getNewFocusCount()
        }
    }

    override fun handleBackPressed(): Boolean {
        // Back handling is delegated to the visible child when it is a BaseFragment2; otherwise
        // the default applies.
        return when (val fragment = tabContentLayout?.currentFragment) {
            is BaseFragment2 -> {
                fragment.handleBackPressed()
            }
            else -> {
                super.handleBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering first stops login callbacks from reaching the fragment after its view is
        // gone. The coroutine scope is then cancelled.
        accountService?.unregisterLoginConsumer(consumer)
        mainScope.cancel()
        super.onDestroyView()
    }

    /**
     * Returns mFocusUpdateCount to FocusUpdateCounter callers.
     */
    override fun getFocusUpdateCount(): Int {
        return mFocusUpdateCount
    }

    /**
     * The ViewPager callbacks are left empty.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}

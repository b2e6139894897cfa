/*
 * Builds a home screen with a vertical column of channel tabs, each backed by a feed fragment that
 * FragmentSwitcher2 swaps into the container, and a focus icon that shows a new-item badge. Once
 * the view exists, two coroutines fetch the channel list and the focus count on the IO dispatcher.
 * Channel data, or the cached list when the request gives nothing, flows through renderChannel,
 * which fills tabList, registers fragments and sets the tabs. The tab click listener depends on
 * tabList, because the same strings are the tab titles and the fragment keys. Event bus messages
 * can retry the channel fetch or clear the badge.
 */
package com.velberix.island.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.home.HomePrefs
import com.velberix.island.home.R
import com.velberix.island.home.api.IslandApi
import com.velberix.island.home.export.model.Channel
import com.velberix.island.home.export.model.ChannelList
import com.velberix.island.home.view.VerticalTabLayout
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.base.FragmentSwitcher2
import com.galbelix.commonbase.model.ModelBase
import com.galbelix.commonres.widget.shape.ShapeTextView
import com.xiaomi.bn.aop.track.IFragmentAutoTrack
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : BaseFragment2() {
    private var fragmentHandler: FragmentSwitcher2? = null
    private lateinit var rootLayout: ConstraintLayout
    /**
     * Tab titles in display order; position i in the tab layout maps to tabList[i], and each title
     * is also the key its fragment is stored under.
     */
    private val tabList = arrayListOf<String>()
    /**
     * Starts true, so a bus refresh that arrives before the first fetch finishes is ignored; the
     * fetch clears it whether it succeeded or failed.
     */
    private var isLoadingChannel = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentHandler = FragmentSwitcher2(this.childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        rootLayout = (inflater.inflate(R.layout.fragment_home, container, false)) as ConstraintLayout
        StatusBarUtils.adjustForStatusBar(rootLayout)
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Retries only when no fetch is running, the fragment is visible and there are no tabs,
        // meaning an earlier load found neither server nor cached channels.
        LiveEventBus.get<Any>("home_bottom_refresh").observe(viewLifecycleOwner) {
            if (!isLoadingChannel && isSupportVisible() && tabList.isEmpty()) {
                fetchChannelFromServer()
            }
        }
        fetchChannelFromServer()
        fetchFocusTimelineCount()
        view.findViewById<VerticalTabLayout>(R.id.verticalTabLayout)?.setOnTabClickListener(object : VerticalTabLayout.OnTabClickListener {
            override fun onTabSelected(tabView: View, position: Int) {
                // Guards the tabList lookup so an out-of-range position does nothing.
                if (position < tabList.size) {
                    fragmentHandler?.switchFragment(tabList[position], false)
                }
            }

            override fun onTabReselected(tabView: View, position: Int) {

            }
        })
        val viewFocus = view.findViewById<AppCompatImageView>(R.id.iv_focus)
        viewFocus?.setOnClickListener {
            // If the login check reports success, posts page index 0 on the page-selection
            // channel.
            AccountServiceLocator.getAccountService()?.checkLogin(requireContext(), LoginConfig().also {
                it.loginShowType = LoginPage.LOGIN_PAGE
                it.dialogTitle = requireContext().getString(R.string.enter_focus) + requireContext().getString(R.string.login_hint)
                it.loginSource = "2"
            }) { success ->
                if (success) {
                    LiveEventBus.get<Int>("home_select_page").post(0)
                }
            }
        }
        LiveEventBus.get<Any>("focus_data_refresh").observe(viewLifecycleOwner) {
            // Passing zero switches back to the plain icon and hides the badge.
            updateFocusNewCount(0)
        }
    }

    private fun fetchChannelFromServer() {
        lifecycleScope.launch {
            isLoadingChannel = true
            val channelModelBase = try {
                getChannelList()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            isLoadingChannel = false
            // Covers a caught exception (null result), a status other than 200, and null or empty
            // records; in the else branch the null check has already passed.
            if (channelModelBase?.status != 200 || channelModelBase.data.records.isNullOrEmpty()) {
                // Fall back to the cached channels when the request failed or returned none
                val cacheChannel = HomePrefs.getChannelList()
                if (cacheChannel.isNullOrEmpty()) {
                    // With no cache, tabList stays empty, which lets a later bus refresh try
                    // again.
                    return@launch
                }
                renderChannel(cacheChannel)
            } else {
                renderChannel(channelModelBase.data.records!!)
            }
        }
    }

    private fun renderChannel(channelList: List<Channel>) {
        tabList.clear()
        // Caches whatever is rendered, so rendering the cached list saves it again.
        HomePrefs.saveChannelList(channelList)
        // The recommend tab comes first, at position 0, but only when the feed service supplies a
        // fragment.
        val feedFragment = FeedServiceHolder.getFeedService()?.getFeedFragment()
        feedFragment?.let {
            val recBundle = Bundle().also {
                it.putString("channel", "rec")
            }
            val recommend = getString(R.string.recommend)
            tabList.add(recommend)
            fragmentHandler?.addFragment(recommend, feedFragment, R.id.container, recBundle, null)
            fragmentHandler?.switchFragment(recommend, false)
        }
        for (item in channelList) {
            // Each channel asks for a new feed fragment. Channels with a null or empty name are
            // skipped, so tabList can be shorter than channelList.
            FeedServiceHolder.getFeedService()?.getFeedFragment()?.let { channelFragment ->
                item.run {
                    if (!channelName.isNullOrEmpty()) {
                        tabList.add(channelName!!)
                        val bundle = Bundle().also {
                            it.putString("channel", "category")
                            it.putString("category_id", channelId)
                            it.putString("category_name", channelName)
                        }
                        fragmentHandler?.addFragment(channelName, channelFragment, R.id.container, bundle, null)
                    }
                }
            }
        }
        // The tab layout is only updated when at least one tab was added.
        if (!tabList.isNullOrEmpty()) {
            view?.findViewById<VerticalTabLayout>(R.id.verticalTabLayout)?.setTab(tabList)
        }

    }

    /**
     * Runs the request on the IO dispatcher. Exceptions reach the caller, which catches them.
     */
    internal suspend fun getChannelList(): ModelBase<ChannelList> = withContext(Dispatchers.IO) {
        IslandApi.getApi().getChannelList()
    }

    private fun fetchFocusTimelineCount() {
        lifecycleScope.launch {
            val newFocusBase = try {
                getNewFocusCount()
            } catch (e : Exception){
                e.printStackTrace()
                null
            }
            if(newFocusBase?.status == 200){
                // A missing or null count becomes 0, which hides the badge.
                updateFocusNewCount(newFocusBase.data?.get("count")?.asInt ?: 0)
            }
        }
    }

    private fun updateFocusNewCount(count : Int){
        // For example, 150 shows "99+" and 7 shows "7". Zero or a negative count restores the
        // plain icon, and INVISIBLE keeps the badge's space in the layout.
        if(count > 0){
            view?.findViewById<AppCompatImageView>(R.id.iv_focus)?.setImageResource(R.drawable.ic_focus_news)
            view?.findViewById<ShapeTextView>(R.id.tv_focus_new)?.visibility = View.VISIBLE
            view?.findViewById<ShapeTextView>(R.id.tv_focus_new)?.text = if(count > 99) "99+" else count.toString()
        } else {
            view?.findViewById<AppCompatImageView>(R.id.iv_focus)?.setImageResource(R.drawable.ic_focus)
            view?.findViewById<ShapeTextView>(R.id.tv_focus_new)?.visibility = View.INVISIBLE
        }
    }

    internal suspend fun getNewFocusCount(): ModelBase<JsonObject> = withContext(Dispatchers.IO) {
        IslandApi.getApi().getNewFocusCount()
    }

    override fun getFragmentTitle(): String {
        // Reports the title of the current child when it implements IFragmentAutoTrack; otherwise
        // it falls back to "HomeFragment".
        return (fragmentHandler?.getCurrentFragment() as? IFragmentAutoTrack)?.fragmentTitle ?: "HomeFragment"
    }

    override fun getTagName(): String {
        return javaClass.simpleName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

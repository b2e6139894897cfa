/*
 * Hosts a feed fragment from the feed service as a child and keeps the status-bar text colour in
 * step with whether the island map is shown. onCreate builds the FragmentSwitcher2 on the child
 * fragment manager. onViewCreated then sets dark status-bar text, adds and shows the feed
 * fragment, and subscribes to two LiveEventBus channels. Pause, resume and title handling all go
 * through the switcher's current fragment. Every method except getFocusUpdateCount and
 * getIslandList first offers the call to PatchProxy, and returns the patch's result instead of
 * running its body when isSupported is true.
 */
package com.velberix.island.home.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.home.api.IslandApi
import com.velberix.island.home.export.FocusState
import com.velberix.island.home.export.FocusUpdateCounter
import com.velberix.island.home.export.model.IslandList
import com.velberix.island.home.R
import com.velberix.island.home.view.HomeRefreshView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.base.FragmentSwitcher2
import com.galbelix.commonbase.model.ModelBase
import com.xiaomi.bn.aop.track.IFragmentAutoTrack
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeNoNavFragment : BaseFragment2(), FocusUpdateCounter {
    /**
     * Created in onCreate, which runs before onViewCreated, so renderChannel and the lifecycle
     * forwarding find it set; it stays null only if onCreate's body is skipped by a patch, and
     * then every use becomes a no-op through the safe calls.
     */
    private var fragmentHandler: FragmentSwitcher2? = null
    private var mFocusUpdateCount = 0

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootLayout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // If a patch handles this call, it returns here without calling super.onCreate, so the
        // switcher is never built.
        if (PatchProxy.proxy(
                arrayOf(savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                2227,
                arrayOf(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        val fragmentManager = childFragmentManager
        // The switcher works on childFragmentManager, so the feed fragment it adds is owned by
        // this fragment and is removed along with it.
        fragmentHandler = FragmentSwitcher2(fragmentManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOf(inflater, container, savedInstanceState)
        val parameterTypes = arrayOf(
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Bundle::class.java
        )
        val patchProxyResult =
                PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2228, parameterTypes, View::class.java)
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as View?
        }
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(
            R.layout.fragment_home_no_nav, container, false
        )
        // The cast requires fragment_home_no_nav to have a ConstraintLayout at its root; any other
        // root type throws ClassCastException here.
        rootLayout = root as ConstraintLayout
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOf(view, savedInstanceState)
        val parameterTypes = arrayOf(View::class.java, Bundle::class.java)

        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2229, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        super.onViewCreated(view, savedInstanceState)
        // initView must run before the observers are registered, so the dark-text default is
        // already applied when a queued show_island_map value is delivered.
        initView()
        renderChannel()
        initLiveDataEventBus()
    }

    private fun initView() {
        if (PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 2230, arrayOf(), Void.TYPE).isSupported) {
            return
        }
        updateStatusBarAlpha(true)
    }

    private fun initLiveDataEventBus() {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)

        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2231, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        // Both observers are bound to the view's lifecycle, not the fragment's. A refresh event is
        // ignored while the fragment is not visible, and does nothing if the view or its
        // refresh_view is missing.
        LiveEventBus.get<Any>("home_bottom_refresh")
            .observe(viewLifecycleOwner, Observer<Any> {
                // Refresh requests from the bottom bar are dropped while this fragment is hidden,
                // so a tap meant for another tab doesn't refresh this feed.
                if (isSupportVisible()) {
                    view?.findViewById<HomeRefreshView>(R.id.refresh_view)
                        ?.startRefresh()
                }
            })
        // true switches to light status-bar text for the map, and false restores dark text. The
        // value goes straight to updateStatusBarAlpha, negated.
        LiveEventBus.get("show_island_map", Boolean::class.java)
            .observe(viewLifecycleOwner, Observer<Boolean> { showMap ->
                if (showMap) {
                    updateStatusBarAlpha(false)
                } else {
                    updateStatusBarAlpha(true)
                }
            })
    }

    private fun renderChannel() {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)

        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2232, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        // Either the service or its fragment may be null; in both cases nothing is added and the
        // container stays empty.
        val feedService = FeedServiceHolder.getFeedService()
        val fragment = feedService?.getFeedFragment()
        if (fragment != null) {
            val args = Bundle()
            // The child receives channel "rec" in its arguments.
            args.putString("channel", "rec")
            // The tag comes from a localized string and is used both to add the fragment and to
            // show it, so the two calls must stay in step.
            val tag = getString(R.string.recommend)
            fragmentHandler?.addFragment(
                tag,
                fragment,
                R.id.container,
                args,
                null
            )
            // showFragment must follow addFragment, which registers the tag it looks up.
            fragmentHandler?.showFragment(tag, false)
        }
    }

    private fun updateStatusBarAlpha(isBlack: Boolean) {
        // The Boolean is handed to the proxy as a byte, 1 for true and 0 for false, while the
        // declared parameter type stays Boolean.
        if (PatchProxy.proxy(
                arrayOf<Any>((if (isBlack) 1 else 0).toByte()),
                this,
                changeQuickRedirect,
                false,
                2233,
                arrayOf(Boolean::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // context is null once the fragment is detached, and may not be an Activity; in either
        // case the status bar is left alone.
        val activity = context as? Activity
        if (activity != null) {
            // The bar colour is always transparent. isBlack only chooses dark text (true) or light
            // text (false).
            StatusBarUtils.setColor(activity, Color.TRANSPARENT, true)
            StatusBarUtils.setDarkText(context as Activity, isBlack)
        }
    }

    override fun getFragmentTitle(): String {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)

        val patchProxyResult = PatchProxy.proxy(
            patchArguments,
            patchThis,
            patchRedirect,
            false,
            2234,
            parameterTypes,
            String::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as String
        }
        val fragment = fragmentHandler?.currentFragment
        // Reports the title of the visible child when it implements IFragmentAutoTrack and gives a
        // non-null title; otherwise it falls back to the fixed name.
        return if (fragment is IFragmentAutoTrack) {
            (fragment as IFragmentAutoTrack).fragmentTitle ?: "HomeNoNavFragment"
        } else "HomeNoNavFragment"
    }

    override fun getTagName(): String {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)

        val patchProxyResult = PatchProxy.proxy(
            patchArguments,
            patchThis,
            patchRedirect,
            false,
            2235,
            parameterTypes,
            String::class.java
        )
        // Unless a patch supplies a name, this returns the runtime class's simple name, so a
        // subclass would report its own name.
        return if (patchProxyResult.isSupported) {
            patchProxyResult.result as String
        } else this.javaClass.simpleName
    }

    override fun getFocusUpdateCount(): Int {
        return mFocusUpdateCount
    }

    override fun handleBackPressed(): Boolean {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)

        val patchProxyResult = PatchProxy.proxy(
            patchArguments,
            patchThis,
            patchRedirect,
            false,
            2236,
            parameterTypes,
            Boolean::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as Boolean
        }
        // Restores dark status-bar text, then returns false; the press itself is not consumed
        // here.
        updateStatusBarAlpha(true)
        return false
    }

    suspend fun getIslandList(): ModelBase<IslandList> {
        // The request runs on the IO dispatcher; withContext resumes the caller on its
        // own context once it returns.
        return withContext(Dispatchers.IO) {
            // Called with the arguments 1 and 1000. Any exception from the request is passed on to
            // the caller of this suspend function.
            IslandApi.getApi().getIslandList(1, 1000)
        }
    }

    override fun onPause() {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)
        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2237, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        super.onPause()
        // After this fragment's own pause, only the child that the switcher reports as current
        // gets a matching onPause; other children are not called. onResume works the same way.
        val curFragment = fragmentHandler?.currentFragment
        curFragment?.onPause()
    }

    override fun onResume() {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)
        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2238, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        super.onResume()
        val curFragment = fragmentHandler?.currentFragment
        curFragment?.onResume()
    }

    override fun onSupportVisible() {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)
        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2239, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        // When focus is disabled, both super.onSupportVisible and the status-bar reset are
        // skipped. IslandMapFragment acts only in the opposite state.
        if (FocusState.getFocusEnabled()) {
            super.onSupportVisible()
            updateStatusBarAlpha(true)
        }
    }

    companion object {
        // Set by the Robust hot-patch runtime
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

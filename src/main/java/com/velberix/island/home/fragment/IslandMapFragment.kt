/*
 * Shows the island map in an IslandMapView built in code, starts loading its data once the view
 * exists, and turns the map on or off as the fragment is shown or hidden. Visibility handling runs
 * only while FocusState reports focus disabled, which is the reverse of HomeNoNavFragment's
 * condition. Most methods first offer the call to PatchProxy and return the patch's result when it
 * is supported.
 */
package com.velberix.island.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.velberix.island.home.R
import com.velberix.island.home.activity.MainActivity
import com.velberix.island.home.export.FocusState
import com.velberix.island.home.map.checkInit
import com.velberix.island.home.map.loadIslandMapData
import com.velberix.island.home.view.map.IslandMapView
import com.galbelix.commonbase.base.BaseFragment2
import com.xiaomi.bn.utils.coreutils.AppContext

class IslandMapFragment : BaseFragment2() {
    var shouldNotHide = true
    /**
     * Null until onCreateView builds the view, so every use goes through a null check or a safe
     * call.
     */
    private var islandMapView: IslandMapView? = null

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
                PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2247, parameterTypes, View::class.java)
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as View?
        }
        // The map view is built from the inflater's context instead of a layout, and that view
        // becomes the fragment's root.
        islandMapView = IslandMapView(inflater.context)
        islandMapView?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                com.galbelix.commonres.R.color.color_52A7B6
            )
        )
        // Light status-bar text is requested only when the host is MainActivity; under any other
        // host the status bar is left alone.
        val activity = activity
        (activity as? MainActivity)?.setStatusBarMode(false)
        return islandMapView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOf(view, savedInstanceState)
        val parameterTypes = arrayOf(
                View::class.java,
            Bundle::class.java
        )
        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2248, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        super.onViewCreated(view, savedInstanceState)
        val islandMapView = islandMapView
        if (islandMapView != null) {
            // lifecycleScope belongs to the fragment, not to its view, so the load keeps running
            // through a view teardown and is cancelled only when the fragment is destroyed.
            islandMapView.loadIslandMapData(lifecycleScope)
        }
    }

    override fun onSupportVisible() {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)
        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2249, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        // When focus is enabled, nothing here runs, not even super.onSupportVisible, so the map is
        // neither checked nor made visible.
        if (!FocusState.getFocusEnabled()) {
            super.onSupportVisible()
            val islandMapView = islandMapView
            if (islandMapView != null) {
                // checkInit runs before setMapVisible(true), so the map state is checked before
                // the map is turned on.
                islandMapView.checkInit(lifecycleScope)
            }
            islandMapView?.setMapVisible(true)
        }
    }

    override fun onSupportInvisible() {
        val patchRedirect = changeQuickRedirect
        val patchThis = this
        val patchArguments = arrayOfNulls<Any>(0)
        val parameterTypes = arrayOfNulls<Class<*>>(0)
        if (PatchProxy.proxy(patchArguments, patchThis, patchRedirect, false, 2250, parameterTypes, Void.TYPE).isSupported) {
            return
        }
        super.onSupportInvisible()
        // Unlike onSupportVisible, this always turns the map off, whatever the focus state.
        islandMapView?.setMapVisible(false)
    }

    override fun trackPageView(): Boolean {
        return true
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
            2251,
            parameterTypes,
            String::class.java
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as String
        }
        // The title comes from the application context, so it resolves even when the fragment is
        // not attached.
        return AppContext.getApplication().getString(R.string.PAGE_ISLAND_MAP)
    }

    override fun getTagName(): String {
        return "IslandMap"
    }

    companion object {
        // Set by the Robust hot-patch runtime
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Hosts either a single-video player or a user's video list in one activity, chosen by the boolean
 * "single_video" extra of the launching intent. The base activity calls the hooks. initView sets
 * the layout and closes the screen when the intent has no extras. loadFragment builds the chosen
 * fragment, passes it every extra as arguments and places it in the container, and getPageId
 * reports a page id that matches the same flag. Every hook except the focus callback first asks
 * PatchProxy whether a patch handles the call, and returns early if one does.
 */
package com.velberix.island.feed

import android.graphics.Color
import android.view.View
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.base.CheckBackActivity
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import java.util.HashMap

class VideoListActivity : CheckBackActivity() {

    /**
     * Created on first use by getCachedView; maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun initStatusBar() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 249, arrayOfNulls<Class<*>?>(0), Void.TYPE).isSupported) {
            return
        }
        super.initStatusBar()
        // Sets both status bar colors to transparent and turns dark mode off, after the base class
        // setup has run.
        StatusBarUtils.setStatusBarColor(this, Color.TRANSPARENT, Color.TRANSPARENT)
        StatusBarUtils.setStatusBarDarkMode(this, false)
    }

    override fun initView() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 250, arrayOfNulls<Class<*>?>(0), Void.TYPE).isSupported) {
            return
        }
        setContentView(R.layout.activity_video_list)
        // Without extras there is no flag for the fragment choice or the page id, so the activity
        // closes.
        if (intent.extras == null) {
            finish()
        }
    }

    override fun loadFragment() {
        if (PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 251, arrayOfNulls<Class<*>?>(0), Void.TYPE).isSupported) {
            return
        }
        val intent = intent
        val extras = intent?.extras
        // A missing key reads as false, so the user video list is the default when the flag is
        // absent.
        val fragment: BaseVideoFeedFragment = if (extras != null && extras.getBoolean("single_video")) {
            SingleVideoPlayFragment()
        } else {
            UserVideoListFragment()
        }
        // The fragment receives the whole extras bundle, not only the flag.
        fragment.setArguments(getIntent().extras)
        fragment.setContainerId(R.id.container)
        addFragments(fragment)
    }

    override fun getPageId(): String {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 252, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        val intent = intent
        val extras = intent?.extras
        // Uses the same test as loadFragment so that the reported page always matches the fragment
        // shown.
        return if (extras != null && extras.getBoolean("single_video")) "SingleVideoPlay" else "user_video_list"
    }

    override fun getPageName(): String {
        val result = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 253, arrayOfNulls<Class<*>?>(0), String::class.java)
        if (result.isSupported) {
            return result.result as String
        }
        return VideoListActivity::class.java.simpleName
    }

    override fun getCachedView(i: Int): View? {
        val result = PatchProxy.proxy(arrayOf<Any?>(Integer.valueOf(i)), this, changeQuickRedirect, false, 254, arrayOf<Class<*>?>(Integer.TYPE), View::class.java)
        if (result.isSupported) {
            return result.result as View?
        }
        // A view is cached only once findViewById has found it. An id missing from the layout is
        // searched again on every call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }

    override fun onWindowFocusChanged(z: Boolean) {
        super.onWindowFocusChanged(z)
        // Reports the focus change to Matrix's AppMethodBeat after the platform has handled it.
        AppMethodBeat.at(this, z)
    }
}

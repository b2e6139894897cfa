/*
 * Adds, hides and shows fragments described by FragmentHolder in one FragmentManager, keyed by
 * each holder's tag and container id. Adding needs a non-empty tag and a positive container id,
 * and skips tags the manager already holds. Hide and show act only on fragments already added, and
 * pair visibility with a max lifecycle of STARTED or RESUMED. Each public method first offers the
 * call to PatchProxy with the shared changeQuickRedirect and returns early when the proxy reports
 * it supported. Commits allow state loss, and their exceptions are printed rather than rethrown.
 */
package com.galbelix.commonbase.base

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.galbelix.commonbase.util.BaseTypeUtils

class FragmentSwitcher(fragmentManager: FragmentManager) {
    private val fragmentManager: FragmentManager = fragmentManager

    /**
     * find fragment
     */
    fun findFragment(tagName: String?): FragmentHolder? {
        // When the proxy reports isSupported, its result is returned in place of the body below.
        val result: PatchProxyResult = PatchProxy.proxy(arrayOf(tagName), this, changeQuickRedirect, false, 4714, arrayOf(String::class.java), FragmentHolder::class.java)
        if (result.isSupported) {
            return result.result as FragmentHolder?
        }

        // A null or empty tag returns null without querying the manager; otherwise a missing tag
        // also yields null.
        return if (tagName.isNullOrEmpty()) null else fragmentManager.findFragmentByTag(tagName) as BaseFragment2? as FragmentHolder?
    }

    /**
     * add fragments
     */
    fun addFragments(vararg fragments: FragmentHolder) {
        if (PatchProxy.proxy(arrayOf<Any>(fragments), this, changeQuickRedirect, false, 4715, arrayOf(Array<FragmentHolder>::class.java), Void.TYPE).isSupported) {
            return
        }

        // An empty vararg returns before a transaction is opened.
        if (BaseTypeUtils.isEmpty(fragments)) {
            return
        }

        // All holders share one transaction, so they are committed together.
        val ft = fragmentManager.beginTransaction()
        fragments.forEach { fragmentHolder ->
            val tagName = fragmentHolder.getTagName()
            if (!tagName.isNullOrEmpty() && fragmentHolder.getContainerId() > 0) {
                // This lookup sees only committed fragments, so two holders with the same tag in
                // one call are both added.
                if (fragmentManager.findFragmentByTag(tagName) == null) {
                    val fragment = fragmentHolder.getFragment()
                    val containerId = fragmentHolder.getContainerId()
                    ft.add(containerId, fragment, tagName)
                    // Caps the lifecycle, e.g. STARTED keeps the fragment from reaching RESUMED
                    // until showFragment lifts the cap.
                    ft.setMaxLifecycle(fragment, fragmentHolder.getLifecycleSate())
                }
            }
        }
        try {
            // This commit runs even when every holder was skipped, and it may run after state was
            // saved.
            ft.commitAllowingStateLoss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Add fragment
     */
    fun addFragment(fragmentHolder: FragmentHolder) {
        if (PatchProxy.proxy(arrayOf<Any>(fragmentHolder), this, changeQuickRedirect, false, 4716, arrayOf(FragmentHolder::class.java), Void.TYPE).isSupported) {
            return
        }

        val tagName = fragmentHolder.getTagName()
        if (!tagName.isNullOrEmpty() && fragmentHolder.getContainerId() > 0) {
            if (fragmentManager.findFragmentByTag(tagName) == null) {
                val ft = fragmentManager.beginTransaction()
                val fragment = fragmentHolder.getFragment()
                val containerId = fragmentHolder.getContainerId()
                ft.add(containerId, fragment, tagName)
                ft.setMaxLifecycle(fragment, fragmentHolder.getLifecycleSate())
                try {
                    ft.commitAllowingStateLoss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Hide fragment
     */
    fun hideFragment(fragmentHolder: FragmentHolder) {
        if (PatchProxy.proxy(arrayOf<Any>(fragmentHolder), this, changeQuickRedirect, false, 4717, arrayOf(FragmentHolder::class.java), Void.TYPE).isSupported) {
            return
        }

        val tagName = fragmentHolder.getTagName()
        val fragment = fragmentHolder.getFragment()
        if (!tagName.isNullOrEmpty() && fragmentHolder.getContainerId() > 0) {
            val oldFragment = fragmentManager.findFragmentByTag(tagName)
            // The tag lookup must find a fragment, but the transaction acts on the holder's own
            // fragment, which must be added.
            if (oldFragment != null && fragment.isAdded) {
                val ft = fragmentManager.beginTransaction()
                ft.hide(fragment)
                // Lowering the cap to STARTED moves a resumed fragment back to paused while
                // hidden.
                ft.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
                try {
                    ft.commitAllowingStateLoss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Show fragment
     */
    fun showFragment(fragmentHolder: FragmentHolder) {
        if (PatchProxy.proxy(arrayOf<Any>(fragmentHolder), this, changeQuickRedirect, false, 4718, arrayOf(FragmentHolder::class.java), Void.TYPE).isSupported) {
            return
        }

        val tagName = fragmentHolder.getTagName()
        val fragment = fragmentHolder.getFragment()
        if (!tagName.isNullOrEmpty() && fragmentHolder.getContainerId() > 0) {
            val oldFragment = fragmentManager.findFragmentByTag(tagName)
            if (oldFragment != null && fragment.isAdded) {
                val ft = fragmentManager.beginTransaction()
                ft.show(fragment)
                // Raising the cap back to RESUMED undoes the STARTED cap set by hideFragment or
                // addFragment.
                ft.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
                try {
                    ft.commitAllowingStateLoss()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    companion object {
        /**
         * Static field shared by all instances; it is null unless set elsewhere, and it is passed
         * to every PatchProxy call.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

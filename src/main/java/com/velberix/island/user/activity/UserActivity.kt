/*
 * Opens a user profile screen that hosts a single UserFragment in fl_container and gives it the
 * launching intent's extras as arguments. start builds that intent from a UserInfo and an
 * expose-source string. initView finishes the activity when the intent carries no extras at all.
 * getPageName reports the title of the fragment found under the user_page tag, or a fixed fallback
 * name.
 */
package com.velberix.island.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.velberix.island.user.R
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.fragment.UserFragment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.base.CheckBackActivity
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.track.IFragmentAutoTrack
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class UserActivity : CheckBackActivity() {

    override fun initView() {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3525,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        setContentView(R.layout.activity_user)
        // start always puts three extras, even when their values are null, so this check only
        // affects launches that do not go through start.
        val bundle = intent.extras
        if (bundle == null) {
            finish()
        }
    }

    override fun showDefaultFragment() {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3526,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        // The fragment reads the userId, userInfo and user_page_expose_source keys from these
        // arguments, and that is all the data it gets from here.
        UserFragment().apply {
            setContainerId(R.id.fl_container)
            arguments = intent.extras
        }.let { fragment ->
            addFragments(fragment)
        }
    }

    override fun initExtra() {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3527,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        super.initExtra()
        // Colour 0 is a fully transparent ARGB value, so the layout shows behind the status bar.
        StatusBarUtils.setStatusBarColor(this, 0, true)
        StatusBarUtils.setStatusBarLightMode(this, true)
    }

    override fun getPageName(): String {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3528,
            arrayOf(),
            String::class.java
        )?.takeIf { it.isSupported }?.let {
            // A supported proxy result supplies the page name directly, cast to String.
            return it.result as String
        }
        val fm = supportFragmentManager
        // With getFragmentTag returning user_page, the lookup finds a fragment only if one was
        // added under that tag. A missing fragment, a fragment that does not implement
        // IFragmentAutoTrack, or a null fragmentTitle all give "UserActivity".
        val fragment = fm.findFragmentByTag(getFragmentTag() ?: "")
        return (fragment as? IFragmentAutoTrack)?.fragmentTitle ?: "UserActivity"
    }

    override fun getFragmentTag(): String? {
        return "user_page"
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        AppMethodBeat.at(this, hasFocus)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * userInfo may be null. In that case the userId and userInfo extras are still written,
         * with null values. The Parcelable cast selects the Parcelable overload of putExtra.
         */
        fun start(activity: Activity, userInfo: UserInfo?, exposeSource: String?) {
            PatchProxy.proxy(
                arrayOf(activity, userInfo, exposeSource),
                UserActivity.Companion,
                changeQuickRedirect,
                false,
                3531,
                arrayOf<Class<*>>(
                    Activity::class.java,
                    UserInfo::class.java,
                    String::class.java
                ),
                Void.TYPE
            )?.let { if (it.isSupported) return }
            val intent = Intent(activity, UserActivity::class.java).apply {
                putExtra("userId", userInfo?.userId)
                putExtra("userInfo", userInfo as Parcelable?)
                putExtra("user_page_expose_source", exposeSource)
            }
            activity.startActivity(intent)
        }
    }
}

/*
 * Hosts the fans list for a user in a screen with a top bar. The intent extras pass unchanged to
 * UserFansListFragment as its arguments, and pull-to-refresh is turned off. The title and the page
 * name depend on who is viewing and on the hosted fragment. start() builds the intent this screen
 * reads.
 */
package com.velberix.island.user.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.velberix.island.user.R
import com.velberix.island.user.export.model.UserInfo
import com.velberix.island.user.fragment.UserFansListFragment
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.base.CheckBackActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.xiaomi.bn.aop.track.IFragmentAutoTrack
import com.xiaomi.bn.utils.coreutils.StatusBarUtils

class UserFansActivity : CheckBackActivity() {
    override fun initView() {
        setContentView(R.layout.activity_user_fans)
        // An intent with no extras would leave the fragment without a user to list.
        if (intent.extras == null) {
            finish()
        }
    }

    override fun initExtra() {
        super.initExtra()
        StatusBarUtils.setLightStatusBar(this, true)
        (findViewById<View>(R.id.top_bar) as QMUITopBar).addLeftBackImageButton()?.setOnClickListener {
            onBackPressed()
        }
        // The title uses "我" when the signed-in user views their own fans, otherwise "Ta".
        val userInfo = intent.getParcelableExtra<UserInfo>("userInfo")

        (findViewById<View>(R.id.top_bar) as QMUITopBar).setTitle((if (AccountServiceLocator.getInstance()?.getUser()?.userId == userInfo?.userId) "我" else "Ta") + "的粉丝")
    }

    override fun showDefaultFragment() {
        UserFansListFragment().run {
            setContainerId(R.id.fl_container)
            arguments = intent.extras
            // If extras are null, the arguments are null and this flag is not set.
            arguments?.putBoolean("isPullRefreshEnabled", false)
            this@UserFansActivity.addFragments(this)
        }
    }

    override fun getPageName(): String {
        // Takes the tracking title from the fragment under the "user_fans_page" tag, falling back
        // to the class name.
        return (supportFragmentManager.findFragmentByTag(getFragmentTag() ?: "") as? IFragmentAutoTrack)?.fragmentTitle ?: "UserFansActivity"
    }

    override fun getFragmentTag(): String? {
        return "user_fans_page"
    }

    companion object {
        fun start(activity: Activity, info: UserInfo?) {
            val intent = Intent(activity, UserFansActivity::class.java)
            // Sends both the bare userId and the whole UserInfo, which initExtra reads for the
            // title.
            intent.putExtra("userId", info?.userId)
            intent.putExtra("userInfo", info)
            activity.startActivity(intent)
        }
    }
}

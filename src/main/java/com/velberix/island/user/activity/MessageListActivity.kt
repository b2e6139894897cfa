/*
 * Hosts a two-page message screen: a view pager with a comment list fragment and a liked-comments
 * fragment, and a sliding tab strip above it that shows a count badge on each tab. initExtra sets
 * things up in a fixed order: the status bar and top bar first, then the pager adapter, then the
 * tab strip bound to that pager, then the event subscription, and last the starting page. The
 * badge counts start from the reply_num and like_num extras. Later user_message bus events replace
 * them. Each method first consults PatchProxy and skips its own body when the proxy reports the
 * call as supported.
 */
package com.velberix.island.user.activity

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.user.R
import com.velberix.island.user.fragment.MessageCommentLikedFragment
import com.velberix.island.user.fragment.MessageCommentListFragment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.galbelix.commonbase.adapter.FragmentPagerItemAdapter
import com.galbelix.commonbase.base.CheckBackActivity
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_message_list.*

class MessageListActivity : CheckBackActivity() {

    // Only sets the layout. The synthetic top_bar, view_pager and sliding_tab references used by
    // every other method resolve against it, so it must run before them.
    override fun initView() {
        // When PatchProxy returns a result marked supported, the method returns without running
        // its body. Each method below opens with the same guard under its own number.
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3516,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        setContentView(R.layout.activity_message_list)
    }

    override fun initExtra() {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3517,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        super.initExtra()

        StatusBarUtils.setStatusBarLightMode(this, true)
        (top_bar as QMUITopBar).addLeftBackImageButton()?.setOnClickListener {
            // The back button has its own guard. A supported result still records the click with
            // AopAutoTrackHelper but skips onBackPressed. Otherwise the activity goes back first
            // and then records the click.
            PatchProxy.proxy(
                arrayOf<Any>(it),
                this,
                changeQuickRedirect,
                false,
                3523,
                arrayOf<Class<*>>(View::class.java),
                Void.TYPE
            )?.let { result ->
                if (result.isSupported) {
                    AopAutoTrackHelper.trackViewOnClick(it)
                    return@setOnClickListener
                }
            }
            onBackPressed()
            AopAutoTrackHelper.trackViewOnClick(it)
        }

        (top_bar as QMUITopBar).setTitle(R.string.activity_message_title)

        setupViewPager()

        setupTabLayout()

        // Observe live data for tab updates
        observeMessageEvents()

        // Only the exact value "like" opens index 1, the liked list. A missing extra (null) or any
        // other string, such as "reply", opens index 0.
        val tab = intent.getStringExtra("tab")
        if (tab == "like") {
            view_pager?.setCurrentItem(1)
        } else {
            view_pager?.setCurrentItem(0)
        }
    }

    private fun setupViewPager() {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3518,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        // Both pages get the same new Bundle, filled with all the intent extras. When the intent
        // has no extras, that Bundle is empty.
        val builder = FragmentPagerItemAdapter.Builder(this, supportFragmentManager)
        val args = Bundle()
        intent?.extras?.let { args.putAll(it) }
        // The order of addPage fixes the indexes used elsewhere. The comment list is index 0 and
        // the liked list is index 1, matching the "like" check in initExtra and the tip indexes in
        // observeMessageEvents.
        builder.addPage("评论", MessageCommentListFragment::class.java, args)
        builder.addPage("赞", MessageCommentLikedFragment::class.java, args)
        val adapter = builder.build()
        view_pager?.setAdapter(adapter)
    }

    private fun setupTabLayout() {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3519,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        // Tab strip style
        sliding_tab?.setGravity(Gravity.CENTER_HORIZONTAL)
        sliding_tab?.setTextColor(ContextCompat.getColor(this, R.color.black_type1_45))
        sliding_tab?.setDividerColor(Color.TRANSPARENT)
        // The padding (36) and underline height (0.33) are given in dp and converted to pixels by
        // ScreenUtils.dp2px before they are set.
        sliding_tab?.setTabPaddingLeftRight(ScreenUtils.dp2px(36f))
        sliding_tab?.setUnderlineHeight(ScreenUtils.dp2px(0.33f))
        sliding_tab?.setUnderlineColor(ContextCompat.getColor(this, R.color.white_10))
        sliding_tab?.setDrawIndicator(true)
        sliding_tab?.setRoundedIndicator(true)
        sliding_tab?.setTextSize(14)
        sliding_tab?.setSelectedTabTextSize(16)

        // Set initial tip numbers from intent extras
        sliding_tab?.setTabTips(arrayOf(
            intent?.extras?.getInt("reply_num", 0)?.toString(),
            intent?.extras?.getInt("like_num", 0)?.toString()
        ))

        // Set selected text color
        sliding_tab?.setSelectedTabTextColor(
            ContextCompat.getColor(this, R.color.black_type1)
        )

        // Requires view_pager to already hold the adapter built in setupViewPager.
        sliding_tab?.setViewPager(view_pager)
    }

    // The badges are filled from extras only once, in setupTabLayout. After that, only this
    // subscription changes them.
    private fun observeMessageEvents() {
        PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            3520,
            arrayOf(),
            Void.TYPE
        )?.let { if (it.isSupported) return }
        // The subscription is tied to this activity as lifecycle owner, so a new observer is
        // registered each time initExtra runs.
        LiveEventBus.get("user_message", Pair::class.java)
            .observe(this, Observer { pair ->
                PatchProxy.proxy(
                    arrayOf<Any?>(pair),
                    this,
                    changeQuickRedirect,
                    false,
                    3524,
                    arrayOf<Class<*>>(Pair::class.java),
                    Void.TYPE
                )?.let { result ->
                    if (result.isSupported) return@Observer
                }
                // The second element becomes text through toString, so an Int 3 shows as "3". Any
                // first element other than the two keys is ignored. The tip index follows the page
                // order set in setupViewPager.
                val num = pair.second.toString()
                when (pair.first) {
                    "reply_num" -> sliding_tab?.setTipText(0, num)
                    "like_num" -> sliding_tab?.setTipText(1, num)
                }
            })
    }

    // Returns a fixed page name. Unlike the other overrides, it has no PatchProxy guard.
    override fun getPageName(): String {
        return "消息页"
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes reach AppMethodBeat only after the superclass has handled them.
        AppMethodBeat.at(this, hasFocus)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

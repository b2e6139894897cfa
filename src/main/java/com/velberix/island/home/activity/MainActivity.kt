/*
 * Runs the home screen: a tabbed content area with a bottom bar, an island map overlay that slides
 * the tabs away, a bottom-sheet comment panel, startup dialogs and double-press-to-exit back
 * handling. initView builds the views, then registers the LiveEventBus observers and a login
 * consumer that onDestroy unregisters again. Most changes arrive as bus events or tab taps and end
 * in selectTab, applyCurrentTab, switchIslandMap or showCommentPanel. Those methods share
 * currentTab, lastTab and islandMapShown, and the comment panel uses commentFragment,
 * commentBehavior and needCommentReload. The protocol, welcome and upgrade dialogs run once from
 * initExtra, and onActivityResult picks up after the protocol page returns.
 */
package com.velberix.island.home.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.export.CommentVideoFragmentDelegate
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.feed.export.VideoTracker
import com.velberix.island.feed.export.model.Video
import com.velberix.island.home.NpsDialogScheduler
import com.velberix.island.home.export.FocusState
import com.velberix.island.home.export.HomeState
import com.velberix.island.home.R
import com.velberix.island.home.bottomlayout.OnTabSelectListener
import com.velberix.island.home.HomePrefs
import com.velberix.island.home.fragment.IslandMapFragment
import com.velberix.island.home.map.BottomTabs
import com.velberix.island.home.view.BottomTabLayout3
import com.velberix.island.home.view.TabContentLayout
import com.velberix.island.user.export.router.UserServiceProvider
import com.velberix.island.user.export.viewmodels.AbsMineMessageViewModel
import com.galbelix.account.export.config.LoginConfig
import com.galbelix.account.export.services.AccountService
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.account.export.services.LoginPage
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.base.BaseActivity2
import com.galbelix.commonbase.base.BaseFragment2
import com.galbelix.commonbase.dialog.DialogManager
import com.galbelix.commonbase.activity.ActivityStack
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonbase.statistics.onetrack.OneTrackStatistics
import com.galbelix.commonbase.util.AppEnvUtil
import com.galbelix.commonbase.util.MiuiEnvUtils
import com.galbelix.commonbase.util.PendingVideoHolder
import com.galbelix.commonbase.util.PhonePermissionHelper
import com.galbelix.commonbase.util.TestEnvUtils
import com.galbelix.commonbase.util.VibrateUtil
import com.galbelix.commonbase.util.ViewExtensions
import com.galbelix.commonres.widget.CustomToast
import com.galbelix.commonres.widget.behavior.CommentBottomSheetBehavior
import com.galbelix.upgrade.ReCheckFlaggedUpgradeStep
import com.galbelix.upgrade.ReCheckUpgradeStep
import com.galbelix.upgrade.UpgradeDialogManager
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.uber.autodispose.AutoDispose
import com.xiaomi.bn.aop.track.IFragmentAutoTrack
import com.xiaomi.bn.utils.coreutils.ApplicationStatus
import com.xiaomi.bn.utils.coreutils.ClipboardUtils
import com.xiaomi.bn.utils.coreutils.GsonUtils
import com.xiaomi.bn.utils.coreutils.NetworkUtils
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import com.xiaomi.bn.utils.coreutils.StatusBarUtils
import com.xiaomi.bn.utils.coreutils.ToastUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Tab indexes -1 to 2 are used throughout: -1 means the island map, 0 to 2 are the bottom tabs.
 * currentTab holds the index being shown, and lastTab the last index applied other than -1, so
 * that leaving the map can restore it.
 */
class MainActivity : BaseActivity2() {

    companion object {
        /**
         * Window in milliseconds in which a second back press exits; a press outside the window
         * only shows the exit toast.
         */
        private const val EXIT_INTERVAL_MS = 2000
        /**
         * Length of the map slide; the bottom-bar slide is posted at 55% of it, 300 * 0.55 = 165
         * ms.
         */
        private const val ANIM_DURATION = 300L
        /**
         * Length of the bottom bar's own slide, run after the map slide has started.
         */
        private const val SLIDE_DURATION = 100L

        /**
         * Success side of the upgrade-check chain; the emitted values are dropped.
         */
        private object IgnoreResultConsumer : Consumer<Boolean> {
            override fun accept(t: Boolean) {}
        }

        /**
         * Gives the upgrade-check chain an error handler, so an error there is printed instead of
         * reaching RxJava's handler for undelivered errors.
         */
        private object ErrorLogger : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                t.printStackTrace()
            }
        }

    }

    /**
     * Assigned in initViews; null before that, so callers use safe calls on it.
     */
    private var tabContent: TabContentLayout? = null
    private var currentTab = 0
    private var lastTab: Int = 0
    /**
     * Comes from the user service in observeMessageCounts; when it is null, no badge observers
     * exist and tab 1 never clears a notice count.
     */
    private var messageViewModel: AbsMineMessageViewModel? = null
    /**
     * elapsedRealtime of the last press that showed the exit toast. It starts at 0, so the first
     * press is compared against device uptime.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Set only by switchIslandMap; it decides the page name and the first branch of onBackPressed.
     */
    private var islandMapShown = false
    /**
     * Stops a second "login_invalid" event from logging out again while one re-login is pending;
     * it is cleared only when that login succeeds.
     */
    private var loginInvalid = false

    private var islandMapFragment: IslandMapFragment? = null
    /**
     * Created once, by initCommentBehavior, the first time the comment panel opens.
     */
    private var commentBehavior: CommentBottomSheetBehavior<View>? = null
    /**
     * Created the first time a comment is shown and reused afterwards.
     */
    private var commentFragment: CommentVideoFragmentDelegate? = null
    /**
     * Set when comment data changes while the panel is hidden; showCommentPanel reloads on the
     * next open and clears it.
     */
    private var needCommentReload = false

    /**
     * May be null; every use goes through a safe call, so login-related steps are skipped without
     * it.
     */
    private var accountService: AccountService? = AccountServiceLocator.getAccountService()

    /**
     * On logout it returns to tab 0 and clears the badges of tabs 2 and 1. In both branches, a
     * hidden comment fragment is marked for reload.
     */
    private val loginConsumer = Consumer<Boolean> { loggedIn ->
        if (loggedIn) {
            OneTrackStatistics.login(accountService?.getUser()?.userId ?: "", false)
        } else {
            OneTrackStatistics.logout()
            applyCurrentTab(0)
            setTabBadgeCount(0, 2)
            setTabBadgeCount(0, 1)
        }
        commentFragment?.takeIf { !it.isVisible() }?.let { needCommentReload = true }
    }

    override fun isTransparent(): Boolean = false

    /**
     * The map title wins while the map is shown. Otherwise the name is the title of the first
     * non-map fragment that implements IFragmentAutoTrack, with "MainActivity" as the fallback.
     * The result is used as the source page for video detail and tracking, and in the NPS check.
     */
    override fun getPageName(): String {
        if (islandMapShown) {
            return ApplicationStatus.getApplicationContext().getString(R.string.PAGE_ISLAND_MAP)
        }
        val currentFragment = tabContent?.currentFragments?.firstOrNull {
            it !is IslandMapFragment
        } ?: return "MainActivity"
        return (currentFragment as? IFragmentAutoTrack)?.fragmentTitle ?: "MainActivity"
    }

    /**
     * Shows the stored upgrade dialog whenever the stored latest version code is above the fixed
     * threshold, on every resume. After that it refreshes the badge counts and reports activity.
     */
    override fun onResume() {
        super.onResume()
        if (10090 < UpdatePrefs.getLatestVersionCode()) {
            UpgradeDialogManager.getInstance().showUpdateDialog(
                this,
                UpdatePrefs.getUpdateContent(),
                UpdatePrefs.getDownloadUrl(),
                UpdatePrefs.getPkgSize(),
                true
            )
        }
        refreshMessages()
        AppStatsTracker.reportActive()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // applyClipboardRecVideoId runs here for its side effects, even though only its result is
        // tested. A pending video opens only when the clipboard gave no recommended id.
        if (hasFocus && AppPrefs.isShowProtocolDialog() && !applyClipboardRecVideoId()) {
            handleVideoResult(PendingVideoHolder.get(Video::class.java))
        }
    }

    /**
     * Ignores null videos and videos with no URL. Otherwise it opens video detail with autoplay,
     * then clears the pending holder so the next focus gain does not open the same video again.
     */
    private fun handleVideoResult(video: Video?) {
        if (video == null || video.videoUrl == null) {
            return
        }
        DefaultUriRequest(this, "/video_detail").apply {
            putExtra("isAutoPlay", true)
            putExtra("data_type", 0)
            putExtra("myVideoCurrent", video)
            putExtra("open_video_detail_tab", "desc")
            putExtra("source_page", getPageName())
        }.start()

        PendingVideoHolder.clear()
        VideoTracker.trackVideoClick(video, getPageName())
    }

    /**
     * Takes the trimmed clipboard text as a JSON map. A non-empty "recVideoId" is stored, a home
     * refresh is posted, and the clipboard is emptied so the id is not applied twice. For example,
     * {"recVideoId":"abc"} stores "abc" and returns true, while plain text, bad JSON or a missing
     * key returns false.
     */
    private fun applyClipboardRecVideoId(): Boolean {
        val clipboardText = ClipboardUtils.getText()?.toString()?.trim() ?: ""
        return if (clipboardText.isNotEmpty()) {
            try {
                val params = parseJsonMap(clipboardText)
                val recVideoId = params?.get("recVideoId")
                if (!recVideoId.isNullOrEmpty()) {
                    AppPrefs.setMainRecVideoId(recVideoId)
                    LiveEventBus.get<Any>("home_bottom_refresh").post("")
                    ClipboardUtils.copyText("")
                    return true
                }
                false
            } catch (_: Exception) {
                false
            }
        } else {
            false
        }
    }

    /**
     * Any exception yields null, so callers treat malformed JSON the same as a missing key.
     */
    private fun parseJsonMap(json: String): Map<String, String>? {
        return try {
            GsonUtils.fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Keeps the status bar transparent, with light mode off, after the base theme is applied.
     */
    override fun applyTheme() {
        super.applyTheme()
        setStatusBarMode(false)
    }

    /**
     * handleIntent may store a recVideoId from the intent first; an id from the clipboard is
     * stored after it and overwrites it. The tab is applied last, so it reflects any "tab" extra.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        // Check clipboard for deep links
        applyClipboardRecVideoId()
        applyCurrentTab(currentTab)
    }

    /**
     * Only "recVideoId" is read from the launch intent here. The "tab" extra is handled only by
     * onNewIntent, so a first launch opens at currentTab's initial 0.
     */
    override fun initView() {
        setContentView(R.layout.activity_main)

        intent?.getStringExtra("recVideoId")?.let {
            AppPrefs.setMainRecVideoId(it)
        }
        initViews()
        registerLiveData()
        registerLoginConsumer()
    }

    /**
     * Welcome and upgrade dialogs run only when the protocol page was not launched. After a
     * protocol launch, onActivityResult continues with deep links instead.
     */
    override fun initExtra() {
        super.initExtra()
        showEnvWatermark()
        if (!showProtocolIfNeeded()) {
            showWelcomeDialog()
        }
    }

    /**
     * When the extra is set, the upgrade dialogs wait for the welcome dialog's callback. If
     * accountService is null in that case, neither runs.
     */
    private fun showWelcomeDialog() {
        if (intent.getBooleanExtra("show_welcome_dialog", false)) {
            accountService?.showWelcomeDialog(this) {
                showUpgradeDialogs()
            }
        } else {
            showUpgradeDialogs()
        }
    }

    /**
     * Launches the protocol page with request code 1000 when the preference is false, and reports
     * whether it did. onActivityResult matches the same code.
     */
    private fun showProtocolIfNeeded(): Boolean {
        if (!AppPrefs.isShowProtocolDialog()) {
            DefaultUriRequest(this, "/protocol")
                .activityRequestCode(1000)
                .start()
            return true
        }
        return false
    }

    /**
     * Registers both upgrade steps, then runs the dialog checks on a one-item stream. False
     * results pass the filter but are ignored, and AutoDispose ends the chain with the activity's
     * lifecycle.
     */
    private fun showUpgradeDialogs() {
        DialogManager.register(ReCheckFlaggedUpgradeStep())
        DialogManager.register(ReCheckUpgradeStep())
        Observable.just("")
            .flatMap { DialogManager.runChecks(this, false) }
            .filter { !it }
            .`as`(AutoDispose.autoDisposable<Boolean>(getLifecycleProvider()))
            .subscribe(IgnoreResultConsumer, ErrorLogger)
    }

    /**
     * A "tab" name not found in BottomTabs.tabIndexes keeps the current tab; a null intent changes
     * nothing.
     */
    private fun handleIntent(intent: Intent?) {
        val tab = intent?.getStringExtra("tab")
        intent?.getStringExtra("recVideoId")?.let {
            AppPrefs.setMainRecVideoId(it)
        }
        if (tab != null) {
            currentTab = BottomTabs.tabIndexes[tab] ?: currentTab
        }
    }

    /**
     * The tab content must exist in the layout, because the non-null assertion below fails
     * otherwise. Tab selection goes through selectTab, and the map fragment is added last.
     */
    private fun initViews() {
        tabContent = findViewById(R.id.fl_container)
        val bottomTabs = BottomTabs.buildTabs()
        tabContent!!.setupWithActivity(this, buildTabArguments(bottomTabs))

        val bottomTabLayout = findCachedView(R.id.bottom_tab) as? BottomTabLayout3
        bottomTabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                currentTab = position
                selectTab(position, false)
            }

            override fun onTabReselect(position: Int) {
                selectTab(position, true)
            }
        })
        // Syncs the bottom bar, the content and HomeState to the starting index.
        applyCurrentTab(currentTab)

        // Side return buttons
        findCachedView(R.id.iv_white_side)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                returnToHomeTab()
            }
            true
        }
        findCachedView(R.id.iv_indicator)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                returnToHomeTab()
            }
            true
        }

        (findCachedView(R.id.iv_close_comment) as? AppCompatImageView)?.setOnClickListener {
            collapseCommentSheet()
        }
        // Touches are consumed only while the sheet is expanded, and ACTION_UP then hides it; in
        // any other state touches pass through to the views below.
        findCachedView(R.id.place_holder)?.setOnTouchListener { _, ev ->
            if (commentBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
                if (ev.action == MotionEvent.ACTION_UP) {
                    collapseCommentSheet()
                }
                true
            } else {
                false
            }
        }

        showIslandMapFragment()
    }

    /**
     * Negative values are stored as 0, but HomeState gets the raw value. For example,
     * applyCurrentTab(-1) sets currentTab to 0, selects tab 0 in the bar and content, passes -1 to
     * HomeState and leaves lastTab unchanged.
     */
    private fun applyCurrentTab(value: Int) {
        currentTab = if (value >= 0) value else 0
        HomeState.setSelectedTab(value)

        (findCachedView(R.id.bottom_tab) as? BottomTabLayout3)
            ?.selectTab(currentTab)
        tabContent?.selectTab(currentTab.toString())

        if (value != -1) {
            lastTab = currentTab
        }
    }

    /**
     * The map fragment receives the activity's intent extras and is placed in its own container,
     * separate from the tab content.
     */
    private fun showIslandMapFragment() {
        islandMapFragment = IslandMapFragment().apply {
            this.arguments = intent.extras
            this.setContainerId(R.id.island_map_container)
        }
        addFragments(*arrayOf(islandMapFragment!!))
    }

    /**
     * Builds one bundle per tab with its title and any "ref" extra, then inserts an empty bundle
     * at index 1. With tabs [A, B], the result is [A, empty, B], one longer than the tab list.
     */
    private fun buildTabArguments(tabs: List<out com.velberix.island.home.bottomlayout.TabEntity>): List<Bundle> {
        val result = ArrayList<Bundle>()
        for (i in tabs.indices) {
            result.add(Bundle().apply {
                putString("fragment_name", tabs[i].title)
                intent.getStringExtra("ref")?.let {
                    putString("ref", it)
                }
            })
        }
        result.add(1, Bundle())
        return result
    }

    /**
     * Registers every bus observer with this activity as lifecycle owner, after setting up the
     * badge observers.
     */
    private fun registerLiveData() {
        observeMessageCounts()
        LiveEventBus.get<Any>("login_invalid").observe(this, Observer<Any> {
            // Acts only once per invalid session and only when online: it shows a tip, logs out
            // and, 2 s later, opens login. loginInvalid stays true until that login succeeds.
            if (!loginInvalid && NetworkUtils.isConnected()) {
                ToastUtils.showShort(R.string.token_invalid_tip)
                loginInvalid = true
                accountService?.logout()
                Observable.just("").delay(2, TimeUnit.SECONDS)
                    .`as`(AutoDispose.autoDisposable<String>(getLifecycleProvider()))
                    .subscribe(Consumer<String> {
                        accountService?.login(this@MainActivity, LoginConfig(dialogTitle = "登录失效"), Consumer<Boolean> { loggedIn -> loginInvalid = !loggedIn })
                    })
            }
        })

        // Pages are numbered follow 0, home 1, mine 2 by the posters; the tabs are home 0, follow
        // 1, mine 2.
        LiveEventBus.get("home_select_page", Int::class.java).observe(this, Observer<Int> {
            // 0 becomes 1 and 1 becomes 0, while 2 and any other value pass through unchanged;
            // selectTab ignores values outside -1 to 2.
            selectTab(when (it) { 0 -> 1; 1 -> 0; else -> it }, false)
        })
        LiveEventBus.get<Any>("home_data_loaded").observe(this, Observer<Any> {
            (findCachedView(R.id.bottom_tab) as BottomTabLayout3).stopRefresh()
        })
        LiveEventBus.get<Any>("home_data_load").observe(this, HomeDataLoadObserver)
        // Moves the map in or out and swaps the paused and visible fragments to match.
        LiveEventBus.get("show_island_map", Boolean::class.java)
            .observe(this, Observer<Boolean> {
                switchIslandMap(it)
                applyFragmentVisibility(it)
            })

        LiveEventBus.get("show_comment", Video::class.java).observe(this, Observer<Video> {
            showCommentPanel(it)
        })
        // Keeps the sheet title in step with the new count and marks a hidden panel for reload.
        LiveEventBus.get("video_comment_result", Video::class.java).observe(this, Observer<Video> {
            updateCommentTitle(it)
            commentFragment?.takeIf { !it.isVisible() }?.let { needCommentReload = true }
        })
        LiveEventBus.get("video_comment_delete", Video::class.java).observe(this, Observer<Video> {
            updateCommentTitle(it)
            commentFragment?.takeIf { !it.isVisible() }?.let { needCommentReload = true }
        })
        LiveEventBus.get<Any>("video_comment_like").observe(this, Observer<Any> {
            commentFragment?.takeIf { !it.isVisible() }?.let { needCommentReload = true }
        })
        LiveEventBus.get<Any>("comment_dialog_dismiss").observe(this, Observer<Any> {
            collapseCommentSheet()
        })
    }

    private fun registerLoginConsumer() {
        accountService?.registerLoginConsumer(loginConsumer)
    }

    /**
     * Index -1 toggles the map: reselect leaves it and restores lastTab, and a plain select enters
     * it. Tab 0 posts a refresh when reselected, and "focus_data_refresh" is posted in both cases.
     * Tab 1 clears a pending notice count. Tab 2 switches only after checkLogin reports a
     * logged-in user. Any other index does nothing.
     */
    private fun selectTab(index: Int, reselect: Boolean) {
        when (index) {
            -1 -> {
                hideBottomTabHint()
                (findCachedView(R.id.bottom_tab) as BottomTabLayout3).stopRefresh()
                if (reselect) {
                    applyCurrentTab(lastTab)
                    switchIslandMap(false)
                    applyFragmentVisibility(false)
                } else {
                    VibrateUtil.vibrateShort()
                    (findCachedView(R.id.bottom_tab) as? BottomTabLayout3)?.playLoadingAnimation()
                    // Passing -1 keeps lastTab pointing at the tab to restore when the map closes.
                    applyCurrentTab(index)
                    switchIslandMap(true)
                    applyFragmentVisibility(true)
                }
            }
            0 -> {
                if (reselect) {
                    LiveEventBus.get<Any>("home_bottom_refresh").post("")
                    (findCachedView(R.id.bottom_tab) as BottomTabLayout3).startRefresh(index)
                } else {
                    applyCurrentTab(index)
                }
                LiveEventBus.get<Any>("focus_data_refresh").post("")
            }
            1 -> {
                (findCachedView(R.id.bottom_tab) as BottomTabLayout3).stopRefresh()
                applyCurrentTab(index)
                val count = messageViewModel?.noticeCount?.value ?: 0
                if (count > 0) {
                    // Setting the value to 0 fires the noticeCount observer, which hides the tab 1
                    // badge.
                    messageViewModel?.noticeCount?.value = 0
                    LiveEventBus.get<Any>("focus_red_refresh").post("")
                }
            }
            2 -> {
                (findCachedView(R.id.bottom_tab) as BottomTabLayout3).stopRefresh()
                accountService?.let { service ->
                    val config = LoginConfig()
                    config.loginShowType = LoginPage.LOGIN_PAGE
                    config.dialogTitle = getString(R.string.login_hint) + getString(R.string.enter_user_center)
                    config.loginSource = "7"
                    service.checkLogin(this, config, Consumer<Boolean> { loggedIn ->
                        if (loggedIn) {
                            applyCurrentTab(index)
                            LiveEventBus.get<Any>("focus_data_refresh").post("")
                        }
                    })
                }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Each press takes only the first matching branch: close the map, hide the comment sheet, let
     * the fragment handle it, show the NPS dialog, and finally double-press exit. For example, a
     * press at 10000 ms with lastBackPressTime 0 toasts and stores 10000. A press at 11500 ms then
     * exits, while one at 12500 ms would toast again.
     */
    override fun onBackPressed() {
        when {
            islandMapShown -> returnToHomeTab()

            commentBehavior?.state == BottomSheetBehavior.STATE_EXPANDED -> collapseCommentSheet()

            handleFragmentBack() -> return

            NpsDialogScheduler.shouldShow(this, getPageName()) -> return

            SystemClock.elapsedRealtime() - lastBackPressTime > EXIT_INTERVAL_MS -> {
                lastBackPressTime = SystemClock.elapsedRealtime()
                showExitToast()
            }

            else -> super.onBackPressed()
        }
    }

    private fun showExitToast() {
        CustomToast.makeText(R.string.exit_text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only BaseFragment2 instances can take the back press; any other fragment leaves it to the
     * activity.
     */
    private fun handleFragmentBack(): Boolean {
        val current = tabContent?.currentFragment
        return if (current is BaseFragment2) current.handleBackPressed() else false
    }

    /**
     * Clears the user service cache, if the service exists, and finishes every activity held by
     * ActivityStack.
     */
    override fun onFinishing() {
        val service = UserServiceProvider.getService()
        service?.clearCache()
        ActivityStack.getInstance().finishAll()
    }

    /**
     * Only in debug mode. The flavor label is picked in this order: custom input, QA, TEST,
     * PREVIEW, OFCL, and it is set only for non-release builds or test or preview environments. A
     * non-default MIUI setting adds "F_M" or "N_M" on its own line. For example, a test
     * environment with the default MIUI setting gives "TEST".
     */
    private fun showEnvWatermark() {
        if (!AppEnvUtil.isDebugMode()) return
        var flavorText: String? = null
        if (!TestEnvUtils.isReleaseBuild() || TestEnvUtils.isTestEnv() || TestEnvUtils.isPreviewEnv()) {
            flavorText = if (TestEnvUtils.isCustomEnv()) {
                TestEnvUtils.getTestEnvInput()
            } else if (TestEnvUtils.isQaEnv()) {
                "QA"
            } else if (TestEnvUtils.isTestEnv()) {
                "TEST"
            } else if (TestEnvUtils.isPreviewEnv()) {
                "PREVIEW"
            } else {
                "OFCL"
            }
        }
        val miuiText: String? = if (!MiuiEnvUtils.isMiuiEnvDefault()) {
            (if (flavorText == null) "" else flavorText + "\n") + if (MiuiEnvUtils.isMiuiEnvSupported()) "F_M" else "N_M"
        } else {
            flavorText
        }
        // A null or empty label adds no view.
        if (!TextUtils.isEmpty(miuiText)) {
            val tv = TextView(this).apply {
                text = miuiText
                textSize = 10f
                rotation = 45f
                setTextColor(resources.getColor(android.R.color.holo_orange_dark))
                setTypeface(typeface, Typeface.BOLD)
            }
            val lp = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // PARENT_ID pins the label to the parent's bottom-start corner, 15dp up.
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                bottomMargin = ScreenUtils.dp2px(15f)
            }
            (findCachedView(R.id.cl_root_layout) as ConstraintLayout).addView(tv, lp)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only after the protocol page started by showProtocolIfNeeded returns OK.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            handleDeepLink()
            FocusState.onProtocolAgreed()
        }
    }

    /**
     * The tab 2 badge shows comments plus likes; each observer reads the other count's current
     * value, with null counted as 0. For example, 3 comments and 120 likes give 123, which is
     * shown as "99+". The tab 1 badge shows the notice count.
     */
    private fun observeMessageCounts() {
        val service = UserServiceProvider.getService()
        messageViewModel = service?.getMessageViewModel(this)

        messageViewModel?.let { vm ->
            vm.commentCount.observe(this, Observer<Int> {
                setTabBadgeCount(it + (messageViewModel?.likeCount?.value ?: 0), 2)
            })
            vm.likeCount.observe(this, Observer<Int> {
                setTabBadgeCount(it + (messageViewModel?.commentCount?.value ?: 0), 2)
            })
            vm.noticeCount.observe(this, Observer<Int> {
                setTabBadgeCount(messageViewModel?.noticeCount?.value ?: 0, 1)
            })
        }
    }

    private fun refreshMessages() {
        messageViewModel?.refreshCounts(this)
    }

    /**
     * Counts above 99 show as "99+", and zero or negative counts hide the badge.
     */
    private fun setTabBadgeCount(count: Int, tabIndex: Int) {
        if (count > 0) {
            (findCachedView(R.id.bottom_tab) as? BottomTabLayout3)
                ?.showBadge(tabIndex, if (count > 99) "99+" else count.toString())
        } else {
            (findCachedView(R.id.bottom_tab) as? BottomTabLayout3)
                ?.hideBadge(tabIndex)
        }
    }

    /**
     * islandMapShown and HomePrefs change at once, before the posted animation runs. The slide
     * distance is the bar's bottom edge less 37dp. For example, top 2000 px, height 150 px and
     * 37dp = 111 px give 2039 px. Side views are hidden at once when the map closes but shown only
     * after the 165 ms delay when it opens.
     */
    private fun switchIslandMap(show: Boolean) {
        if (!show) {
            setSideViewsVisible(show)
        }
        (findCachedView(R.id.bottom_tab) as BottomTabLayout3).post {
            val offset = (findCachedView(R.id.bottom_tab) as BottomTabLayout3)
                .top + (findCachedView(R.id.bottom_tab) as BottomTabLayout3).height -
                ScreenUtils.dp2px(37f)
            val animator: ValueAnimator = if (show) {
                ValueAnimator.ofFloat(0f, offset.toFloat())
            } else {
                ValueAnimator.ofFloat(offset.toFloat(), 0f)
            }.apply {
                duration = ANIM_DURATION
                addUpdateListener {
                    (findCachedView(R.id.fl_container) as TabContentLayout)
                        .translationY = this.animatedValue as Float
                    (findCachedView(R.id.iv_white_side) as ImageView)
                        .translationY = this.animatedValue as Float
                    (findCachedView(R.id.iv_indicator) as ImageView)
                        .translationY = this.animatedValue as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        (findCachedView(R.id.bottom_tab) as? BottomTabLayout3)?.stopLoadingAnimation()
                    }
                })
            }
            animator.start()
            (findCachedView(R.id.bottom_tab) as BottomTabLayout3)
                .postDelayed({
                    setSideViewsVisible(show)
                    animateBottomTab(show)
                }, (ANIM_DURATION * 0.55).toLong())
        }
        islandMapShown = show
        HomePrefs.setHomeVisible(!show)
    }

    /**
     * Calls onPause or onResume directly on the first fragment that is not the map, paired with
     * the map's visibility callbacks. Nothing happens when no such fragment exists.
     */
    private fun applyFragmentVisibility(show: Boolean) {
        if (show) {
            tabContent?.currentFragments?.firstOrNull { it !is IslandMapFragment }?.let {
                it.onPause()
                islandMapFragment?.onSupportVisible()
            }
        } else {
            tabContent?.currentFragments?.firstOrNull { it !is IslandMapFragment }?.let {
                islandMapFragment?.onSupportInvisible()
                it.onResume()
            }
        }
    }

    /**
     * Slides the bar down by its own height when the map opens and back to 0 when it closes; the
     * bar's height is read when this runs.
     */
    private fun animateBottomTab(show: Boolean) {
        val animator: ValueAnimator = if (show) {
            ValueAnimator.ofFloat(
                0f,
                (findCachedView(R.id.bottom_tab) as BottomTabLayout3).height.toFloat()
            )
        } else {
            ValueAnimator.ofFloat(
                (findCachedView(R.id.bottom_tab) as BottomTabLayout3).height.toFloat(),
                0f
            )
        }.apply {
            duration = SLIDE_DURATION
            addUpdateListener {
                (findCachedView(R.id.bottom_tab) as BottomTabLayout3)
                    .translationY = this.animatedValue as Float
            }
        }
        animator.start()
    }

    private fun setSideViewsVisible(show: Boolean) {
        if (show) {
            (findCachedView(R.id.iv_white_side) as ImageView).visibility = View.VISIBLE
            (findCachedView(R.id.iv_indicator) as ImageView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.iv_white_side) as ImageView).visibility = View.GONE
            (findCachedView(R.id.iv_indicator) as ImageView).visibility = View.GONE
        }
    }

    /**
     * The parameter is passed straight through as the light-mode flag, with the status bar color
     * set to transparent.
     */
    fun setStatusBarMode(darkMode: Boolean) {
        StatusBarUtils.setColor(this, Color.TRANSPARENT, true)
        StatusBarUtils.setLightMode(this, darkMode)
    }

    /**
     * Runs the leave-map path of selectTab, which restores lastTab even when the map is not shown.
     */
    private fun returnToHomeTab() {
        selectTab(-1, true)
    }

    private fun hideBottomTabHint() {
        (findCachedView(R.id.cl_root_layout) as ConstraintLayout)
            .findViewById<TextView>(R.id.bottom_tab_hint_text)
            ?.let { ViewExtensions.hide(it) }
    }

    /**
     * Balances the registration made in initView, so the consumer is not called after this
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        accountService?.unregisterLoginConsumer(loginConsumer)
    }

    /**
     * A "dummy_link" extra is routed along with all of the intent's extras. Without it, and with
     * no pending video, the clipboard is checked and phone permission is requested with the result
     * ignored. A pending video is left for onWindowFocusChanged to open.
     */
    private fun handleDeepLink() {
        val uri = intent.extras?.getString("dummy_link")
        if (uri != null) {
            DefaultUriRequest(this, uri).putExtras(intent.extras).start()
        } else {
            val video = PendingVideoHolder.get(Video::class.java)
            if (video == null) {
                applyClipboardRecVideoId()
                PhonePermissionHelper.request(Consumer<Boolean> { })
            }
        }
    }

    /**
     * The first call creates the delegate and adds its fragment with the video as an argument.
     * Later calls reload when a reload is flagged or the video differs, then show the fragment and
     * clear the flag. If the feed service gives no delegate, commentFragment stays null and only
     * the title and sheet steps run.
     */
    private fun showCommentPanel(video: Video?) {
        if (video == null) return

        if (commentFragment == null) {
            commentFragment = FeedServiceHolder.getFeedService()?.getCommentVideoFragmentDelegate()
            commentFragment?.let { delegate ->
                delegate.asFragment()?.let { fragment ->
                    val args = Bundle().apply {
                        this.putParcelable("video", video)
                        this.putString("from_page", "main_page")
                        this.putString("belong_page", "卡片页")
                    }
                    fragment.arguments = args
                    fragment.setContainerId(R.id.comment_container)
                    addFragments(fragment)
                }
            }
        } else {
            if (needCommentReload || commentFragment?.isSameVideoTo(video) == false) {
                commentFragment?.reload(video)
            }
            showFragment(commentFragment!!.asFragment())
            needCommentReload = false
        }

        if (commentBehavior == null) {
            initCommentBehavior()
        }

        // With no reviews, the input dialog opens and the sheet stays hidden; otherwise nested
        // scroll is unblocked before the sheet expands.
        if (video.reviewCount <= 0L) {
            commentFragment?.showInputCommentDialog(null)
        } else {
            commentBehavior?.setBlockNestedScroll(false)
            commentBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        updateCommentTitle(video)
    }

    /**
     * A null video or a count of zero or below shows the default title.
     */
    private fun updateCommentTitle(video: Video?) {
        val count = video?.reviewCount ?: 0L
        if (count > 0) {
            (findCachedView(R.id.tv_comment_title) as? AppCompatTextView)?.text =
                getString(
                    R.string.video_comment_title,
                    video?.reviewCount
                )
        } else {
            (findCachedView(R.id.tv_comment_title) as? AppCompatTextView)?.text =
                getString(R.string.video_comment_title_default)
        }
    }

    /**
     * The sheet starts hidden. The cast at the end requires the layout's behavior to be a
     * CommentBottomSheetBehavior, or it throws.
     */
    private fun initCommentBehavior() {
        val commentLayout = findCachedView(R.id.comment_root_layout) as ConstraintLayout
        val behavior = BottomSheetBehavior.from(commentLayout)
        behavior?.apply {
            state = BottomSheetBehavior.STATE_HIDDEN
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                override fun onStateChanged(bottomSheet: View, state: Int) {
                    // Each time the sheet becomes hidden, the comment fragment is hidden too and
                    // "comment_list_hide" is posted.
                    if (state == BottomSheetBehavior.STATE_HIDDEN) {
                        commentFragment?.let { delegate ->
                            delegate.asFragment()?.let {
                                hideFragment(it)
                                LiveEventBus.get<Any>("comment_list_hide").post("")
                            }
                        }
                    }
                }
            })
            commentBehavior = this as CommentBottomSheetBehavior<View>
        }
    }

    /**
     * Acts only from the expanded state and blocks nested scroll before hiding; showCommentPanel
     * unblocks it again before expanding.
     */
    private fun collapseCommentSheet() {
        if (commentBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            commentBehavior?.setBlockNestedScroll(true)
            commentBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Receives "home_data_load" events and ignores them.
     */
    private object HomeDataLoadObserver : Observer<Any> {
        override fun onChanged(arg: Any) {
        }
    }
}

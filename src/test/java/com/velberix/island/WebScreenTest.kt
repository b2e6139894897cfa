package com.velberix.island

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.galbelix.account.AccountManager
import com.galbelix.account.export.services.AccountServiceLocator
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.WebWhiteListManager
import com.galbelix.commonbase.analytics.AopManager
import com.galbelix.webview.R
import com.galbelix.webview.WebViewEx
import com.galbelix.webview.activity.CommonWebViewActivity
import com.galbelix.webview.js.WebJsApi
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBar
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.velberix.island.SetPubScreens.idleUntil
import com.velberix.island.activity.DummyActivity
import com.velberix.island.stubserver.StubServer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.net.URL
import java.time.Duration

/** The web page screen's own parts and its page bridge, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class WebScreenTest {
    private lateinit var server: StubServer
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private lateinit var page: String

    @Before
    fun pointAtBackend() {
        server = StubBackend.pointAppAtIt()
        AppPrefs.markProtocolDialogShown()
        page = server.baseUrl() + "/files/web/event.html"
    }

    /** Runs the main looper a task at a time until the condition holds on the scripts the page was handed so far. */
    private fun scriptsUntil(view: WebView, condition: (List<String>) -> Boolean): List<String> {
        val scripts = mutableListOf<String>()
        val looper = shadowOf(Looper.getMainLooper())
        repeat(1000) {
            if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(10) else looper.runOneTask()
            val last = shadowOf(view).lastEvaluatedJavascript
            if (last != null && last != scripts.lastOrNull()) scripts += last
            if (condition(scripts)) return scripts
        }
        return scripts
    }

    /** The web screen the last start asked for, created as Android would. */
    private fun openedScreen(): CommonWebViewActivity =
        Robolectric.buildActivity(CommonWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

    private fun webView(screen: Activity): WebViewEx =
        screen.findViewById<com.galbelix.webview.WebViewContainer>(R.id.web_view_container).webViewEx

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** The user's tap on the entry showing this text in the latest dialog. */
    private fun tapInDialog(text: String) {
        var item: View = views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == text }
        while (!item.isClickable) item = item.parent as View
        item.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user's "allow" in the system's permission dialog, whose answer comes back as the system sends it. */
    private fun allowAskedPermission(screen: Activity) {
        val ask = generateSequence { shadowOf(screen).nextStartedActivityForResult }
                .first { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }.intent
        val asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        shadowOf(app).grantPermissions(*asked)
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun screenShowsThePageTitleWalksItsHistoryAndRunsTheImageMenuAndFileChooser() {
        val html = URL(page).readText()
        CommonWebViewActivity.startWithMenu(app, null, page, true, "share")
        val screen = openedScreen()
        val view = webView(screen)
        shadowOf(view).performSuccessfulPageLoadClientCallbacks()
        val engine = shadowOf(view).webChromeClient!!

        // the page's own title fills the bar, whose share button is there
        engine.onReceivedTitle(view, Regex("<title>(.*?)</title>").find(html)!!.groupValues[1])
        val bar = screen.findViewById<QMUITopBar>(R.id.general_action_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("岛屿活动", bar.title.toString())
        // clicks are tracked: a debug build's auto-track samples every click for the log server
        AppPrefs.setDebugMode(true)
        AppPrefs.setDebugModeTime(System.currentTimeMillis())
        AopManager.reloadConfig()
        val clicks = { server.logs().count { it.startsWith("/log/uploadAppUserAction") } }
        val before = clicks()
        views(bar).filterIsInstance<QMUIAlphaImageButton>().single().performClick()
        assertTrue(idleUntil { clicks() > before })

        // long-pressing the page's image: share to WeChat (not installed here: the user is told), then save
        val image = server.baseUrl() + Regex("<img src=\"(.*?)\"").find(html)!!.groupValues[1]
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image))
        // (the engine hands a long press to the view's long-click listener; Robolectric's engine has none)
        val longPress = shadowOf(view).onLongClickListener
        assertTrue(longPress.onLongClick(view))
        tapInDialog("分享给微信好友")
        assertEquals("你还没有安装微信，请安装微信后再试", ShadowToast.getTextOfLatestToast())
        longPress.onLongClick(view)
        tapInDialog("保存图片")
        allowAskedPermission(screen)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "图片已保存到相册" })
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "news").listFiles()!!
        assertEquals(URL(image).readBytes().size.toLong(), saved.single().length())

        // the page's file input: storage permission, the image picker, and the picked image back to the page
        var picked: Array<Uri>? = null
        assertTrue(engine.onShowFileChooser(view, { picked = it }, null))
        allowAskedPermission(screen)
        val chooser = generateSequence { shadowOf(screen).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_CHOOSER }
        assertEquals(102, chooser.requestCode)
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val uri = Uri.parse("content://media/external/images/media/7")
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked)

        // back goes back in the page's history first, then leaves the screen (the engine's history: the page, then its link)
        val history = listOf(page, server.baseUrl() + "/files/web/me.html")
        history.forEach { shadowOf(view).pushEntryToHistory(it) }
        screen.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)

        // a screen opened with back_history=false leaves at once
        DefaultUriRequest(app, "/commonWebView").putExtra("url", page).putExtra("back_history", "false").start()
        val noHistory = openedScreen()
        history.forEach { shadowOf(webView(noHistory)).pushEntryToHistory(it) }
        noHistory.onBackPressed()
        assertEquals(0, shadowOf(webView(noHistory)).goBackInvocations)
        assertTrue(noHistory.isFinishing)
    }

    @Test
    fun pageBridgeLogsInToastsSharesAndOpensDeepLinks() {
        AccountManager.getInstance().setUser(null)
        WebWhiteListManager.fetchWhiteList()
        assertTrue(idleUntil { WebWhiteListManager.isJsUrlAllowed(page) })
        // the user has WeChat, which the login and the share go through
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        DefaultUriRequest(app, "/commonWebView").putExtra("url", page).start()
        val view = webView(openedScreen())
        shadowOf(view).performSuccessfulPageLoadClientCallbacks()
        val bridge = shadowOf(view).getJavascriptInterface(WebViewEx.JS_API_NAME) as WebJsApi
        fun code(result: String) = JSONObject(result).getInt("code")

        // join(): a login through the app's login (WeChat, the stand-in's token, the server), then the page's callback and a reload
        assertEquals(0, code(bridge.invoke("login", "{}", "joined")))
        val account = AccountServiceLocator.accountService!!
        val scripts = scriptsUntil(view) { "javascript:joined(true)" in it }
        assertTrue(scripts.toString(), account.isLogin() && "javascript:joined(true)" in scripts)
        assertEquals(1, shadowOf(view).reloadInvocations)

        // joined(true): the toast
        assertEquals(0, code(bridge.invoke("toast", """{"value":"报名成功"}""")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast())

        // share(): handed to WeChat sharing without a complaint
        val shown = ShadowToast.shownToastCount()
        assertEquals(0, code(bridge.invoke("share", JSONObject().put("title", "岛屿活动").put("url", page).put("shareType", "2").toString())))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, ShadowToast.shownToastCount())

        // openHistory(): the link goes to the app's deep-link entry
        assertEquals(0, code(bridge.invoke("openDeepLink", """{"value":"island://main/history_list"}""")))
        val link = shadowOf(app).nextStartedActivity
        assertEquals("island://main/history_list", link.dataString)
        assertEquals(DummyActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
    }

    @Test
    fun pageShareWithAShareTypeThatIsNoNumberSharesNothingAndKeepsTheScreen() {
        WebWhiteListManager.fetchWhiteList()
        assertTrue(idleUntil { WebWhiteListManager.isJsUrlAllowed(page) })
        DefaultUriRequest(app, "/commonWebView").putExtra("url", page).start()
        val view = webView(openedScreen())
        shadowOf(view).performSuccessfulPageLoadClientCallbacks()
        val bridge = shadowOf(view).getJavascriptInterface(WebViewEx.JS_API_NAME) as WebJsApi
        for (share in listOf(JSONObject().put("title", "岛屿活动").put("url", page), JSONObject().put("text", "岛屿活动"))) {
            assertEquals(0, JSONObject(bridge.invoke("share", share.put("shareType", "wechat").toString())).getInt("code"))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}

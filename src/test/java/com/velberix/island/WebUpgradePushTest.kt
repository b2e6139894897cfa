/*
 * Robolectric tests that drive the app's web screen, upgrade flow and push handling through their
 * real entry points (a router request, a button click, the push receiver's callback, an init
 * service) against the StubServer that the @Before step points the app at. Where an effect lands
 * later, the test polls with idleUntil until it shows up, either in what the server recorded (log
 * uploads, push registration ids) or in Robolectric's queue of started activities and its latest
 * dialog. That activity queue is shared by the whole application, and started() consumes it, so
 * intents it skips are gone for later lookups.
 */
package com.velberix.island

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.WebWhiteListManager
import com.galbelix.commonbase.router.ApplicationInitListener
import com.galbelix.push.push.AppPushMessageReceiver
import com.galbelix.upgrade.ReCheckUpgradeStep
import com.galbelix.upgrade.UpdatePath
import com.galbelix.upgrade.prefs.UpdatePrefs
import com.galbelix.webview.WebViewContainer
import com.galbelix.webview.activity.CommonWebViewActivity
import com.galbelix.webview.js.WebJsApi
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.velberix.island.SetPubScreens.idleUntil
import com.velberix.island.activity.DummyActivity
import com.velberix.island.feed.detail.VideoFeedDetailActivity
import com.velberix.island.setting.activity.AboutActivity
import com.velberix.island.stubserver.StubServer
import com.xiaomi.bn.utils.crypto.MD5Utils
import com.xiaomi.bn.utils.logger.Logger
import com.xiaomi.mipush.sdk.MiPushMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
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
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

/** Web pages and their JS bridge, the upgrade, and push, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class WebUpgradePushTest {
    /**
     * Recreated for every test by pointAtBackend; baseUrl() prefixes the served page and the
     * expected download URL, and logs() and pushRegId() expose what the app sent to it.
     */
    private lateinit var server: StubServer
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAtBackend() {
        server = StubBackend.pointAppAtIt()
        AppPrefs.markProtocolDialogShown()
    }

    /** The first activity start so far that matches (starts from any context land in one queue). */
    private fun started(match: (Intent) -> Boolean): Intent? {
        while (true) {
            // Each pass pops one intent from the queue, so non-matching intents are dropped for
            // good; an empty queue gives null, which lets idleUntil call this again after idling.
            val next = shadowOf(app).nextStartedActivity ?: return null
            if (match(next)) return next
        }
    }

    @Test
    fun webScreenLoadsAServedPageAndItsGetUserInfoCallGetsTheUser() {
        val me = StubBackend.signIn("13970300011")
        val page = server.baseUrl() + "/files/web/me.html"
        WebWhiteListManager.fetchWhiteList()
        // The allow list is fetched in the background; waiting until the page is on it matters
        // because the bridge refuses calls from pages off the list, as the last step of this test
        // shows.
        assertTrue(idleUntil { WebWhiteListManager.isJsUrlAllowed(page) })
        DefaultUriRequest(app, "/commonWebView").putExtra("url", page).putExtra("show_title", true).start()
        // The activity is built from the intent the router request just started, so it receives
        // the url and show_title extras.
        val web = Robolectric.buildActivity(CommonWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val view = web.findViewById<WebViewContainer>(com.galbelix.webview.R.id.web_view_container).webViewEx
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        // Robolectric's web view fetches nothing, so the page-loaded callbacks are fired by hand.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks()

        // the page as served calls the bridge the app added: window.IslandJsApi.invoke("getUserInfo", "{}")
        val call = Regex("""IslandJsApi\.invoke\("(\w+)", "(.*?)"\)""").find(URL(page).readText())!!
        val bridge = shadowOf(view).getJavascriptInterface(com.galbelix.webview.WebViewEx.JS_API_NAME) as WebJsApi
        // Group 1 is the method name and group 2 its argument with escaped quotes restored, so an
        // argument written as {\"a\":1} in the page reaches invoke as {"a":1}; the result's data
        // field is itself a JSON string, parsed again two lines below.
        val result = JSONObject(bridge.invoke(call.groupValues[1], call.groupValues[2].replace("\\\"", "\"")))
        assertEquals(0, result.getInt("code"))
        assertEquals(me, JSONObject(result.getString("data")).getString("userId"))

        // its uploadLog call sends the app's log file (kept by the log printer the start set) to the log server
        Logger.w("WebUpgradePushTest", "a line in the app's log")
        assertEquals(0, JSONObject(bridge.invoke("uploadLog", """{"document":"feedback"}""")).getInt("code"))
        // The upload runs in the background; the server's log line is matched by its path and zip
        // name at the start and the module parameter at the end.
        assertTrue(idleUntil { server.logs().any { it.startsWith("/log/uploadAppDump xiangkanLog.zip") && it.endsWith("module=xiangkan") } })

        // a page off the JS allow list is refused
        view.loadUrl("https://evil.example/me.html")
        // After the view loads an address off the allow list, the same bridge call throws instead
        // of answering.
        assertThrows(UnsupportedOperationException::class.java) { bridge.invoke("getUserInfo", "{}") }
    }

    @Test
    fun upgradeOfferedByTheServerShowsTheDialogAndDownloadsToTheUpdateFolder() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(com.velberix.island.setting.R.id.setting_upgrade).performClick()
        val update = com.galbelix.upgrade.R.id.updateSingleTv
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(update) != null })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The check stores the offered download URL in UpdatePrefs; it must start with the
        // server's base URL.
        val url = UpdatePrefs.getDownloadUrl()
        assertTrue(url, url.startsWith(server.baseUrl()))
        dialog.findViewById<View>(update).performClick()
        // The download is saved in UpdatePath.DOWNLOAD_DIR under the MD5 hash of its URL.
        val apk = File(UpdatePath.DOWNLOAD_DIR, MD5Utils.md5Hash(url))
        // once downloaded, the install step hands the whole package to the system installer
        assertTrue(apk.path, idleUntil { shadowOf(app).peekNextStartedActivity() != null })
        // Comparing with the size served at that URL makes a partial download fail the test.
        assertEquals(URL(url).readBytes().size.toLong(), apk.length())
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
    }

    @Test
    fun internalBuildOnTheBuildServerIsOfferedInDebugModeOnly() {
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // the main screen's step passes over outside debug mode
        assertTrue(ReCheckUpgradeStep().check(screen, false).test().awaitDone(5, TimeUnit.SECONDS).values().isEmpty())
        AppPrefs.setDebugMode(true)
        // Both the debug flag and a debug-mode time of now are set before the step runs again.
        AppPrefs.setDebugModeTime(System.currentTimeMillis())
        ReCheckUpgradeStep().check(screen, false).subscribe()
        val content = com.galbelix.upgrade.R.id.contentTv
        assertTrue(idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(content) != null })
        val shown = ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(content).text.toString()
        // The dialog text must begin with the notes served for the internal build.
        assertTrue(shown, shown.startsWith("检测到内部升级包\n1. 岛屿地图更新"))
    }

    @Test
    fun clickedPushOpensTheLinkedScreenThroughTheDeepLinkEntry() {
        val message = MiPushMessage()
        // The message content is JSON naming the authority, the path and the extra parameters of
        // the link.
        message.content = """{"authority": "main", "path": "/video_detail", "videoId": "v1"}"""
        AppPushMessageReceiver().onNotificationMessageClicked(app, message)
        // The push receiver marks the intent it starts with a ref extra of push, which picks it
        // out of the shared queue.
        val view = started { it.getStringExtra("ref") == "push" }!!
        // Resolving through the package manager finds the activity that declares the deep link,
        // which must be DummyActivity.
        val entry = app.packageManager.resolveActivity(view, 0)!!.activityInfo
        assertEquals(DummyActivity::class.java.name, entry.name)
        // A copy of the push intent, aimed at the resolved class, gives the entry activity the
        // same link; idling the main looper then runs whatever it posted.
        Robolectric.buildActivity(DummyActivity::class.java, Intent(view).setClassName(app, entry.name)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // the detail route may load the video first
        assertTrue(idleUntil { started { it.component?.className == VideoFeedDetailActivity::class.java.name } != null })
    }

    @Test
    fun pushWithABarePathLinksToThatPathUnderItsAuthority() {
        val message = MiPushMessage()
        // The path has no leading slash, yet the link built from it carries /video_detail, so a
        // slash is added.
        message.content = """{"authority": "main", "path": "video_detail", "videoId": "v1"}"""
        AppPushMessageReceiver().onNotificationMessageClicked(app, message)
        val link = started { it.getStringExtra("ref") == "push" }!!.data!!
        assertEquals("main", link.host)
        assertEquals("/video_detail", link.path)
        assertEquals("v1", link.getQueryParameter("videoId"))
    }

    @Test
    fun pushRegistersWithTheServerWhenLoggedIn() {
        val first = StubBackend.signIn("13970300012")
        // what the privacy agreement releases for the push service (AppInitializer dispatches it)
        Router.getService(ApplicationInitListener::class.java, "com.galbelix.push.PushInitService")
                .onApplicationInitAfterPrivacyAgree(app)
        // Registration happens in the background; the server records the id against the signed-in
        // user.
        assertTrue(idleUntil { server.pushRegId(first) != null })
        val regId = server.pushRegId(first)
        assertNotNull(regId)
        // a later sign-in sends the id too (the push service's login listener)
        val second = StubBackend.signIn("13970300013")
        // The second user ends up with the same id as the first, so the existing registration id
        // is sent again rather than a new one.
        assertTrue(idleUntil { regId == server.pushRegId(second) })
    }
}

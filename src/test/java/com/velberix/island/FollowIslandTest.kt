/*
 * Robolectric tests of the follow tab, island detail, watch history and island map against
 * StubBackend. Most tests sign in, open a screen through FeedScreens, find views by type, id or
 * text, then poll with FeedScreens.waitUntil until both the shown texts and, where relevant, the
 * server's own lists reflect the action. Two tests exercise parts in isolation: the follow
 * button's animation in a bare activity, and the map-package download through IslandDataLoader.
 * setUp only points the app at the backend; unlike the feed and player tests, it does not call
 * freshProcess.
 */
package com.velberix.island

import android.view.View
import com.velberix.island.home.view.BottomTabLayout3
import com.velberix.island.home.view.TabContentLayout
import android.widget.ImageButton
import android.widget.TextView
import com.galbelix.commonres.widget.FocusView
import com.galbelix.commonres.widget.ProgressCallback
import com.ls.widgets.map.MapWidget
import com.velberix.island.feed.R
import com.velberix.island.feed.activity.HistoryListActivity
import com.velberix.island.feed.activity.IslandDetailActivity
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.user.net_service.UserFeedService
import com.galbelix.commonbase.account.AppPrefs
import com.velberix.island.home.view.map.offline.IslandDataLoader
import com.velberix.island.home.view.map.offline.MapStateListener
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import com.liulishuo.okdownload.OkDownloadProvider
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The follow tab, the island detail, the watch history and the island map. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class FollowIslandTest {

    @Before
    fun setUp() {
        StubBackend.pointAppAtIt()
    }

    @Test
    fun followTabHintsRecommendedUsersAndShowsTheVideosOfOneFollowed() {
        StubBackend.signIn("13970800001")
        val main = FeedScreens.mainScreen()
        val root = main.window.decorView
        // Switches the bottom tabs to the follow tab by tapping its label.
        FeedScreens.tapText(FeedScreens.find<BottomTabLayout3>(root)!!, "关注")
        FeedScreens.waitUntil("the empty hint with recommended users") {
            // Both the empty-follow hint and a recommended user's name must be on screen.
            FeedScreens.texts(root).let { it.contains("你还没有关注任何人和岛屿，去看看推荐吧") && it.contains("阿岛") }
        }
        // the follow button in 阿岛's row
        var row: View = FeedScreens.find<TextView>(root) { it.text.toString() == "阿岛" }!!
        // Climbs from the name label to the first ancestor that holds a follow button, which is
        // that user's row.
        while (row.findViewById<View>(com.velberix.island.user.R.id.btn_follow) == null) row = row.parent as View
        FeedScreens.pause(1000)
        row.findViewById<View>(com.velberix.island.user.R.id.btn_follow).performClick()
        // Following the user must fill the follow feed with that user's videos.
        FeedScreens.waitUntil("阿岛's videos in the follow feed") {
            FeedScreens.texts(root).let { it.contains("码头的橘猫又来要鱼了") && it.contains("渡轮上的云") }
        }
    }

    @Test
    fun followTabTurnsToTheFollowedAfterALoginOnAnotherScreenAndBackAfterTheLogout() {
        val phone = "13970800004"
        StubBackend.signIn(phone)
        // The follow is made on the server while signed in, and then the account logs out, so the
        // main screen starts logged out with a follow waiting for this account.
        UserFeedService.getService().follow("10002").blockingFirst()
        AccountTest.account().logout()
        FeedScreens.waitUntil("the logout") { !AccountTest.account().isLogin() }
        // The controller is kept so the test can drive the screen's lifecycle by hand.
        val main = FeedScreens.mainScreenController()
        val root = main.get().window.decorView
        val tabs = FeedScreens.find<BottomTabLayout3>(root)!!
        val content = root.findViewById<TabContentLayout>(com.velberix.island.home.R.id.fl_container)
        // Reads the texts of whichever fragment the tab container currently shows.
        val followTab = { FeedScreens.texts(content.currentFragment!!.requireView()) }
        val hint = "你还没有关注任何人和岛屿，去看看推荐吧"
        FeedScreens.tapText(tabs, "关注")
        FeedScreens.waitUntil("the logged-out page") { followTab().contains(hint) }
        // the login screens cover the main screen, which resumes when they are done
        main.pause().stop()
        StubBackend.signIn(phone)
        // On coming back, the follow tab must pick up the new login and show the followed user's
        // videos instead of the hint.
        main.restart().resume()
        FeedScreens.waitUntil("the followed user's videos") { followTab().let { !it.contains(hint) && it.contains("凌晨四点的海鲜市场") } }
        main.pause().stop()
        AccountTest.account().logout()
        FeedScreens.waitUntil("the logout") { !AccountTest.account().isLogin() }
        main.restart().resume()
        // the logout takes the main screen to its home tab
        FeedScreens.pause(1000)
        // The follow tab has to be chosen again, because the logout moved the screen to its home
        // tab.
        FeedScreens.tapText(tabs, "关注")
        FeedScreens.waitUntil("the logged-out page again") { followTab().let { it.contains(hint) && !it.contains("凌晨四点的海鲜市场") } }
    }

    @Test
    fun islandDetailShowsTheIslandAndItsVideosAndFollowingItListsIt() {
        // signIn returns the user id, which the island-list query below needs.
        val me = StubBackend.signIn("13970800002")
        val main = FeedScreens.mainScreen()
        // Builds the route's intent with the island's id and name as extras.
        val intent = FeedScreens.route("/island_detail", main) {
            putExtra("island_id", "t4")
            putExtra("island_name", "音乐岛")
        }
        val root = FeedScreens.open<IslandDetailActivity>(intent).get().window.decorView
        FeedScreens.waitUntil("the island and its videos") {
            FeedScreens.texts(root).let { it.contains("音乐岛") && it.contains("落日时分弹一首") }
        }
        // The first FocusView on the page is the island's follow button.
        FeedScreens.find<FocusView>(root)!!.performClick()
        FeedScreens.waitUntil("the island in the followed list") {
            // Polls the server's list of the user's islands until t4 appears.
            UserFeedService.getService().getUserIslandList(me, "").blockingFirst().data.islandList.any { it.tagId == "t4" }
        }
    }

    @Test
    fun followButtonIsEnabledAgainWhenItsFollowAnimationEnds() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // A standalone FocusView with use_anim set to true.
        val focus = FocusView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.use_anim, "true").build())
        activity.setContentView(focus)
        var ended = false
        focus.setFocusAnimListener(object : ProgressCallback {
            override fun onProgress(progress: Float) {}
            override fun onComplete() {
                ended = true
            }
        })
        focus.setPlayFocusAnim(true)
        // Setting the followed state with the animation enabled starts the animation. onComplete
        // flips ended, and after that the view must be enabled.
        focus.focusState = FocusView.STATE.STATE_FOLLOWED
        FeedScreens.waitUntil("the follow animation's end") { ended }
        assertTrue(focus.isEnabled)
    }

    @Test
    fun historyListsWatchedVideosAndClears() {
        StubBackend.signIn("13970800003")
        // Stores play progress for v8 before the page opens, so the server's history already holds
        // it.
        FeedServiceHolder.getFeedService()!!.saveVideoPlayStatus("v8", 5000)
        val main = FeedScreens.mainScreen()
        val intent = FeedScreens.route("/history_list", main)
        val activity = FeedScreens.open<HistoryListActivity>(intent).get()
        val root = activity.window.decorView
        FeedScreens.waitUntil("the watched video") { FeedScreens.texts(root).contains("雨天的吉他") }
        val topBar = root.findViewById<View>(R.id.top_bar)
        // the delete button at the bar's right
        FeedScreens.findAll<ImageButton>(topBar).maxByOrNull { it.left }!!.performClick()
        FeedScreens.waitUntil("the confirm dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Confirms the clear-all in the dialog.
        FeedScreens.tapText(ShadowDialog.getLatestDialog().window!!.decorView, "全部清空")
        FeedScreens.waitUntil("the empty history") {
            // Both the page and the server's history must be empty.
            !FeedScreens.texts(root).contains("雨天的吉他") && FeedApi.getApi().getVideoHistory("").blockingFirst().data.videoList.isEmpty()
        }
        FeedScreens.tapText(root, "回到首页")
        // The back-to-home button must finish the history page.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun islandMapShowsIslandsAndItsPopupOpensTheIsland() {
        val main = FeedScreens.mainScreen()
        val root = main.window.decorView
        root.findViewById<View>(R.id.iv_map_switch).performClick()
        var map: MapWidget? = null
        FeedScreens.waitUntil("islands on the map") {
            map = FeedScreens.find<MapWidget>(root)
            // The map is ready once layer 1 holds the object t1.
            map?.getLayer(1)?.getMapObject("t1") != null
        }
        val widget = map!!
        // Turns a map point into view coordinates as point * scale - scroll. For example, with
        // scale 0.5 and scrollX 100, x = 301 - 100 = 201.
        val x = 602 * widget.scale - widget.scrollX
        val y = 702 * widget.scale - widget.scrollY
        // A drag with the same start and end acts as a tap at that point.
        widget.drag(x, y, x, y)
        FeedScreens.waitUntil("the island's popup") { FeedScreens.texts(root).contains("猫咪岛") }
        FeedScreens.find<View>(root) { it.id == com.velberix.island.home.R.id.mSubmitBtn }!!.performClick()
        // The popup's submit button must start IslandDetailActivity with t1 as island_id.
        val intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(IslandDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("t1", intent.getStringExtra("island_id"))
    }

    @Test
    fun mapPackageIsDownloadedAndUnzipped() {
        // the manifest's OkDownload provider, created as Android creates it at the app's start
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.velberix.island.com.liulishuo.okdownload")
        val base = StubBackend.server().baseUrl()
        // The package URL points at the backend's map.zip; version 1 is stored alongside it.
        AppPrefs.setIslandMapAndroidPackageUrl("$base/files/map.zip")
        AppPrefs.setIslandMapVersion(1)
        var loaded = false
        val loader = IslandDataLoader(RuntimeEnvironment.getApplication(), object : MapStateListener {
            override fun onLoaded() {
                loaded = true
            }

            override fun onError() {
                fail("the map package did not load")
            }
        })
        loader.startDownload()
        FeedScreens.waitUntil("the map package") { loaded }
        // The unzipped map.json must contain the island's name.
        assertTrue(File(loader.getMapFile(), "map.json").readText().contains("猫咪岛"))
    }
}

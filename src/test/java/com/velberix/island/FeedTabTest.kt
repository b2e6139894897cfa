/*
 * Robolectric tests that drive the app's home tab against StubBackend. Before each test the app is
 * pointed at the backend, its process state is reset and the protocol dialog is recorded as shown.
 * A test then launches MainActivity through AppHost, finds FeedCombinedFragment, and uses waitFor
 * to poll until the server's rows arrive before it clicks views and checks started activities,
 * toasts, preferences and server state. feedApiAnswering swaps the cached FeedApi service for a
 * reflective proxy, so that single calls get fixed JSON bodies or fail, and puts the real service
 * back afterwards. The helpers build on each other: child feeds listFromTheServer and
 * firstVideoRow, and firstVideoRow feeds likeRowOf.
 */
package com.velberix.island

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.net.RetrofitServiceFactory
import com.galbelix.feedlist.info_stream_architecutre.InfoStreamContract
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velberix.island.feed.FeedPreferences
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.cardfeed.RecCardFeedFragment
import com.velberix.island.feed.export.model.Video
import com.velberix.island.feed.fragment.FeedCombinedFragment
import com.velberix.island.feed.fragment.RecFeedFragment
import com.velberix.island.feed.stream.IslandFeedRepository
import com.velberix.island.home.HomePrefs
import com.velberix.island.home.activity.MainActivity
import com.velberix.island.user.export.model.IslandInfo
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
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
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** The home tab "0": the recommend feed in list and card modes, from the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class FeedTabTest {

    /**
     * Order matters: the app is pointed at the backend before the reset, and the dialog flag is
     * written after the reset, so the reset cannot clear it.
     */
    @Before
    fun pointAtBackend() {
        StubBackend.pointAppAtIt()
        StubBackend.freshProcess()
        AppPrefs.markProtocolDialogShown()
    }

    /** Runs the main looper (and lets the app's io threads answer) until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Gives up after 200 rounds. Each round advances the fake clock 100 ms and sleeps 50 ms of
        // real time, so the worst case is about 20 s of app time and 10 s of wall time before the
        // AssertionError naming what.
        for (i in 0 until 200) {
            // Runs every main-looper task that falls due within the next 100 ms of the fake clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            // This is a real-time sleep, because the io threads are not driven by Robolectric's
            // looper and need wall time to post their results.
            Thread.sleep(50)
        }
        throw AssertionError("never came: $what")
    }

    /**
     * JUnit makes a new instance for each test, so each test gets its own AppHost, and leaveTheApp
     * closes it.
     */
    private val host = AppHost()

    @After
    fun leaveTheApp() {
        host.close()
    }

    /** Launches the app as Android would (splash, then the main screen) and finds the home tab. */
    private fun startMain(): Pair<MainActivity, FeedCombinedFragment> {
        // After start, top() must be the main screen; the cast throws if any other activity is on
        // top.
        host.start(null, null)
        val main = host.top() as MainActivity
        // The combined tab may be a top-level fragment or one level down, so each fragment is
        // searched together with its direct children. first() throws if no FeedCombinedFragment is
        // found.
        val tab = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<FeedCombinedFragment>().first()
        return main to tab
    }

    /**
     * The visible child is the current mode's page, RecFeedFragment in list mode and
     * RecCardFeedFragment in card mode. It is null while no child is visible yet.
     */
    private fun child(tab: FeedCombinedFragment): Fragment? =
        tab.childFragmentManager.fragments.lastOrNull { it.isVisible }

    /** The home tab in list mode, once the server's videos are in its list. */
    private fun listFromTheServer(): CommonRecyclerLayout {
        // Written before the launch so that the tab opens in list mode.
        FeedPreferences.setTypicalRecFeed(true)
        val (_, tab) = startMain()
        waitFor("list mode") { child(tab) is RecFeedFragment }
        val list = child(tab)!!.requireView().findViewById<CommonRecyclerLayout>(com.galbelix.feedlist.R.id.common_recycler_layout)
        // One Video row is enough; other row types in dataList do not count.
        waitFor("rows from the server") { list.adapter.dataList.any { it is Video } }
        return list
    }

    /**
     * Counts the bodies the proxy has emitted. It is shared by every feedApiAnswering call in one
     * test and is never reset.
     */
    private val answered = AtomicInteger()

    /**
     * For the block's length the app's FeedApi takes these bodies as the server's answers to the named
     * calls (null: the request fails) and asks the stand-in the rest; [answered] counts the bodies handed on.
     */
    private fun <T> feedApiAnswering(bodies: Map<String, String?>, block: () -> T): T {
        // Kept so that unnamed calls can be forwarded to it and so that it can be put back in the
        // finally block.
        val real = FeedApi.getApi()
        // Reads RetrofitServiceFactory's private static serviceCache, keyed first by the hashCode
        // of the FeedApi class and then by the class itself. getApi() has just run, so the entry
        // is expected to exist; getValue throws otherwise.
        @Suppress("UNCHECKED_CAST")
        val services = (RetrofitServiceFactory::class.java.getDeclaredField("serviceCache").apply { isAccessible = true }
            .get(null) as Map<Int, MutableMap<Class<*>, Any>>).getValue(FeedApi::class.java.hashCode())
        // Matching is by method name only, so overloads share one body. A named call gets its body
        // parsed by Gson into the type inside Observable<...>, which comes from
        // actualTypeArguments[0]. A null body becomes an IOException error, and answered is
        // incremented only after a parsed body is emitted.
        services[FeedApi::class.java] = Proxy.newProxyInstance(FeedApi::class.java.classLoader, arrayOf(FeedApi::class.java)) { _, m, args ->
            if (m.name !in bodies) m.invoke(real, *args.orEmpty())
            else bodies[m.name]?.let { Observable.just(Gson().fromJson<Any>(it, (m.genericReturnType as ParameterizedType).actualTypeArguments[0])) }
                ?.doAfterNext { answered.incrementAndGet() } ?: Observable.error<Any>(java.io.IOException("no connection"))
        }
        // The finally block restores the real service even if the block throws, so later calls in
        // the same test reach the real API again.
        try {
            return block()
        } finally {
            services[FeedApi::class.java] = real
        }
    }

    @Test
    fun anEmptyOrFailedIslandListLeavesTheFeedRunning() {
        // Synchronized because RxJava's global error handler can be called from any thread.
        val errors = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        // Errors that no subscriber handles land here instead of crashing the test; the test
        // expects the list to stay empty.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        try {
            feedApiAnswering(mapOf("getRecIslandList" to """{"status":200,"msg":"success","data":[]}""")) {
                listFromTheServer()
                // answered > 0 proves that the app really asked for the island list during the
                // feed load.
                waitFor("the island list") { answered.get() > 0 }
                // Drains whatever the empty answer posted to the main thread, so that any error it
                // raises is caught while the handler is still installed.
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Makes the island-list request fail; loadIslandList must then emit an empty list
            // rather than an error.
            feedApiAnswering(mapOf("getRecIslandList" to null)) {
                assertEquals(emptyList<IslandInfo>(), IslandFeedRepository(RuntimeEnvironment.getApplication()).loadIslandList().blockingFirst())
            }
        } finally {
            // Reset in finally so the handler does not leak into other tests. The errors are
            // checked only after the reset.
            RxJavaPlugins.reset()
        }
        assertEquals(emptyList<Throwable>(), errors.toList())
    }

    @Test
    fun aRecommendPageWithoutAVideoListLoadsWithoutVideos() {
        // The body has a null records field. The page must still load, just with no Video items.
        val page = feedApiAnswering(mapOf("getRecommendVideoList" to """{"status":200,"msg":"success","data":{"records":null,"after":""}}""")) {
            IslandFeedRepository(RuntimeEnvironment.getApplication()).loadPage(true, InfoStreamContract.LoadType.TYPE_REMOTE)!!.blockingFirst()
        }
        assertTrue(page.second!!.items.none { it is Video })
    }

    @Test
    fun theChannelListIsNoneAtFirstLaunch() {
        // After freshProcess no channel list has been stored, so the getter must return null, not
        // an empty list.
        assertNull(HomePrefs.getChannelList())
    }

    @Test
    fun modeSwitchIsKeptAndMapButtonShowsTheMap() {
        FeedPreferences.setTypicalRecFeed(true)
        val (_, tab) = startMain()
        waitFor("list mode") { child(tab) is RecFeedFragment }
        // The switch button toggles the tab from list mode to card mode, and the preference must
        // flip to false so the choice persists.
        tab.requireView().findViewById<View>(com.velberix.island.feed.R.id.ic_fragment_switch).performClick()
        waitFor("card mode") { child(tab) is RecCardFeedFragment }
        assertEquals(false, FeedPreferences.isTypicalRecFeed())

        var shown: Boolean? = null
        // shown stays null until an event arrives on the show_island_map key.
        LiveEventBus.get("show_island_map", Boolean::class.java).observeForever { shown = it }
        tab.requireView().findViewById<View>(com.velberix.island.feed.R.id.iv_map_switch).performClick()
        waitFor("show_island_map") { shown == true }
    }

    @Test
    fun listIsFilledFromTheServerAndItsRowsOpenDetailAndUser() {
        val list = listFromTheServer()
        // Empties the queue of already started activities (splash, main), so that the next
        // nextStartedActivity is the one the click starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
        val rows: RecyclerView = list.commonRecyclerView
        // Only rows that are currently laid out are searched. The video row is picked by its
        // ViewHolder class name containing "ListPlayer"; first() throws if none is attached.
        val videoRow = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { rows.getChildViewHolder(it).javaClass.name.contains("ListPlayer") }
        videoRow.findViewById<View>(com.velberix.island.feed.R.id.tv_video_title).performClick()
        // Runs the click's posted work so that the detail intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertNotNull(detail)
        assertTrue(detail.component!!.className, detail.component!!.className.endsWith("VideoFeedDetailActivity"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        videoRow.findViewById<View>(com.velberix.island.feed.R.id.iv_avatar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val user = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(user.component!!.className, user.component!!.className.endsWith("UserActivity"))
    }

    @Test
    fun pullToRefreshToastsTheNewCountAndTheListEndLoadsTheNextPage() {
        val list = listFromTheServer()
        // Fetches a page straight from the real API, with the same arguments the test always uses,
        // and returns its video ids in server order.
        val served = { page: Int -> FeedApi.getApi().getRecommendVideoList("t", page, null).blockingFirst().data.videoList.map { it.videoId } }
        // Gives the text of the latest toast if its view is a TextView, and null otherwise.
        val toast = { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() }

        val first = served(1)
        // A snapshot of the row objects before the refresh; the later check compares them by
        // identity.
        val shown = list.adapter.dataList.toList()
        list.refreshLayout.autoRefresh(false)
        waitFor("the served page and the new-content toast") {
            val videos = list.adapter.dataList.filterIsInstance<Video>()
            // Done when no current Video is one of the old objects (by ===, so re-fetched equal
            // rows count as new), the ids match page 1 in order, and a toast is showing.
            videos.none { v -> shown.any { it === v } } && videos.map { it.videoId } == first && toast() != null
        }
        val fresh = list.adapter.dataList.toList()
        // The toast text embeds the size of the whole list after the refresh, non-Video rows
        // included; for example, 12 rows give the count 12.
        assertEquals("发现${fresh.size}条新内容", toast())

        val rows = list.commonRecyclerView
        // Scrolling to one past the last row reaches the end of the list, which starts the
        // next-page load.
        rows.scrollToPosition(fresh.size)
        waitFor("the next page appended") { list.adapter.dataList.size > fresh.size }
        // Expected order: page 1's ids, then the page 2 ids not already on page 1, in page-2
        // order. For example, page 1 [a,b] and page 2 [b,c] give [a,b,c].
        assertEquals(first + (served(2) - first.toSet()), list.adapter.dataList.filterIsInstance<Video>().map { it.videoId })
    }

    @Test
    fun cardModeShowsTheCardsOfTheServerVideos() {
        FeedPreferences.setTypicalRecFeed(false)
        val (_, tab) = startMain()
        waitFor("card mode") { child(tab) is RecCardFeedFragment }
        val cards = child(tab)!!.requireView().findViewById<RecyclerView>(com.velberix.island.feed.R.id.rv_card_layout)
        // Waits until the adapter has items and the RecyclerView has laid out at least one child.
        waitFor("cards") { (cards.adapter?.itemCount ?: 0) > 0 && cards.childCount > 0 }
        // Titles from pages 0 to 3 of the server's list, with null titles dropped.
        val served = (0..3).flatMap { FeedApi.getApi().getRecommendVideoList("t", it, null).blockingFirst().data.videoList }
            .mapNotNull { it.title }
        val titles = views(cards).filterIsInstance<TextView>().filter { it.id == com.velberix.island.feed.R.id.tv_video_title }
        // Every title view found must contain one of the served titles, and at least one title
        // view must exist. The failure message lists the shown titles.
        assertTrue(titles.map { it.text }.toString(), titles.isNotEmpty() && titles.all { t -> served.any { t.text.contains(it) } })
    }

    /** The first video row of the list mode, once the list is filled from the server. */
    private fun firstVideoRow(tab: FeedCombinedFragment): View {
        waitFor("list mode") { child(tab) is RecFeedFragment }
        val list = child(tab)!!.requireView().findViewById<CommonRecyclerLayout>(com.galbelix.feedlist.R.id.common_recycler_layout)
        waitFor("rows from the server") { list.adapter.dataList.any { it is Video } }
        val rows = list.commonRecyclerView
        // The first laid-out row that holds a favorite_group_feed_card; first() throws if no such
        // row is attached.
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<View>(com.velberix.island.feed.R.id.favorite_group_feed_card) != null }
    }

    /**
     * Maps the row to its adapter position and reads that view object's data. The cast throws if
     * the data is not a Video.
     */
    private fun videoOf(tab: FeedCombinedFragment, row: View): Video {
        val rv = row.parent as RecyclerView
        return child(tab)!!.requireView().findViewById<CommonRecyclerLayout>(com.galbelix.feedlist.R.id.common_recycler_layout)
            .adapter.getViewObject(rv.getChildAdapterPosition(row)).data as Video
    }

    /**
     * The like count comes from the server's detail call, not from the row's label.
     */
    private fun supportCount(video: Video) =
        FeedApi.getApi().getVideoDetail(video.videoId!!).blockingFirst().data.video!!.supportCount

    /** Signs in, opens the typical feed and gives the first video row's video, its server like count and like button. */
    private fun likeRowOf(phone: String): Triple<Video, Long, TextView> {
        StubBackend.signIn(phone)
        FeedPreferences.setTypicalRecFeed(true)
        val (_, tab) = startMain()
        val row = firstVideoRow(tab)
        val video = videoOf(tab, row)
        val before = supportCount(video)
        val like = row.findViewById<TextView>(com.velberix.island.feed.R.id.favorite_group_like)
        return Triple(video, before, like)
    }

    @Test
    fun likeInARowReachesTheServerAndTheCountComesBack() {
        // For example, a baseline of 7 must give a server count of 8 and a label of "8".
        val (video, before, like) = likeRowOf("13960000002")
        like.performClick()
        waitFor("liked") { video.isLike }
        assertEquals(before + 1, supportCount(video))
        assertEquals((before + 1).toString(), like.text.toString())
    }

    @Test
    fun aSecondTapOnLikeBeforeTheAnswerCountsTheLikeOnce() {
        val (video, before, like) = likeRowOf("13960000012")
        // Two clicks with no idling between them, so the second tap lands while the first request
        // is still pending.
        like.performClick()
        like.performClick()
        waitFor("liked") { video.isLike }
        // Ten rounds of FeedScreens.pause(100) and a 50 ms sleep give any second request time to
        // answer before the label is checked.
        repeat(10) { FeedScreens.pause(100); Thread.sleep(50) }
        assertEquals((before + 1).toString(), like.text.toString())
    }

    @Test
    fun shareSheetCopiesTheVideoShareLink() {
        FeedPreferences.setTypicalRecFeed(true)
        val (_, tab) = startMain()
        val row = firstVideoRow(tab)
        row.findViewById<View>(com.velberix.island.feed.R.id.favorite_group_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        // Clicks the first view in the sheet whose tag is the Int 3.
        views(sheet.window!!.decorView).first { it.tag == 3 }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clip = (RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE)
                as android.content.ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // The copied text must be the backend's base URL, then the share path, then a videoId that
        // starts with "v".
        assertTrue(clip, clip.startsWith(StubBackend.server().baseUrl() + "/share/#/?videoId=v"))
    }

    @Test
    fun launchPreparesTheFirstRecommendedVideo() {
        // No clicks happen; launching alone must fill RecommendRepository and prepare
        // PlayerManager's player.
        startMain()
        val cached = com.velberix.island.feed.stream.RecommendRepository.getVideoList()
        assertTrue(cached.isNotEmpty())
        val player = com.galbelix.player.PlayerManager.getPlayer()!!
        assertEquals(com.google.android.exoplayer2.Player.STATE_READY, player.playbackState)
        // The prepared media must report exactly 15000 ms.
        assertEquals(15000L, player.duration)
    }

    /**
     * Depth-first: the view itself comes first, then each child's subtree in child order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}

/*
 * Robolectric tests of the video detail screens on a 360x720dp xhdpi screen, with the app pointed
 * at StubBackend before each test. One test routes /video_detail for v1 from the main screen,
 * waits for v1 to play and for the list to hold related videos, then swipes and expects a
 * different video to play. Another fetches v1 through FeedApi and hands that video object to
 * VideoDetailActivity directly. The last checks where a route for an unknown video id resolves.
 */
package com.velberix.island

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galbelix.player.overlay.PlayerState
import com.velberix.island.feed.detail.VideoFeedDetailActivity
import com.velberix.island.playerview.player.FeedPlayerView
import android.content.Intent
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.detail.VideoDetailActivity
import com.galbelix.commonbase.account.AppPrefs
import com.velberix.island.home.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The video detail pager (/video_detail) and the screens built on it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class VideoDetailTest {

    @Before
    fun setUp() {
        // Runs before each test, so every test sees the same backend.
        StubBackend.pointAppAtIt()
    }

    /**
     * Gives the video id of a FeedPlayerView under root that FeedScreens.find picks with mState
     * PLAY or RESUME, or null if none matches. RESUME counts, so a player that was paused and
     * resumed still counts as playing.
     */
    private fun playing(root: View): String? =
        FeedScreens.find<FeedPlayerView>(root) { it.mState == PlayerState.PLAY || it.mState == PlayerState.RESUME }?.mVideoData?.videoId

    @Test
    fun detailPagerPlaysAVideoFromTheServerAndSwipesToTheNext() {
        val main = FeedScreens.mainScreen()
        val intent = FeedScreens.route("/video_detail", main) { putExtra("videoId", "v1") }
        val activity = FeedScreens.open<VideoFeedDetailActivity>(intent).get()
        val root = activity.window.decorView
        FeedScreens.waitUntil("v1 playing") { playing(root) == "v1" }
        val list = FeedScreens.find<RecyclerView>(root)!!
        FeedScreens.waitUntil("related videos") { list.adapter!!.itemCount > 1 }
        // At xhdpi (2x), 720dp is 1440px, so dragging from y=1200 to y=200 at x=180 is a 1000px
        // upward swipe inside the screen.
        list.drag(180f, 1200f, 180f, 200f)
        // Any non-null id other than v1 passes, so the test does not depend on which related video
        // comes next.
        FeedScreens.waitUntil("the next video playing") { playing(root).let { it != null && it != "v1" } }
    }

    @Test
    fun olderTabbedDetailShowsTheVideoItsRelatedVideosAndComments() {
        // blockingFirst takes the first emission of the request synchronously, so the video object
        // exists before the intent is built.
        val video = FeedApi.getApi().getVideoDetail("v1").blockingFirst().data.video
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity::class.java).putExtra("myVideoCurrent", video)
        val root = FeedScreens.open<VideoDetailActivity>(intent).get().window.decorView
        FeedScreens.waitUntil("the title, a related video and a comment") {
            FeedScreens.texts(root).containsAll(listOf("码头的橘猫又来要鱼了", "灯塔下的三只猫", "这只猫好胖！"))
        }
    }

    @Test
    fun anUnknownPushedVideoLeadsToTheMainScreenWhenNothingElseIsOpen() {
        AppPrefs.markProtocolDialogShown()
        val intent = FeedScreens.route("/video_detail") { putExtra("videoId", "no-such-video") }
        // No screen is passed to route here, unlike the first test. The resolved intent's
        // component, not a started screen, is what gets checked.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
    }
}

/*
 * Robolectric tests of FeedPlayerView's failure paths against StubBackend. play() builds a bare
 * AppCompatActivity, sets a FeedPlayerView 600 px high, starts playback through
 * FeedPlayerViewController before resuming the page, and keeps the controller in host so the After
 * step can tear the page down. One test starts from a media file that does not exist yet and
 * retries; the other sends barrages the server rejects and checks both the danmaku view and the
 * server's list.
 */
package com.velberix.island

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.galbelix.player.VideoData
import com.galbelix.player.overlay.PlayerState
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.barrage.BarrageController
import com.velberix.island.playerview.barrage.BarrageInputLayout
import com.velberix.island.playerview.player.FeedPlayerView
import com.velberix.island.playerview.player.FeedPlayerViewController
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File
import java.time.Duration

/** Error paths of the player views: missing media and a barrage the server refuses. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class PlayerErrorsTest {
    @Before
    fun pointAtBackend() {
        StubBackend.pointAppAtIt()
        StubBackend.freshProcess()
    }

    /**
     * Advances the fake clock by ms and runs every main-looper task that falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Null when a test never calls play, which is why the teardown uses safe calls.
     */
    private var host: org.robolectric.android.controller.ActivityController<AppCompatActivity>? = null

    @After
    fun leaveThePage() {
        host?.pause()?.stop()?.destroy()
    }

    private fun play(data: VideoData): FeedPlayerView {
        // Created and started only; play() begins before the page resumes, as the controller
        // expects.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).create().start()
        this.host = host
        val activity = host.get()
        val view = FeedPlayerView(activity)
        // -1 is MATCH_PARENT for the width; the height is a fixed 600 px.
        activity.setContentView(view, ViewGroup.LayoutParams(-1, 600))
        FeedPlayerViewController(activity, activity.lifecycle).play(data, view)
        host.resume().visible()
        idle(100)
        return view
    }

    @Test
    fun missingMediaShowsTheErrorOverlayWhoseRetryPlaysOnceItIsThere() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "late.mp4")
        // Deleting first makes sure the first play has no file and ends on the error overlay.
        file.delete()
        val data = VideoData()
        data.videoId = "local-late"
        data.playUrl = file.toURI().toString()
        val view = play(data)
        // the error overlay offers a retry
        val retry = view.findViewById<View>(com.velberix.island.playerview.R.id.cl_replay)
        // The file exists only after the first failed play and before the retry.
        file.writeBytes(ByteArray(16))
        retry.performClick()
        idle(100)
        // the retry loads the media again and leaves it ready under the play button
        assertEquals(PlayerState.PAUSE, view.getPlayerState())
        // After the retry the replay overlay has left the view tree.
        assertEquals(null, view.findViewById<View>(com.velberix.island.playerview.R.id.cl_replay))
        view.findViewById<View>(com.galbelix.player.R.id.exo_play).performClick()
        idle(1000)
        // One second of fake clock after play must advance the position by at least 900 ms.
        assertTrue(view.getCurrentPosition() >= 900)
    }

    @Test
    fun barrageTheServerRefusesIsNotShown() {
        StubBackend.signIn("13960000003")
        // Fetches v4 from the server and maps it to player data, as the feed does.
        val video = FeedApi.getApi().getVideoDetail("v4").blockingFirst().data.video!!
        val view = play(PlayerInfoMapper.buildPlayerInfo(video))
        idle(1000)
        val barrage = view.findController(BarrageController::class.java) as BarrageController
        val results = mutableListOf<Boolean>()
        // Sends a 101-character comment and a blank one; the test expects the server to refuse
        // both.
        barrage.sendComment("x".repeat(101)) { results.add(it) }
        barrage.sendComment("   ") { results.add(it) }
        // Up to 500 rounds of a 20 ms real sleep plus a main-looper drain, about 10 s, until both
        // callbacks have run.
        for (i in 0 until 500) {
            if (results.size == 2) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(false, false), results)
        val danmaku = views(view).filterIsInstance<DanmakuView>().first()
        idle(500)
        // No refused text may be among the danmakus currently visible.
        assertTrue(danmaku.getCurrentVisibleDanmakus().getCollection().none { it.text.toString().startsWith("xxx") })
        // getBarrageList is a suspend call, so runBlocking waits for the server's barrage list.
        val list = kotlinx.coroutines.runBlocking { com.velberix.island.playerview.barrage.api.BarrageApi.getService().getBarrageList("v4").data }
        assertFalse(list, list!!.contains("xxx"))
    }
}

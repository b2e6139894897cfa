/*
 * Robolectric tests of FeedPlayerView bound to server videos: play, pause, progress and end, the
 * play button, the speed picker and barrages. playServerVideo fetches a video's detail, maps it
 * with PlayerInfoMapper, turns off repeat, starts from zero and plays it in a fresh
 * AppCompatActivity, tearing down any page it made before. host and view are lateinit and hold the
 * current page; the After step destroys host only if a test created it. The barrage tests post
 * through BarrageController or BarrageInputLayout, then read the server's list or reopen the video
 * to see the danmaku.
 */
package com.velberix.island

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.galbelix.player.overlay.PlayerState
import com.velberix.island.feed.PlayerInfoMapper
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.playerview.PlayerViewMode
import com.velberix.island.playerview.barrage.BarrageController
import com.velberix.island.playerview.barrage.BarrageInputLayout
import com.velberix.island.playerview.player.FeedPlayerView
import com.velberix.island.playerview.player.FeedPlayerViewController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import master.flame.danmaku.ui.widget.DanmakuView
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The player views: a feed player view bound to a server video, its speed picker and barrage. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class PlayerViewTest {
    /**
     * Checked with isInitialized both in the teardown and in playServerVideo, so a second call
     * first destroys the earlier page.
     */
    private lateinit var host: ActivityController<AppCompatActivity>
    private lateinit var view: FeedPlayerView

    @Before
    fun pointAtBackend() {
        StubBackend.pointAppAtIt()
        StubBackend.freshProcess()
    }

    @After
    fun leaveThePage() {
        if (::host.isInitialized) host.pause().stop().destroy()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A page holding a feed player view that plays the server's video [id], as the detail page does. */
    private fun playServerVideo(id: String): FeedPlayerView {
        // Tears down the previous page, so only one player page is alive at a time.
        if (::host.isInitialized) host.pause().stop().destroy()
        host = Robolectric.buildActivity(AppCompatActivity::class.java).create().start()
        val activity = host.get()
        view = FeedPlayerView(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(-1, 600))
        val video = FeedApi.getApi().getVideoDetail(id).blockingFirst().data.video!!
        val data = PlayerInfoMapper.buildPlayerInfo(video)
        // With repeat off the video reaches END instead of looping, and resumePosition 0 makes it
        // start from the beginning.
        data.config.isRepeat = false
        data.resumePosition = 0
        val controller = FeedPlayerViewController(activity, activity.lifecycle)
        controller.play(data, view)
        host.resume().visible()
        idle(100)
        return view
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun feedPlayerViewPlaysPausesShowsProgressAndEnds() {
        val view = playServerVideo("v1")
        // Right after the start the state may be either PLAY or RESUME.
        assertTrue(view.getPlayerState().toString(), view.getPlayerState() in setOf(PlayerState.PLAY, PlayerState.RESUME))
        idle(3000)
        // The first direct ProgressBar child of the view.
        val bar = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<ProgressBar>().first()
        // After 3 s of fake clock the bar's progress must fall within 150..300.
        assertTrue("progress " + bar.progress, bar.progress in 150..300)
        view.findViewById<View>(com.galbelix.player.R.id.exo_pause).performClick()
        idle(100)
        assertEquals(PlayerState.PAUSE, view.getPlayerState())
        val paused = view.getCurrentPosition()
        idle(2000)
        // While paused, 2 s of clock must not move the position.
        assertEquals(paused, view.getCurrentPosition())
        view.findViewById<View>(com.galbelix.player.R.id.exo_play).performClick()
        // Thirteen more seconds of play must carry v1 to END.
        idle(13000)
        assertEquals(PlayerState.END, view.getPlayerState())
    }

    @Test
    fun thePlayButtonPausesAndASecondTapResumes() {
        val view = playServerVideo("v4")
        view.getRealPlayerView().showController()
        // The first direct AppCompatImageView child acts as the play and pause button once the
        // controller shows.
        val button = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<androidx.appcompat.widget.AppCompatImageView>().first()
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idle(100)
        assertEquals(PlayerState.PAUSE, view.getPlayerState())
        button.performClick()
        idle(100)
        assertTrue(view.getPlayerState().toString(), view.getPlayerState() in setOf(PlayerState.PLAY, PlayerState.RESUME))
    }

    @Test
    fun speedPickerChangesThePlayerSpeed() {
        val view = playServerVideo("v2")
        // Opens the speed dialog by tapping the label that reads "1.0x".
        views(view).first { it is android.widget.TextView && it.text == "1.0x" }.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val group = dialog.findViewById<RadioGroup>(com.velberix.island.playerview.R.id.radio_group)
        // Picks the radio child whose tag is the Float 2.0f.
        val fast = (0 until group.childCount).map { group.getChildAt(it) }.first { it.tag == 2.0f }
        fast.performClick()
        idle(100)
        assertEquals(2.0f, view.getRealPlayerView().player!!.playbackParameters.speed)
        val before = view.getCurrentPosition()
        idle(1000)
        // At double speed, 1000 ms of clock must move the position by 2000 ms, plus or minus 100.
        assertEquals(2000.0, (view.getCurrentPosition() - before).toDouble(), 100.0)
    }

    @Test
    fun barragePostedThroughTheInputReachesTheServerAndShowsWhenLoadedBack() {
        StubBackend.signIn("13960000001")
        val first = playServerVideo("v3")
        idle(1500)
        val cover = androidx.constraintlayout.widget.ConstraintLayout(first.context)
        // Inflates the feed cover into a fresh ConstraintLayout, so the barrage input can be used
        // without a feed page.
        android.view.LayoutInflater.from(first.context).inflate(com.velberix.island.feed.R.layout.layout_video_feed_cover, cover, true)
        val input = cover.findViewById<BarrageInputLayout>(com.velberix.island.feed.R.id.barrage_input_layout)
        input.bindPlayer(first.findController(BarrageController::class.java) as BarrageController, PlayerViewMode.NORMAL)
        // The precondition runs the send action at once, with no extra checks.
        input.setSendPrecondition { it.run() }
        var sent: Boolean? = null
        input.setBarrageSendFinishCallback { sent = it }
        input.findViewById<View>(com.velberix.island.playerview.R.id.barrage_input_container).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(com.velberix.island.playerview.R.id.et_input).setText("hello barrage")
        // Recorded just before the send, so the reopened video can be played up to this point.
        val postedAt = first.getCurrentPosition()
        dialog.findViewById<View>(com.velberix.island.playerview.R.id.iv_post).performClick()
        // Up to 500 rounds of a 20 ms sleep plus a looper drain, about 10 s, until the send
        // callback reports.
        for (i in 0 until 500) {
            if (sent != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(true, sent)

        // Reopens v3 in a new page, so the danmaku comes from the server's list rather than from
        // the earlier page.
        val again = playServerVideo("v3")
        val danmaku = views(again).filterIsInstance<DanmakuView>().first()
        for (i in 0 until 500) {
            if (danmaku.isPrepared()) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Plays until 500 ms past the posting position, and at least 100 ms. For example, postedAt
        // 1600 and current 200 give 1900 ms.
        idle((postedAt + 500 - again.getCurrentPosition()).coerceAtLeast(100))
        val shown = danmaku.getCurrentVisibleDanmakus().getCollection().map { it.text.toString() }
        assertTrue(shown.toString(), "hello barrage" in shown)
    }

    @Test
    fun barrageSentAfterTheViewLetItsPlayerGoIsStoredAtTheLastPosition() {
        StubBackend.signIn("13960000002")
        val view = playServerVideo("v8")
        idle(2000)
        // The position the barrage is expected to be stored at.
        val last = view.getCurrentPosition()
        // As the page does when the video ends or the pager moves on: the view lets its player go.
        view.resume()
        var sent: Boolean? = null
        (view.findController(BarrageController::class.java) as BarrageController).sendComment("after the end") { sent = it }
        // Drives the main looper until the send callback has reported; idleUntil returns false if
        // it never does.
        assertTrue(SetPubScreens.idleUntil { sent != null })
        assertEquals(true, sent)
        val list = kotlinx.coroutines.runBlocking { com.velberix.island.playerview.barrage.api.BarrageApi.getService().getBarrageList("v8").data }!!
        // Takes the first comma-separated field of the p attribute on the <d> element whose text
        // is the sent comment.
        val time = Regex("<d p=\"([^,]*),[^>]*>after the end<").find(list)!!.groupValues[1]
        // The stored time is the last position in seconds with three decimals in US locale; for
        // example, 2000 ms gives "2.000".
        assertEquals(String.format(java.util.Locale.US, "%.3f", last / 1000f), time)
    }
}

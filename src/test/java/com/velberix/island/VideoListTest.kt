/*
 * Robolectric test of routing to /video_list as a push. It first routes v2 from the main screen
 * with ref "push" and single_video "true", opens VideoListActivity and waits until a player in
 * PLAY state holds v2. It then starts a DefaultUriRequest for an unknown id and records how the
 * route completes: 200 on success or the given result code on error. The test waits for that value
 * to change from 0 and expects the error code 400.
 */
package com.velberix.island

import com.galbelix.player.overlay.PlayerState
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.sankuai.waimai.router.core.OnCompleteListener
import com.sankuai.waimai.router.core.UriRequest
import com.velberix.island.feed.activity.VideoListActivity
import com.velberix.island.playerview.player.FeedPlayerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The video list screen (/video_list) as a push opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class VideoListTest {

    @Before
    fun setUp() {
        StubBackend.pointAppAtIt()
    }

    @Test
    fun pushedVideoIsFetchedAndPlaysAndAnUnknownOneFailsTheRoute() {
        val main = FeedScreens.mainScreen()
        val intent = FeedScreens.route("/video_list", main) {
            putExtra("ref", "push")
            putExtra("videoId", "v2")
            // single_video is passed as the string "true", not as a boolean extra.
            putExtra("single_video", "true")
        }
        val activity = FeedScreens.open<VideoListActivity>(intent).get()
        FeedScreens.waitUntil("v2 playing") {
            // Only PLAY is accepted here. A RESUME state does not satisfy this wait.
            FeedScreens.find<FeedPlayerView>(activity.window.decorView) { it.mState == PlayerState.PLAY }?.mVideoData?.videoId == "v2"
        }

        // 0 means the route has not completed yet. onSuccess stores 200, so a success can be told
        // apart from the expected 400.
        var code = 0
        DefaultUriRequest(main, "/video_list")
            .putExtra("ref", "push")
            .putExtra("videoId", "no-such-video")
            .onComplete(object : OnCompleteListener {
                override fun onSuccess(request: UriRequest) {
                    code = 200
                }

                override fun onError(request: UriRequest, resultCode: Int) {
                    code = resultCode
                }
            }).start()
        FeedScreens.waitUntil("the route's end") { code != 0 }
        // the main screen is still there, so the route ends with its error code
        assertEquals(400, code)
    }
}

/*
 * Tests check the stub server through the app's own API clients and network layer. Before each
 * test the app is pointed at the server and its cookies are cleared; tests that need a session
 * first sign in by phone code. Each write (follow, comment, like) is then checked against a later
 * read, and bad input must come back with a non-200 status. The tracker test instead watches the
 * server's request log, since the event goes out in the background.
 */
package com.velberix.island

import com.galbelix.account.api.AccountApi
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.net.NetCookieManager
import com.galbelix.commonbase.statistics.o2o.O2oTracker
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.comment.CommentApi
import com.velberix.island.stubserver.StubServer
import com.velberix.island.user.net_service.UserFeedService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The backend stand-in through the app's own Retrofit interfaces and network layer: what is sent
 * changes what is read back, and a bad request takes the app's error path (a non-200 status).
 */
@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {
    private lateinit var server: StubServer

    @Before
    fun pointAtBackend() {
        server = StubBackend.pointAppAtIt()
        // Clearing cookies keeps one test's session from leaking into the next; each test signs in
        // with a different phone number.
        NetCookieManager.getInstance().clearCookies()
    }

    /** Signs in by phone code as the app does; the session is the cookie the app keeps. */
    private fun signIn(phone: String): String {
        val api = AccountApi.create()
        assertEquals(200, api.requestPhoneLoginCode(phone).blockingFirst().status)
        // The code is read from what the server recorded for this phone, so requestPhoneLoginCode
        // must run first.
        val login = api.getLoginInfoByPhone(server.lastSmsCode(phone), "phonenumber", phone).blockingFirst()
        assertEquals(200, login.status)
        NetCookieManager.getInstance().setCookies(mapOf("business_token" to login.data.business_token))
        return login.data.userId
    }

    @Test
    fun phoneCodeSignInAndItsErrors() {
        val api = AccountApi.create()
        api.requestPhoneLoginCode("13900000009").blockingFirst()
        // A guessed code must be refused even though a real code was just requested for this
        // number.
        val wrong = api.getLoginInfoByPhone("000000", "phonenumber", "13900000009").blockingFirst()
        assertNotEquals(200, wrong.status)
        // "12" is not a full phone number, so even the code request fails.
        assertNotEquals(200, api.requestPhoneLoginCode("12").blockingFirst().status)
        val me = signIn("13900000009")
        assertEquals(me, UserFeedService.getService().getUserInfo(me).blockingFirst().data.userId)
        assertEquals(200, api.logout().blockingFirst().status)
    }

    @Test
    fun followShowsInDetailAndFollowList() {
        val me = signIn("13900000008")
        val users = UserFeedService.getService()
        assertFalse(users.getUserInfo("10002").blockingFirst().data.followedBy)
        assertEquals(200, users.follow("10002").blockingFirst().status)
        assertTrue(users.getUserInfo("10002").blockingFirst().data.followedBy)
        // The list is read for the signed-in user, so the follow made in this session must appear
        // in it.
        val follows = users.getFollowList(me, "", 10).blockingFirst().data
        assertTrue(follows.toString(), follows.userList.any { it.userId == "10002" })
        assertNotEquals(200, users.follow("no-such-user").blockingFirst().status)
    }

    @Test
    fun postedCommentShowsInTheList() {
        signIn("13900000007")
        val comments = CommentApi.getService()
        val posted = comments.postComment("v1", "", "hello from the test").blockingFirst()
        assertEquals(200, posted.status)
        val list = comments.getCommentList("v1", "", "", "", "").blockingFirst().data
        assertTrue(list.commentList.any { it.text == "hello from the test" })
        // Empty comment text is refused with a non-200 status.
        assertNotEquals(200, comments.postComment("v1", "", "").blockingFirst().status)
    }

    @Test
    fun likeChangesTheCount() {
        signIn("13900000006")
        val feed = FeedApi.getApi()
        val before = feed.getVideoDetail("v2").blockingFirst().data.video!!.supportCount
        feed.favoriteVideo("v2", "10002", true).blockingFirst()
        // One like adds exactly one; for example, a count of 5 before must read 6 after.
        assertEquals(before + 1, feed.getVideoDetail("v2").blockingFirst().data.video!!.supportCount)
    }

    @Test
    fun trackedEventReachesTheTrackerWithTheAppsParameters() {
        AppPrefs.markProtocolDialogShown() // the device and app set is sent only after the agreement
        O2oTracker.trackEvent("设置", "点击", "退出登录", null)
        // The lambda re-reads the log on each call and needs a tracker request carrying both the
        // event label and the app's version parameter.
        val sent = { server.logs().any { it.startsWith("/tracker") && "退出登录" in it && "cv=1.0.90" in it } }
        // Waits up to 100 times 50 ms, about five seconds, and stops sleeping once the request
        // appears.
        repeat(100) { if (!sent()) Thread.sleep(50) }
        assertTrue(server.logs().toString(), sent())
    }
}

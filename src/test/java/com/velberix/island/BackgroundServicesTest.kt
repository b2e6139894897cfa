/*
 * Checks background jobs of the app under Robolectric against the StubBackend server. The jobs
 * covered are play positions saved to the Room database and synced, the global config reaching its
 * listener, web allow lists, reply notices and view counting, HTTP DNS answers, and the upload of
 * a crash left by an earlier run. Each test drives the app's own services and waits with idleUntil
 * for results that land on other threads. Server-side effects are read back either through the
 * app's APIs or from the server's request log. Several tests switch accounts with
 * StubBackend.signIn, so the order of sign-ins decides which user each call acts as.
 */
package com.velberix.island

import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.account.WebWhiteListManager
import com.galbelix.commonbase.activity.ConfigManager
import com.galbelix.commonbase.core.XCrashHelper
import com.galbelix.database.AppDatabase
import com.galbelix.commonbase.dns.DnsResolver
import com.galbelix.commonbase.dns.cache.DnsCache
import com.galbelix.commonbase.dns.model.DomainModel
import com.galbelix.commonbase.dns.model.IpModel
import com.galbelix.commonbase.router.ApplicationInitListener
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.sankuai.waimai.router.Router
import com.velberix.island.SetPubScreens.idleUntil
import org.robolectric.RuntimeEnvironment
import com.velberix.island.feed.api.FeedApi
import com.velberix.island.feed.comment.CommentApi
import com.velberix.island.user.net_service.UserFeedService
import org.junit.Assert.assertNotEquals
import com.velberix.island.feed.database.VideoItemCache
import com.velberix.island.feed.export.FeedServiceHolder
import com.velberix.island.home.HomePrefs
import com.velberix.island.stubserver.StubServer
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xcrash.XCrash
import java.io.File

/** The play-position database and its sync, the config fetch and the allow lists the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class BackgroundServicesTest {
    /**
     * The server started for each test; the allow-list test reads its base URL and the crash test
     * reads its request log.
     */
    private lateinit var server: StubServer

    /**
     * Runs before every test: the app is pointed at the server, and the protocol dialog is marked
     * as shown, so each test starts as a user who has already seen it.
     */
    @Before
    fun pointAtBackend() {
        server = StubBackend.pointAppAtIt()
        AppPrefs.markProtocolDialogShown()
    }

    /** Room refuses the main thread: database reads go on the io scheduler, as the app's do. */
    private fun <T> onIo(read: () -> T): T = Single.fromCallable(read).subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun playPositionIsKeptInTheDatabaseAndSynced() {
        val feed = FeedServiceHolder.getFeedService()
        // The position is saved before any sign-in, so the later sync has to send a value that was
        // stored while signed out.
        feed.saveVideoPlayStatus("v3", 4200L)
        assertTrue(idleUntil { onIo { VideoItemCache.getEndpointById("v3") } == 4200L })
        // the generated Room code reads and writes the entity's table at the declared version
        onIo {
            val db = AppDatabase.database.openHelper.readableDatabase
            // Any version other than 5 fails here, so a schema change needs this expectation
            // changed with it.
            assertEquals(5, db.version)
            db.query("SELECT endpoint FROM videos WHERE videoId = ?", arrayOf("v3")).use {
                assertTrue(it.moveToFirst())
                assertEquals(4200L, it.getLong(0))
            }
        }

        StubBackend.signIn("13970300021")
        // Sync runs asynchronously; the poll below reads the signed-in user's history from the
        // server until v3 appears.
        feed.syncVideoPlayStatus()
        assertTrue(idleUntil {
            FeedApi.getApi().getVideoHistory("").blockingFirst().data.videoList.any { it.videoId == "v3" }
        })
    }

    @Test
    fun configValueServedByTheServerReachesItsListener() {
        // The fetch is asynchronous; the day value is polled, and the minute value is then checked
        // once, because both come from the same config.
        ConfigManager.fetchConfig()
        // HomeConfigUpdater (config name "") gets the whole android_global config
        assertTrue(idleUntil { HomePrefs.getStoreScoreIntervalDay() == 7 })
        assertEquals(15, HomePrefs.getStoreScoreIntervalMinute())
    }

    @Test
    fun webAllowListsFromTheServerMatchHostsAndTheirSubdomainsOnly() {
        WebWhiteListManager.fetchWhiteList()
        // Waiting on the jump list also waits for the fetch to finish, so the later checks read
        // the lists without polling; a path under the server's own base URL counts as allowed.
        assertTrue(idleUntil { WebWhiteListManager.isJumpUrlAllowed(server.baseUrl() + "/x") })
        assertTrue(WebWhiteListManager.isJsUrlAllowed("https://m.localhost/page"))
        // notlocalhost ends with the same letters as an allowed host but is not a subdomain of it,
        // so matching must go by whole host labels and not by string suffix.
        assertFalse(WebWhiteListManager.isJumpUrlAllowed("https://notlocalhost/page"))
        // An allowed address that appears only in the query string does not make the URL allowed;
        // only the host is matched.
        assertFalse(WebWhiteListManager.isJumpUrlAllowed("https://evil.example/?u=127.0.0.1"))
        // A local file URL and a null URL are both refused, and neither throws.
        assertFalse(WebWhiteListManager.isJsUrlAllowed("file:///android_asset/web/privacy.html"))
        assertFalse(WebWhiteListManager.isJsUrlAllowed(null))
    }

    @Test
    fun aReplyReachesTheNoticesAndAViewIsTracked() {
        StubBackend.signIn("13970300031")
        // The first account's comment id becomes the parent of the reply that the second account
        // posts next.
        val mine = CommentApi.getService().postComment("v2", "", "notice me").blockingFirst().data.commentId!!
        StubBackend.signIn("13970300032")
        CommentApi.getService().postComment("v2", mine, "a reply to you").blockingFirst()
        StubBackend.signIn("13970300031")
        val users = UserFeedService.getService()
        // Back as the first account, exactly one unread reply is expected, so the accounts used
        // here must have no earlier replies.
        assertEquals(1, users.unReadMessage().blockingFirst().data.replyCount)
        assertTrue(users.getReply("").blockingFirst().data.records.any { it.video?.videoId == "v2" })
        // An unknown message type must not be answered with status 200.
        assertNotEquals(200, users.resetFollowMessage("no-such-type").blockingFirst().status)

        // the app's page-view tracking counts a view of the video
        val before = FeedApi.getApi().getVideoDetail("v5").blockingFirst().data.video!!.viewCount
        AppStatsTracker.trackView("v5")
        // The count is read before tracking and polled after it, so only the difference of one
        // matters, whatever views the video already had.
        assertTrue(idleUntil { FeedApi.getApi().getVideoDetail("v5").blockingFirst().data.video!!.viewCount == before + 1 })
    }

    @Test
    fun httpDnsAnswerFromTheServerResolvesTheFeedDomainLessUnreachableAddresses() {
        // the feed's work after the agreement registers its domain and asks the server's HTTP DNS
        Router.getService(ApplicationInitListener::class.java, "com.velberix.island.feed.service.FeedInitService")
                .onApplicationInitAfterPrivacyAgree(RuntimeEnvironment.getApplication())
        // Waits until the init job's HTTP DNS answer is in the cache before resolving.
        assertTrue(idleUntil { DnsCache.get("api.feed.example") != null })
        assertEquals(listOf("127.0.0.1"), DnsResolver().lookup("api.feed.example").map { it.hostAddress })
        // an address the latency probe marked unreachable (rtt 9999) is not handed out
        DnsCache.put(DomainModel("api.feed.example", arrayListOf(IpModel("192.0.2.1").apply { rtt = 9999 }, IpModel("127.0.0.1"))))
        assertEquals(listOf("127.0.0.1"), DnsResolver().lookup("api.feed.example").map { it.hostAddress })
    }

    @Test
    fun aCrashLeftByTheLastRunIsReportedAndUploadedToTheLogServerOnce() {
        // a Java crash of the last run, as xCrash left it in its tombstone folder
        val crash = "java stacktrace:\njava.lang.IllegalStateException: crashed in the last run\n\n"
        // mkdirs makes the log folder if it is absent, since writeText does not create parent
        // folders; the fixed file name means the File from the first call also names the second
        // tombstone.
        fun leaveTombstone() = File(File(XCrash.getLogDir()).apply { mkdirs() },
                "tombstone_00001765872000000000_1.0.90__com.velberix.island.java.xcrash")
                .apply { writeText("Tombstone maker: 'xCrash 3.0.0'\nCrash type: 'java'\n\n$crash") }
        // Counts only the exception-upload requests in the server log that carry this crash's
        // message, so other uploads do not change the count.
        fun reports() = server.logs().count { it.startsWith("/log/uploadmobilexception") && "crashed in the last run" in it }
        val tombstone = leaveTombstone()
        XCrashHelper.init(RuntimeEnvironment.getApplication()) // as every start does
        // The dump itself goes to a separate upload path, tagged with the xCrash module and the
        // java crash type.
        assertTrue(idleUntil { server.logs().any { it.startsWith("/log/uploadAppDump") && it.endsWith("module=xCrash_island/javaCrash") } })
        // One report together with a deleted tombstone shows the crash was handled once and not
        // left for the next start.
        assertTrue(idleUntil { reports() == 1 && !tombstone.exists() })

        // the same crash again within five minutes is dropped, not reported twice
        leaveTombstone()
        XCrashHelper.init(RuntimeEnvironment.getApplication())
        // Waiting for the second tombstone to be deleted ensures init has processed it before the
        // count is checked.
        assertTrue(idleUntil { !tombstone.exists() })
        // The count stays at one, so the repeat was consumed without a second exception report.
        assertEquals(1, reports())
    }
}

/*
 * Robolectric tests for the user profile run against the stub backend: unfollowing from a profile,
 * deleting an own work, collecting, hiding and uncollecting videos, and the favorite group's
 * collect label. Before each test, StubBackend resets shared state, the current user is cleared,
 * and the test waits for the config fetch to lower the user-name length limit. Users are switched
 * by signing in again with other phone numbers. Each step is checked both on screen and on the
 * server, through the same services the app uses. Waiting, opening screens and tapping by text
 * come from the AccountTest and FeedScreens helpers.
 */
package com.velberix.island

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galbelix.account.AccountManager
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.activity.ConfigManager
import com.galbelix.commonres.widget.FocusView
import com.galbelix.commonres.widget.tab.SlidingTabLayout
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.velberix.island.AccountTest.account
import com.velberix.island.AccountTest.idle
import com.velberix.island.AccountTest.opened
import com.velberix.island.AccountTest.waitFor
import com.velberix.island.feed.export.model.Video
import com.velberix.island.home.view.TabContentLayout
import com.velberix.island.publish.service.PublishApi
import com.velberix.island.user.R
import com.velberix.island.user.activity.UserActivity
import com.velberix.island.user.activity.UserFollowListActivity
import com.velberix.island.user.fragment.MineFragment
import com.velberix.island.user.fragment.UserCollectionListFragment
import com.velberix.island.user.fragment.UserFragment
import com.velberix.island.user.net_service.UserFeedService
import com.velberix.island.user.view.FavoriteGroup
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The profile's unfollow, the own works tab's delete and the collection tab (collect, uncollect, hide). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class UserProfileTabsTest {

    @Before
    fun freshApp() {
        StubBackend.pointAppAtIt()
        AppPrefs.markProtocolDialogShown()
        // Clearing the user drops anyone an earlier test left signed in, so each test starts
        // signed out.
        AccountManager.getInstance().setUser(null)
        ConfigManager.fetchConfig()
        // fetchConfig answers asynchronously. The wait ends once the name length limit reads below
        // Int.MAX_VALUE.
        waitFor("the config") { AppPrefs.getUserNameLenLimit() < Int.MAX_VALUE }
    }

    private fun profileOf(userId: String): UserFragment {
        // This opens the profile through the router's /user path with a userId extra, then takes
        // the UserFragment held in fl_container of the UserActivity that opened.
        DefaultUriRequest(RuntimeEnvironment.getApplication(), "/user").putExtra("userId", userId).start()
        return opened(UserActivity::class.java).supportFragmentManager.findFragmentById(R.id.fl_container) as UserFragment
    }

    /** The list row under root showing this text. */
    private fun rowOf(root: View, text: String): View? {
        val list = FeedScreens.find<RecyclerView>(root) ?: return null
        // Only laid-out children are searched, so a row scrolled off screen gives null just like a
        // missing one.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { FeedScreens.texts(it).contains(text) }
    }

    private fun tap(root: View, text: String) = FeedScreens.tapText(root, text)

    @Test
    fun unfollowFromAProfileLowersTheFansShownAndDropsThemFromTheFollowList() {
        // The first user signs in only to yield an id and nickname. The second sign-in makes the
        // follower the current user.
        val star = StubBackend.signIn("13978810001")
        val starName = account().getUser()!!.nickname
        StubBackend.signIn("13978810002")
        UserFeedService.getService().follow(star).blockingFirst()
        // A second follow keeps the follow list from being empty after the unfollow, so waiting
        // for a row there shows the list has loaded.
        UserFeedService.getService().follow("10003").blockingFirst()
        val view = profileOf(star).requireView()
        val fans = view.findViewById<TextView>(R.id.tv_fans)
        // The fans text begins with the count and a space. Matching "1 " rather than "1" keeps a
        // count such as 10 from passing.
        waitFor("the fans count") { fans.text.startsWith("1 ") }

        FeedScreens.find<FocusView>(view)!!.performClick()
        waitFor("the fans count after the unfollow") { fans.text.startsWith("0 ") }
        // The server's fansCnt is a Long, so the expected value is 0L.
        assertEquals(0L, UserFeedService.getService().getUserInfo(star).blockingFirst().data.fansCnt)

        val main = AccountTest.tapMineTab()
        val mine = (main.findViewById<TabContentLayout>(com.velberix.island.home.R.id.fl_container)).currentFragment as MineFragment
        mine.requireView().findViewById<View>(R.id.tv_follow).performClick()
        val follows = opened(UserFollowListActivity::class.java).window.decorView
        waitFor("the follow list") { rowOf(follows, "山海") != null }
        assertNull(rowOf(follows, starName!!))
    }

    /** Publishes a video for the signed-in user through the app's publish API, as VideoPublisher does. */
    private fun publish(title: String): String {
        val api = PublishApi.getService()
        val address = api.requestUploadVideoAddress().blockingFirst().data
        // The upload body is 64 zero bytes under the form field named file.
        val file = MultipartBody.Part.createFormData("file", "work.mp4", RequestBody.create(MediaType.parse("application/octet-stream"), ByteArray(64)))
        api.uploadVideo(address.postUrl!!, address.token!!, file).blockingFirst()
        // The title goes into the JSON as is, so a title used here must contain no quote or
        // backslash. The same upload videoId serves as requestId and as the video entry.
        api.publish("{\"requestId\":\"${address.videoId}\",\"title\":\"$title\",\"videoInfo\":[{\"videoId\":\"${address.videoId}\"}]}").blockingFirst()
        return address.videoId!!
    }

    /**
     * These are the ids from the server's pub-list for this user, fetched in one blocking call.
     */
    private fun myWorks(me: String) = UserFeedService.getService().getVideo("pub-list", me, "").blockingFirst().data.videos.map { it.videoId }

    private fun collectionOf(userId: String) = UserFeedService.getService().getCollectionList(userId, "").blockingFirst()

    @Test
    fun ownWorksDeleteAVideoAndTheCollectionTabCollectsUncollectsAndHides() {
        val me = StubBackend.signIn("13978810011")
        val work = publish("要删掉的作品")
        // v7 collected with the collect button of the video detail page
        val detail = FeedScreens.open<android.app.Activity>(FeedScreens.route("/video_detail") { putExtra("videoId", "v7") }).get()
        // The collect control is found by id among the TextViews under the detail page's window.
        FeedScreens.find<TextView>(detail.window.decorView) { it.id == com.velberix.island.feed.R.id.favorite_group_collect }!!.performClick()
        waitFor("the collect") { collectionOf(me).data.videos.any { it.videoId == "v7" } }

        // the own works tab: more, delete
        val page = profileOf(me)
        val view = page.requireView()
        waitFor("my work") { rowOf(view, "要删掉的作品") != null }
        rowOf(view, "要删掉的作品")!!.findViewById<View>(R.id.iv_more).performClick()
        idle()
        // The delete option is found by its visible text in the latest dialog, so this depends on
        // the delete string resource.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, view.context.getString(R.string.delete))
        // Both the list and the server are checked, since the row can leave the list before the
        // server's delete is visible.
        waitFor("the work gone from the list and the server") { rowOf(view, "要删掉的作品") == null && work !in myWorks(me) }

        // the collection tab lists v7; tapping the tab again offers to hide it
        val tabs = view.findViewById<SlidingTabLayout>(R.id.slt_user_tab).tabsContainer
        // Index 1 of the sliding tabs is the collection tab. The first tap selects it, and the
        // second tap below, on the tab already selected, brings up the hide dialog.
        tabs.getChildAt(1).performClick()
        // This is a lambda, so each call looks up the collection fragment's current view.
        val collection = { page.childFragmentManager.fragments.first { it is UserCollectionListFragment }.requireView() }
        waitFor("the collection") { rowOf(collection(), "灯塔下的三只猫") != null }
        tabs.getChildAt(1).performClick()
        idle()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, view.context.getString(R.string.confirm))
        // Hiding is confirmed through the server's user info rather than the screen.
        waitFor("the collection hidden") { UserFeedService.getService().getUserInfo(me).blockingFirst().data.isCollectHide }

        // another user sees no collection tab, and the server keeps it from them
        StubBackend.signIn("13978810012")
        val theirs = profileOf(me).requireView()
        // Waiting for the fans text shows the profile has loaded before the page count is read.
        waitFor("my profile") { FeedScreens.texts(theirs).contains("0 " + view.context.getString(R.string.fans_count)) }
        // A single page means another user sees only the works tab of this profile.
        assertEquals(1, theirs.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        // The collection request is made as the other user, so a non-200 status shows the server
        // withholds it.
        assertNotEquals(200, collectionOf(me).status)

        // back as myself: a long press on v7 uncollects it, and it leaves the tab and the server
        StubBackend.signIn("13978810011")
        // Signing in again with the first phone restores the same user, and the open collection
        // view shows v7 again.
        waitFor("my collection again") { rowOf(collection(), "灯塔下的三只猫") != null }
        rowOf(collection(), "灯塔下的三只猫")!!.performLongClick()
        idle()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, view.context.getString(R.string.collect_delete))
        waitFor("v7 gone from the tab and the server") {
            rowOf(collection(), "灯塔下的三只猫") == null && collectionOf(me).data.videos.none { it.videoId == "v7" }
        }
    }

    @Test
    fun feedCardFavoriteGroupShowsTheCollectStateOfItsVideo() {
        val context = RuntimeEnvironment.getApplication()
        val group = FavoriteGroup(context)
        val collect = TextView(context).apply { id = R.id.favorite_group_collect }
        group.addView(collect)
        // what the layout inflater calls once the children are in
        FavoriteGroup::class.java.getDeclaredMethod("onFinishInflate").apply { isAccessible = true }.invoke(group)
        group.setVideo(Video().apply { isCollect = true })
        // A video marked collected sets the collect view's text to the collected string.
        assertEquals(context.getString(R.string.collected), collect.text.toString())
    }
}

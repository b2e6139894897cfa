/*
 * Drives the comment sheet of the video detail screen through its views, and checks two comment
 * widgets on their own. The main test opens the detail screen through the router with the comment
 * sheet requested. It then posts, likes, replies to and deletes one comment, finding the comment's
 * row again by its text before each step. The helpers typeAndSend and row rely on FeedScreens for
 * waiting and view search. The other two tests build a loading view from an attribute set and
 * check how a comment's text is coloured.
 */
package com.velberix.island

import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galbelix.commonbase.util.TimeFormatter
import com.galbelix.commonres.view.CustomLoadingView
import com.galbelix.feedlist.common_recycler_layout.factory.ViewObjectFactory
import com.galbelix.feedlist.common_recycler_layout.router.ActionResolver
import com.velberix.island.feed.R
import com.velberix.island.feed.comment.model.Comment
import com.velberix.island.feed.comment.vo.CommentWithMultipleReplyViewObject
import com.velberix.island.feed.detail.VideoFeedDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Comments in the detail pager's comment sheet: post, like, reply, delete. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class CommentTest {

    /**
     * Every test points the app at the StubBackend server first.
     */
    @Before
    fun setUp() {
        StubBackend.pointAppAtIt()
    }

    /** Types into the comment input dialog on screen and sends it. */
    private fun typeAndSend(text: String) {
        // The input dialog opens asynchronously after the tap, so the latest dialog is polled
        // until it shows.
        FeedScreens.waitUntil("the input dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_input).setText(text)
        // Only sends; the caller waits for the result on screen.
        dialog.findViewById<View>(R.id.iv_post).performClick()
    }

    /** The comment row whose text is [text]. */
    private fun row(root: View, text: String): View? =
        FeedScreens.find<TextView>(root) { it.id == R.id.item_comment_text && it.text.toString() == text }?.let {
            // Climbs from the matching text through its parents until one holds a like button, and
            // takes that ancestor as the row; the result is null when no visible text matches.
            var v: View = it
            while (v.findViewById<View>(R.id.iv_comment_like) == null) v = v.parent as View
            v
        }

    @Test
    fun commentIsPostedShownLikedRepliedToAndDeleted() {
        StubBackend.signIn("13970700001")
        val main = FeedScreens.mainScreen()
        // Starts the route from the main screen with the video id and a flag asking for the
        // comment sheet; route returns the intent it started, and open turns that intent into the
        // activity.
        val intent = FeedScreens.route("/video_detail", main) {
            putExtra("videoId", "v2")
            putExtra("open_comment", true)
        }
        val root = FeedScreens.open<VideoFeedDetailActivity>(intent).get().window.decorView
        // The comment bar is waited for before it is tapped.
        FeedScreens.waitUntil("the comment bar") { root.findViewById<View>(R.id.tv_comment)?.isShown == true }
        root.findViewById<View>(R.id.tv_comment).performClick()
        typeAndSend("a comment from the test")
        FeedScreens.waitUntil("the comment in the list") { row(root, "a comment from the test") != null }

        // The row is looked up again by its text before each step instead of being reused.
        row(root, "a comment from the test")!!.findViewById<View>(R.id.iv_comment_like).performClick()
        // A newly posted comment has no likes, so one tap must show a count of exactly "1".
        FeedScreens.waitUntil("the like counted") {
            row(root, "a comment from the test")!!.findViewById<TextView>(R.id.item_comment_like_count).text.toString() == "1"
        }

        // A plain tap on the comment text opens the input dialog again, this time for a reply.
        FeedScreens.find<TextView>(root) { it.text.toString() == "a comment from the test" }!!.performClick()
        typeAndSend("a reply from the test")
        // The reply is searched only among the texts inside this comment's row, so it must be
        // shown under that comment.
        FeedScreens.waitUntil("the reply under the comment") {
            FeedScreens.texts(row(root, "a comment from the test")!!).any { it.contains("a reply from the test") }
        }

        // A long press opens the comment's popup menu.
        FeedScreens.find<TextView>(root) { it.text.toString() == "a comment from the test" }!!.performLongClick()
        FeedScreens.waitUntil("the comment menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        // Taps the menu entry with this label; the comment's row must then disappear from the
        // list.
        FeedScreens.tapText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "删除")
        FeedScreens.waitUntil("the comment gone") { row(root, "a comment from the test") == null }
    }

    @Test
    fun commentListLoadingViewShowsItsText() {
        // The loading text is given only through the attribute set, so this checks that the view
        // reads its loading_text attribute.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.loading_text, "评论加载中").build()
        val loading = CustomLoadingView(RuntimeEnvironment.getApplication(), attrs)
        assertEquals("评论加载中", FeedScreens.find<TextView>(loading)!!.text.toString())
    }

    @Test
    fun commentStartingWithItsTimeTextColoursOnlyTheTimeAtTheEnd() {
        // The row is built with an empty comment and with a resolver and factory that return null,
        // since only getFriendlyContent is called.
        val row = CommentWithMultipleReplyViewObject(RuntimeEnvironment.getApplication(), Comment(), ActionResolver { null }, ViewObjectFactory { _, _, _ -> null })
        val now = System.currentTimeMillis()
        // With both times equal, this is the relative time text for something just posted, and the
        // content below starts with that same text.
        val time = TimeFormatter.formatRelativeTime(now, now)
        val text = row.getFriendlyContent("$time 到岛上了", now)
        // single fails on zero spans or on more than one, so the leading time text must stay
        // uncoloured.
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        // The one span covers the separator dot plus the time, which can only be the part appended
        // at the end.
        assertEquals("·$time", text.substring(text.getSpanStart(span), text.getSpanEnd(span)))
    }
}

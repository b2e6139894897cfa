package com.velberix.island

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sankuai.waimai.router.common.DefaultUriRequest
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Test steps for the feed screens: start a route as the app does and open the screen it starts,
 * run the main looper while the app's background requests to the stand-in finish, read and tap
 * what a screen shows.
 */
object FeedScreens {

    /** Runs the main looper until the condition holds (background work lands on it); fails after 10 s. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A person's pause between taps: the main looper's clock moves on (taps in quick succession are ignored by the app). */
    fun pause(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Starts the path through the router from the context (the application by default); returns the intent it starts. */
    fun route(path: String, from: android.content.Context = RuntimeEnvironment.getApplication(), extras: DefaultUriRequest.() -> Unit = {}): Intent {
        val app = RuntimeEnvironment.getApplication()
        DefaultUriRequest(from, path).apply(extras).start()
        var started: Intent? = null
        waitUntil("a screen from $path") {
            started = shadowOf(app).nextStartedActivity
            started != null
        }
        return started!!
    }

    /** Opens the activity an intent names, as the system would, and shows it. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> open(intent: Intent): ActivityController<A> {
        val cls = Class.forName(intent.component!!.className) as Class<A>
        val controller = Robolectric.buildActivity(cls, intent).setup().visible()
        controller.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** The main screen, as the launcher opens it once the agreement is accepted. */
    fun mainScreen(): com.velberix.island.home.activity.MainActivity = mainScreenController().get()

    /** The main screen's controller, for the steps Android takes when other screens cover it. */
    fun mainScreenController(): ActivityController<com.velberix.island.home.activity.MainActivity> {
        // a fresh process: no earlier tap (kept by an earlier test at a later clock time) counts
        com.xiaomi.bn.utils.coreutils.ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }
            .set(null, com.xiaomi.bn.utils.coreutils.ClickUtils::class.java.getDeclaredField("NONE").apply { isAccessible = true }.get(null))
        com.galbelix.commonbase.account.AppPrefs.markProtocolDialogShown()
        val main = open<com.velberix.island.home.activity.MainActivity>(
            Intent(RuntimeEnvironment.getApplication(), com.velberix.island.home.activity.MainActivity::class.java))
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return main
    }

    /** The texts of the visible TextViews under the view. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && !v.text.isNullOrBlank()) out.add(v.text.toString().trim())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /** The first visible view under root that is a T and passes the test. */
    inline fun <reified T : View> find(root: View, noinline test: (T) -> Boolean = { true }): T? = find(root, T::class.java, test)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(root: View, cls: Class<T>, test: (T) -> Boolean): T? {
        if (root.visibility != View.VISIBLE) return null
        if (cls.isInstance(root) && test(root as T)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) {
            find(root.getChildAt(i), cls, test)?.let { return it }
        }
        return null
    }

    /** Every visible T under root. */
    inline fun <reified T : View> findAll(root: View): List<T> {
        val out = ArrayList<T>()
        find<T>(root) { out.add(it); false }
        return out
    }

    /** Taps the visible TextView showing exactly this text (the first one under root). */
    fun tapText(root: View, text: String) {
        val view = find<TextView>(root) { it.text?.toString()?.trim() == text }
        assertTrue("no \"$text\" on screen: " + texts(root), view != null)
        // the tap lands on the nearest view that takes clicks
        var target: View = view!!
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** A finger drag on the view from one point to another over about 100 ms, as a swipe. */
fun View.drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
    val down = android.os.SystemClock.uptimeMillis()
    fun send(action: Int, t: Long, x: Float, y: Float) {
        val e = android.view.MotionEvent.obtain(down, t, action, x, y, 0)
        dispatchTouchEvent(e)
        e.recycle()
    }
    send(android.view.MotionEvent.ACTION_DOWN, down, fromX, fromY)
    for (i in 1..10) {
        send(android.view.MotionEvent.ACTION_MOVE, down + i * 10L, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10)
    }
    send(android.view.MotionEvent.ACTION_UP, down + 110L, toX, toY)
}

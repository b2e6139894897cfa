package com.velberix.island

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sankuai.waimai.router.common.DefaultUriRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helper for the setting and publish tests: screens started as the app starts them. */
object SetPubScreens {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the app's clock pass (taps closer than 500 ms apart are dropped as repeats). */
    fun pass(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    /** Runs the main looper until the condition holds (work on the io threads comes back there). */
    fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until the condition holds, for at most about 5 s; whether it held. */
    fun idleUntil(condition: () -> Boolean): Boolean {
        repeat(200) {
            idle()
            if (condition()) return true
            Thread.sleep(25)
        }
        return condition()
    }

    /** The next activity the app started (from any context), or null. */
    fun nextStarted(): Intent? {
        idle()
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /** The next start of this activity, passing over starts of others. */
    fun nextStartedOf(cls: Class<*>): Intent? {
        var intent = nextStarted()
        while (intent != null && intent.component?.className != cls.name) intent = nextStarted()
        return intent
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): ActivityController<T> {
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        launched.add(controller)
        idle()
        return controller
    }

    private val launched = ArrayList<ActivityController<*>>()

    /** Ends the screens the test brought up (the app's singletons outlive a test). */
    fun closeAll() {
        for (c in launched.reversed()) if (!c.get().isDestroyed) runCatching { c.pause().stop().destroy() }
        launched.clear()
        idle()
    }

    /** Starts the route through the app's router and brings up the activity it started. */
    fun <T : Activity> route(path: String, extras: (DefaultUriRequest) -> Unit = {}): ActivityController<T> {
        while (nextStarted() != null) Unit // starts left over from earlier screens
        val request = DefaultUriRequest(RuntimeEnvironment.getApplication(), path)
        extras(request)
        request.start()
        val intent = nextStarted() ?: throw AssertionError("the router started nothing for $path")
        return launch(intent)
    }

    /** The user's own profile page (/user), as the app opens it; waits until its reload from the server reached the account. */
    fun openOwnProfile(userId: String): Activity {
        val profile = route<Activity>("/user") { it.putExtra("userId", userId) }.get()
        waitFor("the own profile") {
            com.galbelix.account.export.services.AccountServiceLocator.accountService!!.getUser().isEditEnabled("name")
        }
        return profile
    }

    /** Taps the view showing this text (or its nearest clickable parent). */
    fun clickText(root: View, text: String) {
        var v: View? = find(root) { it is TextView && it.text.toString() == text } ?: throw AssertionError("no view shows '$text'")
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    fun find(root: View, test: (View) -> Boolean): View? {
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }
}

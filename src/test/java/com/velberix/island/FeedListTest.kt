/*
 * Exercises the list framework and several shared widgets under Robolectric on a fixed 360x720 dp
 * screen. The first test builds a list from channels fetched from the server. The converter
 * registry turns each Channel into a ChannelViewObject, and a click on a row reaches a handler
 * registered on the action router for that action id and data type. The other tests check a
 * rounded background span, a drag layout that slides its child out or back, a pager title view,
 * and a divider's spacing and painting. They do this by measuring layout positions or by recording
 * what is drawn on a Canvas subclass.
 */
package com.velberix.island

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbelix.commonres.widget.RoundBackgroundSpan
import com.galbelix.commonres.widget.VerticalDragLayout
import com.galbelix.commonres.widget.indicator.SimplePagerTitleView
import com.galbelix.feedlist.common_recycler_layout.CommonRecycleViewDivider
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerLayout
import com.galbelix.feedlist.common_recycler_layout.factory.ItemConverterRegistry
import com.galbelix.feedlist.common_recycler_layout.factory.ItemListener
import com.galbelix.feedlist.common_recycler_layout.router.ActionHandler
import com.galbelix.feedlist.common_recycler_layout.router.ObjectActionRouter
import com.velberix.island.home.api.IslandApi
import com.velberix.island.home.export.model.Channel
import com.velberix.island.publish.vo.ChannelViewObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The list framework: rows made from data through the converter registry, actions through the router. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class FeedListTest {

    /**
     * Every test points the app at the StubBackend server first, though only the channel test
     * calls it.
     */
    @Before
    fun pointAtBackend() {
        StubBackend.pointAppAtIt()
    }

    @Test
    fun listBuiltFromViewObjectsShowsRowsAndHandlesAClick() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val layout = CommonRecyclerLayout(activity)
        activity.setContentView(layout, ViewGroup.LayoutParams(-1, -1))
        // The channel API is a suspend call, so runBlocking waits for the server's answer on the
        // test thread.
        val channels = runBlocking { IslandApi.getApi().getChannelList() }.data.records
        // At least two channels are needed, because the checks below use the row at index 1.
        assertTrue(channels.size >= 2)

        val registry = ItemConverterRegistry()
        // Maps the Channel class to a view-object constructor; convert below looks up this entry
        // for each channel.
        registry.register(Channel::class.java, ItemListener { data, context, resolver, factory -> ChannelViewObject(context, data, resolver, factory) })
        val router = ObjectActionRouter()
        var picked: Channel? = null
        // The handler is keyed by both the action id and the Channel type, and it records the
        // channel that the clicked row carries.
        router.register(com.velberix.island.publish.R.id.vo_action_pick_channel, Channel::class.java, ActionHandler<Channel> { _, _, channel, _ -> picked = channel })
        layout.adapter.addViewObjects(channels.map { registry.convert(it, activity, router) })
        layout.setLoadingState(1)
        // Running the main looper lets the RecyclerView lay out its rows before the children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()

        val rows = layout.commonRecyclerView
        // Every channel must have a laid-out row, so the list must fit on the screen for this
        // count to hold.
        assertEquals(channels.size, rows.childCount)
        assertEquals(channels[1].channelName, rows.getChildAt(1).findViewById<TextView>(com.velberix.island.publish.R.id.tv_name).text.toString())
        // The click goes to the row's root view, which has to dispatch the pick action through the
        // router.
        rows.getChildAt(1).performClick()
        assertEquals(channels[1], picked)
    }

    @Test
    fun roundBackgroundSpanDrawsAtItsPlaceInTheLine() {
        val span = RoundBackgroundSpan(Color.BLUE, Color.WHITE, 4, 20f, 8, 4)
        val paint = TextPaint().apply { textSize = 30f }
        var drawn = RectF()
        // Records the last rounded rectangle passed to drawRoundRect instead of drawing it.
        val canvas = object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { drawn = RectF(rect) }
        }
        // Draws "tag", characters 3 to 6 of "ab tag", at x 0 on a line with top 0, baseline 32 and
        // bottom 40.
        span.draw(canvas, "ab tag", 3, 6, 0f, 0, 32, 40, paint)
        val atLineStart = RectF(drawn)
        // Second line (top 100), after 40 px of other text: the same box, moved by both.
        span.draw(canvas, "ab tag", 3, 6, 40f, 100, 132, 140, paint)
        // Moving the first box by 40 across and 100 down must give exactly the second box, so the
        // box follows x and the line's offsets with no other shift.
        atLineStart.offset(40f, 100f)
        assertEquals(atLineStart, drawn)
        // The drawn width must match the width getSize reports for layout, within 1 px.
        assertEquals(drawn.width(), span.getSize(paint, "ab tag", 3, 6, null).toFloat(), 1f)
    }

    @Test
    fun verticalDragLayoutSlidesOutAChildDraggedPastItsThreshold() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val layout = VerticalDragLayout(activity, null)
        val child = View(activity)
        layout.addView(child, ViewGroup.LayoutParams(-1, -1))
        activity.setContentView(layout, ViewGroup.LayoutParams(-1, -1))
        shadowOf(Looper.getMainLooper()).idle()
        // A drag past a quarter of the layout's height counts as far enough to slide out.
        layout.setDistanceThreshold(0.25f)
        var endedAway = 0
        layout.setDragListener(object : VerticalDragLayout.DragListener() {
            override fun canDrag(view: View) = true
            override fun onDragEndedAway() { endedAway++ }
        })
        // Sends a down, four moves of a quarter of the distance and time each, and an up, then
        // runs 100 frames of 16 ms, about 1.6 s, calling computeScroll each frame so the settling
        // scroll can finish.
        fun dragDown(distance: Int, millis: Long) {
            val start = SystemClock.uptimeMillis()
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
            for (step in 1..4) {
                layout.dispatchTouchEvent(MotionEvent.obtain(start, start + millis * step / 4, MotionEvent.ACTION_MOVE, 100f, 100f + distance * step / 4, 0))
            }
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP, 100f, 100f + distance, 0))
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                layout.computeScroll()
            }
        }
        // 3/10 of the height passes the 0.25 threshold, so the child must end one full height down
        // and the listener must fire once.
        dragDown(layout.height * 3 / 10, 800)
        assertEquals(layout.height, child.top)
        assertEquals(1, endedAway)

        // A short drag returns; with a velocity threshold set, a short fast fling slides out.
        child.offsetTopAndBottom(-child.top)
        // 1/10 of the height is under the distance threshold, and no velocity threshold is set
        // yet, so the child settles back at the top.
        dragDown(layout.height / 10, 400)
        assertEquals(0, child.top)
        // Once a velocity threshold is set, speed alone can carry a short drag out.
        layout.setVelocityThreshold(1000f)
        // The same 1/10 drag takes 40 ms instead of 400, ten times as fast, and must now slide
        // out.
        dragDown(layout.height / 10, 40)
        assertEquals(layout.height, child.top)
    }

    @Test
    fun pagerTitleSubclassShowsItsText() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An anonymous subclass is used to check that subclassing keeps the text handling.
        val title = object : SimplePagerTitleView(activity) {}
        title.text = "Hot"
        activity.setContentView(title)
        shadowOf(Looper.getMainLooper()).idle()
        // Text set after the view is attached must reach tabText too.
        title.text = "New"
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("New", title.tabText)
        // The view must be shown with a non-zero width, so the text is laid out and not just
        // stored.
        assertTrue(title.isShown && title.width > 0)
    }

    @Test
    fun listDividerReservesAndPaintsSpaceBelowEachRow() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val rows = RecyclerView(activity)
        rows.layoutManager = LinearLayoutManager(activity)
        val divider = CommonRecycleViewDivider(511, 0f, 10, Color.RED)
        rows.addItemDecoration(divider)
        // Three rows of a fixed 50 px height, so every position can be worked out exactly.
        rows.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 50) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 3
        }
        activity.setContentView(rows)
        shadowOf(Looper.getMainLooper()).idle()
        // The second row starts at 60: the first row's 50 px plus the 10 px reserved under it.
        assertEquals(60, rows.getChildAt(1).top)

        val painted = mutableListOf<RectF>()
        // Records every drawRect call instead of drawing it.
        val canvas = object : Canvas() {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) { painted.add(RectF(left, top, right, bottom)) }
        }
        divider.onDrawOver(canvas, rows, RecyclerView.State())
        // Two bands are expected, under the first row (50 to 60) and the second (110 to 120); with
        // three rows, none is painted after the last.
        assertEquals(listOf(RectF(0f, 50f, rows.width.toFloat(), 60f), RectF(0f, 110f, rows.width.toFloat(), 120f)), painted)
    }
}

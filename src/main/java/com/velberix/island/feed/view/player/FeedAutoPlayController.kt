/*
 * Chooses which feed item plays automatically. Scroll events, adapter changes and posted updates
 * all lead to updatePlayingTarget, which picks the topmost PlayerItem that lies fully inside the
 * RecyclerView's screen bounds, stops the previous item and starts the new one. Targets are kept
 * in step through the adapter's ViewObjectListener. The chosen adapter index, or a one-shot
 * pending override, is reported to the position listener only when it changes, and playNext
 * scrolls to the index after it. A lifecycle observer removes every registration on ON_DESTROY,
 * and a network listener shows a disconnect tip when neither mobile nor Wi-Fi is connected two
 * seconds after a change.
 */
package com.velberix.island.feed.view.player

import android.content.Context
import android.net.ConnectivityManager
import android.util.Pair
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.velberix.island.feed.detail.NetworkTipsHelper
import com.velberix.island.home.export.FocusState
import com.galbelix.feedlist.common_recycler_layout.CommonRecyclerViewEx
import com.galbelix.feedlist.common_recycler_layout.ViewObjectListener
import com.galbelix.feedlist.common_recycler_layout.view_object.ViewObject
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.NetworkUtils

class FeedAutoPlayController(
    owner: LifecycleOwner,
    recyclerView: CommonRecyclerViewEx,
    positionListener: Function1<Int, Unit>?
) {

    /**
     * Nullable copy of the constructor argument that most methods reach the view through; init and
     * the destroy handler also use the non-null parameter directly.
     */
    private var recyclerView: CommonRecyclerViewEx? = recyclerView
    /**
     * The item last given onActive; null before any selection, after the targets or data empty,
     * after a negative position, or after ON_DESTROY.
     */
    private var currentTarget: PlayerItem? = null
    private val targets: MutableList<PlayerItem> = mutableListOf()
    /**
     * Last value sent to positionListener; -1 means none yet, and playNext does nothing while it
     * is -1.
     */
    private var currentPosition = -1
    /**
     * Int.MAX_VALUE means no override; any other value replaces the adapter index for one
     * selection pass.
     */
    private var pendingPosition: Int = Int.MAX_VALUE
    /**
     * Top and bottom screen Y of the RecyclerView, refreshed before each visibility check.
     */
    private var recyclerLocation: Pair<Int, Int> = Pair(0, 0)
    /**
     * Stays null until the end of init assigns the constructor's listener.
     */
    private var positionListener: Function1<Int, Unit>? = null

    fun addTarget(target: PlayerItem) {
        targets.add(target)
    }

    fun removeTarget(target: PlayerItem?) {
        targets.remove(target)
    }

    val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Both idle and dragging re-run the selection, so a new item can start when a fling
            // settles or a drag begins.
            if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                updatePlayingTarget()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // During a scroll this only stops the playing item once it leaves the bounds; picking
            // a replacement waits for a state change or a zero-delta callback.
            val target = currentTarget
            if (target != null && target.isPlaying()) {
                if (!isVisibleOnScreen(target)) {
                    target.inActive()
                }
            }
            // RecyclerView reports a zero delta after a layout pass changes the visible range, so
            // selection is re-run on the next loop turn.
            if (dx == 0 && dy == 0) postUpdate()
        }
    }

    /**
     * One shared instance, so the destroy handler can cancel every pending post with a single
     * removeCallbacks.
     */
    private val updateRunnable = Runnable {
        updatePlayingTarget()
    }

    /**
     * Only insertions and full data changes trigger a re-selection; removals and range updates are
     * not observed here.
     */
    private val adapterObserver = object :
        RecyclerView.AdapterDataObserver() {

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            postUpdate()
        }

        override fun onChanged() {
            postUpdate()
        }
    }

    private fun attachAdapterListener() {
        // Only view objects that are PlayerItem enter or leave targets, so the list can hold items
        // not laid out yet, which the visibility filter skips.
        recyclerView?.adapter?.setListener(object : ViewObjectListener {
            override fun onViewObjectAdded(v: ViewObject<*>) {
                if (v is PlayerItem) {
                    addTarget(v)
                }
            }

            override fun onViewObjectRemoved(v: ViewObject<*>) {
                if (v is PlayerItem) {
                    removeTarget(v)
                }
            }
        })
    }

    private fun postUpdate() {
        recyclerView?.post(updateRunnable)
    }

    fun updatePlayingTarget() {
        // With focus disabled nothing changes, including pendingPosition.
        if (!FocusState.focusEnabled) {
            return
        }
        // A missing adapter counts as -1, so a null view or adapter falls into the else branch and
        // stops the current item.
        if (targets.size > 0
            && (recyclerView?.adapter?.dataList?.size ?: -1) > 0
        ) {

            // Keeps fully visible items and folds to the one whose owner has the smallest screen
            // top; with tops 300 and 120 the 120 item wins, and on equal tops the later item wins
            // because isAbove uses <=.
            val suitableTarget = targets.filter { isVisibleOnScreen(it) }
                .fold<PlayerItem, PlayerItem?>(null) { acc, playerItem ->
                    if (acc == null || isAbove(playerItem.getOwner(), acc.getOwner())) return@fold playerItem
                    acc
                }

            if (suitableTarget != null && suitableTarget != currentTarget) {
                currentTarget?.inActive()
                currentTarget = suitableTarget
                // The index falls back to 0 when the adapter cannot be reached; for example a
                // pending 5 with index 2 dispatches 5.
                val position = recyclerView?.adapter?.indexOfViewObject(currentTarget as ViewObject<*>)
                    ?: 0
                val pendingP = if (pendingPosition != Int.MAX_VALUE) pendingPosition else position
                suitableTarget.onActive()

                dispatchPosition(pendingP)
            } else {
                // With no new winner the current item is kept even if off screen, and is only
                // restarted when it has stopped playing.
                val runningTarget = currentTarget
                if (runningTarget == null) {
                    return
                }
                // 如果当前的视频没有播放，尝试重新播放
                if (!runningTarget.isPlaying()) {
                    val position = recyclerView?.adapter?.indexOfViewObject(currentTarget as ViewObject<*>)
                        ?: 0
                    val pendingP = if (pendingPosition != Int.MAX_VALUE) pendingPosition else position
                    // A negative value drops the current item instead of restarting it, and that
                    // value is still dispatched.
                    if (pendingP < 0) {
                        runningTarget.inActive()
                        currentTarget = null
                    } else {
                        runningTarget.onActive()
                    }
                    dispatchPosition(pendingP)
                }
            }
            // Cleared whether or not anything changed, so an override lasts for one pass that
            // finds targets and data.
            pendingPosition = Int.MAX_VALUE
        } else {
            currentTarget?.inActive()
            currentTarget = null
        }
    }

    private fun dispatchPosition(p: Int) {
        // Equal values are swallowed; resetPosition lets the same index be reported again.
        if (currentPosition == p) return
        currentPosition = p
        positionListener?.invoke(currentPosition)
    }

    fun getPosition() = currentPosition

    fun resetPosition() {
        currentPosition = -1
    }

    fun setPendingPosition(p: Int) {
        pendingPosition = p
    }

    fun playNext() {
        if (currentPosition > -1) {
            scrollToItem(recyclerView as RecyclerView, currentPosition + 1)
        }
    }

    private fun scrollToItem(recyclerView: RecyclerView, position: Int) {
        // The first and last attached children give the laid-out position range.
        val firstVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastVisiblePosition =
            recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        // A laid-out target is smooth-scrolled to the top by its child's top offset, e.g. first
        // visible 4 and target 6 use child 2; a target above the first child gives a negative
        // offset and nothing happens, one beyond the last jumps without animation.
        if (position <= lastVisiblePosition) {
            val top = position - firstVisiblePosition
            if (top >= 0 && top < recyclerView.childCount) {
                val child = recyclerView.getChildAt(top)
                recyclerView.smoothScrollBy(0, child.top)
            }
        } else {
            recyclerView.scrollToPosition(position)
        }
    }

    /**
     * Compares screen Y only; a null view never counts as above.
     */
    private fun isAbove(v1: ViewGroup?, v2: ViewGroup?): Boolean {
        return if (v1 != null && v2 != null) {
            val l1 = IntArray(2)
            v1.getLocationOnScreen(l1)
            val l2 = IntArray(2)
            v2.getLocationOnScreen(l2)
            l1[1] <= l2[1]
        } else false
    }

    /**
     * Requires the owner to be shown and attached, with its whole height between the list's top
     * and bottom: with the list at 200..1800, a 600-high owner at 1300 ends at 1900 and is
     * rejected.
     */
    private fun isVisibleOnScreen(target: PlayerItem?): Boolean {
        target?.getOwner()?.let { owner ->
            updateRecyclerLocation()

            return owner.isShown && owner.isAttachedToWindow
                    && IntArray(2).also {
                owner.getLocationOnScreen(it)
            }[1].let { top -> top >= recyclerLocation.first
                        && top + owner.height <= recyclerLocation.second
            }
        }
        return false
    }

    private fun updateRecyclerLocation(): Pair<Int, Int> {
        // 获取RecyclerView在屏幕上的位置
        val location = IntArray(2)
        recyclerView?.getLocationOnScreen(location)
        // Without recyclerView both values stay 0, so no item can pass the bounds check.
        val rvTop = location[1]
        val rvBottom = rvTop + (recyclerView?.height ?: 0)
        return Pair(rvTop, rvBottom).also {
            recyclerLocation = it
        }
    }

    /**
     * These stop or restart the current item without changing the selection or position.
     */
    fun pausePlayback() {
        currentTarget?.inActive()
    }

    fun resumePlayback() {
        currentTarget?.onActive()
    }

    /**
     * 当前移动网络是否连接
     */
    private fun isMobileConnectedNow(): Boolean {
        // Any exception reports connected, so a failed lookup never leads to the disconnect tip.
        return try {
            val cManager =
                AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            info != null && info.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * 当前WIFI网络是否连接
     */
    private fun isWifiConnectedNow(): Boolean {
        return try {
            val connectivityManager =
                AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            networkInfo != null && networkInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    /**
     * 网络监听器
     */
    private val networkListener = NetworkUtils.NetworkChangeListener {
        // Waits 2000 ms on the RecyclerView's queue and then reads the live state of both networks
        // rather than the event; nothing is scheduled when recyclerView is null.
        this@FeedAutoPlayController.recyclerView?.postDelayed({
            if (!isMobileConnectedNow() && !isWifiConnectedNow()) {
                NetworkTipsHelper.showDisconnectTips()
            }
        }, 2000)
    }

    init {
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    currentTarget = null
                    targets.clear()
                    this@FeedAutoPlayController.recyclerView?.removeCallbacks(updateRunnable)
                    recyclerView.removeOnScrollListener(scrollListener)
                    recyclerView.adapter?.unregisterAdapterDataObserver(adapterObserver)
                    // A no-op listener replaces the active one so later adapter changes no longer
                    // touch targets.
                    recyclerView.adapter?.setListener(object : ViewObjectListener {
                        override fun onViewObjectAdded(v: ViewObject<*>) {}

                        override fun onViewObjectRemoved(v: ViewObject<*>) {}
                    })
                    owner.lifecycle.removeObserver(this)
                    // 移除网络监听
                    NetworkUtils.removeNetworkListener(networkListener)
                }
            }
        })

        // Only the adapter present now is observed; an adapter set later gets neither the observer
        // nor the listener.
        recyclerView.adapter?.registerAdapterDataObserver(adapterObserver)
        recyclerView.addOnScrollListener(scrollListener)
        attachAdapterListener()

        this.positionListener = positionListener

        // 添加网络变化监听
        NetworkUtils.addNetworkListener(networkListener)
    }
}

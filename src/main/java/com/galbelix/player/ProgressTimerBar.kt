/*
 * A DefaultTimeBar that can pin its displayed position to a gesture-driven value and can refuse
 * seeking. While a gesture is active, setPosition ignores the position it is given and shows
 * gesturePosition, so player updates do not move the scrubber under the user's finger. Confirm or
 * cancel ends that state. Disabling seek makes onTouchEvent return false and isEnabled report
 * false. Most methods first ask PatchProxy and return its result when it is supported.
 */
package com.galbelix.player

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ProgressTimerBar : DefaultTimeBar {


    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * While this is true, setPosition shows gesturePosition instead of its argument.
     */
    private var gestureActive = false
    private var gesturePosition = 0L
    private var seekEnabled = true
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun setPosition(position: Long) {
        if (PatchProxy.proxy(
            arrayOf(position),
            this,
            quickRedirect,
            false,
            8141,
            arrayOf(java.lang.Long.TYPE),
            Void.TYPE
        ).isSupported
        ) {
            return
        }

        // For example, with a gesture at 30000 active and the player reporting 12000, the bar
        // stays at 30000.
        super.setPosition(if (gestureActive) gesturePosition else position)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(event),
            this,
            quickRedirect,
            false,
            8142,
            arrayOf(MotionEvent::class.java),
            java.lang.Boolean.TYPE
        )
        return if (patchProxyResult.isSupported) {
            patchProxyResult.result as Boolean
        } else if (!seekEnabled) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun isEnabled(): Boolean {
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(),
            this,
            quickRedirect,
            false,
            8143,
            emptyArray<Class<*>>(),
            java.lang.Boolean.TYPE
        )
        return if (patchProxyResult.isSupported) {
            patchProxyResult.result as Boolean
        } else {
            seekEnabled && super.isEnabled()

        }
    }

    fun setPositionByGesture(position: Long) {
        if (PatchProxy.proxy(
            arrayOf(position),
            this,
            quickRedirect,
            false,
            8144,
            arrayOf(java.lang.Long.TYPE),
            Void.TYPE
        ).isSupported
        ) {
            return
        }

        gestureActive = true
        gesturePosition = position
        // Setting the flag before this call routes it through the override, which then shows
        // gesturePosition.
        setPosition(gesturePosition)
    }

    /**
     * Ends the gesture and stores the position, but does not redraw; the next setPosition call
     * shows whatever value it receives.
     */
    fun setPositionByGestureConfirm(position: Long) {
        gestureActive = false
        gesturePosition = position
    }

    fun setPositionByCancel(position: Long) {
        if (PatchProxy.proxy(
            arrayOf(position),
            this,
            quickRedirect,
            false,
            8145,
            arrayOf(java.lang.Long.TYPE),
            Void.TYPE
        ).isSupported
        ) {
            return
        }

        // Clears the gesture flag before setPosition; otherwise the override would keep showing
        // the stale gesture position.
        gestureActive = false
        setPosition(position)
    }

    fun setSeekEnabled(enabled: Boolean) {
        seekEnabled = enabled
    }
}

/*
 * Decides, on each touch event, whether the parent may intercept this layout's gesture. Down,
 * mostly horizontal moves and short vertical moves block the parent. A clearly vertical move
 * releases the gesture to the parent, as do up and cancel. The event is then always dispatched
 * normally.
 */
package com.galbelix.commonres.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout

import kotlin.math.abs

class InterceptTouchLinearLayout : LinearLayout {

    /**
     * Start point of the current gesture, reset on each ACTION_DOWN; moves are measured from it.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f
    /**
     * Distance in pixels a touch may wander before it counts as a drag, set in every constructor
     * from the device configuration.
     */
    private var touchSlop: Int = 0

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context?) : super(context) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Other actions, such as extra fingers going down, match no branch and leave the last
        // request in place.
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                requestParentDisallow(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = ev.x
                val moveY = ev.y
                val deltaX = moveX - downX
                val deltaY = moveY - downY
                // A move of equal x and y goes to the else branch and keeps the parent blocked.
                if (abs(deltaY) > abs(deltaX)) {
                    // deltaX is made absolute, so the second test treats both directions alike.
                    // With slop 8, deltaX 2 and deltaY 30 pass both tests, and the parent may
                    // intercept.
                    if (abs(deltaY - deltaX) > touchSlop && abs(deltaX) < touchSlop) {
                        requestParentDisallow(false)
                    } else {
                        requestParentDisallow(true)
                    }
                } else {
                    //x 位移大于y
                    requestParentDisallow(true)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                requestParentDisallow(false)
            }
            MotionEvent.ACTION_UP -> {
                requestParentDisallow(false)
            }
        }
        // The flag changes only the parent's interception; the event itself still reaches children
        // and this view.
        return super.dispatchTouchEvent(ev)
    }

    private fun requestParentDisallow(rule: Boolean) {
        // Before attachment there is no parent, so the request is skipped.
        parent?.requestDisallowInterceptTouchEvent(rule)
    }

}

/*
 * Routes single-finger scrolls either to vertical handling or to horizontal handling in the bottom
 * strip, and directionalLock keeps the chosen direction. Vertical scrolls in portrait accumulate
 * offsetY and set mEvent to 20 or 19 once the offset passes mMiddleCutValue times the height.
 * Horizontal scrolls in the bottom strip turn offsetX into a fraction of the width. Once a
 * vertical scroll starts, the raw distances are summed and reported until ACTION_UP or
 * ACTION_CANCEL.
 */
package com.velberix.island.playerview.controller

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.galbelix.player.controller.gesture.GestureLayout
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import kotlin.math.abs

class FeedGestureLayout : GestureLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(
        context, attrs, defStyleAttr
    ) {
    }

    /**
     * Only ACTION_UP or ACTION_CANCEL resets the vertical move totals, so each gesture starts from zero.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (MotionEvent.ACTION_UP == event.action || MotionEvent.ACTION_CANCEL == event.action) {
            touchMoveX = 0f
            touchMoveY = 0f
            isVerticalStreaming = false
        }
        return super.onTouchEvent(event)
    }

    private var touchMoveX = 0f
    private var touchMoveY = 0f
    private var isVerticalStreaming = false

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if(e2.pointerCount == 1) {
            // A vertical scroll needs |dy| greater than four times |dx|: dy 10 with dx 2 qualifies
            // (10 > 8), but dx 3 does not (10 < 12).
            if(ScreenUtils.isPortrait() && abs(distanceY) > abs(distanceX) * 4 && directionalLock != 2) {
                directionalLock = 1
                isScrollingInMiddle = true
                offsetY += distanceY
                mCallbacks?.onVerticalScroll(offsetY)
                if(offsetY > mMiddleCutValue * height) {
                    mEvent = 20
                } else if(offsetY < -mMiddleCutValue * height) {
                    mEvent = 19
                }
                isVerticalStreaming = true
            } else if (isInBottomArea(e2) && abs(distanceY) < abs(distanceX) * 0.25f && directionalLock != 1) {
                directionalLock = 2
                // distanceX is the previous x minus the current x, so subtracting it grows offsetX
                // on a rightward drag; offsetX 270 over width 1080 gives progress 0.25.
                offsetX -= distanceX
                landscapeProgress = offsetX / width.toFloat()
                mCallbacks?.onHorizontalProgress(landscapeProgress)
                mEvent = 18
            }
            // Move totals build up only after a vertical scroll has begun, until ACTION_UP or ACTION_CANCEL.
            if (isVerticalStreaming) {
                touchMoveX += distanceX
                touchMoveY += distanceY
                mCallbacks?.onTouchMove(touchMoveX, touchMoveY)
            }
        }
        return false
    }

    /**
     * Touches whose y exceeds this fraction of the height count as the bottom area; at height
     * 1000, y must be above 920.
     */
    var horizontalScrollYBorder = 0.92f

    private fun isInBottomArea(event: MotionEvent): Boolean {
        return event.y > height * horizontalScrollYBorder
    }


    /**
     * Reports horizontal scrollability in either direction whenever the gesture began in the
     * bottom strip.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        val downEvent = mDownMotionEvent
        if (downEvent != null) {
            // 底部进度条区域，自定义是否可以响应手势
            if (isInBottomArea(downEvent)) {
                return true
            }
        }
        return super.canScrollHorizontally(direction)
    }

    override fun onFling(
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // 底部进度条区域内的fling不响应
        if(!isInBottomArea(e2) && abs(velocityX) > abs(velocityY)) {
            // Only flings faster along x than along y are reported, with their signed x velocity.
            mCallbacks?.onHorizontalFling(velocityX)
        }
        return false
    }

}

package com.galbelix.player.controller.gesture

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Touch layer over a player. It turns a gesture into GestureCallBack calls: taps, double taps and
 * long presses; a horizontal drag seeks (offsetX is the drag as a fraction of the width); a vertical
 * drag on the left or right side changes brightness or volume (offsetY as a fraction of the height,
 * kept within the room left by the initial ratios), in the middle it drags the content (offsetY in
 * px) and, past mMiddleCutValue of the height, ends as a scroll up or down. Where the player views
 * name one event two ways, both callbacks are called; each controller overrides the one it uses.
 */
open class GestureLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    interface GestureCallBack {
        fun onGestureStart() {}
        fun onDown(e: MotionEvent) {}
        fun onSingleTap() {}
        fun onTap() {}
        fun onDoubleTap() {}
        fun onDoubleTapEvent(event: MotionEvent) {}
        fun onDoubleTapUp() {}
        fun onLongPress() {}
        fun onFastForwardStart() {}
        fun onScrollStart() {}
        fun onScroll(distanceX: Float, distanceY: Float) {}
        fun onScrollOffset(dx: Float, dy: Float) {}
        fun onScrollUp() {}
        fun onScrollDown() {}
        fun onSeekStart() {}
        fun onSeekChange(offsetX: Float) {}
        fun onSeekEnd(offsetX: Float) {}
        fun onSeekFinished(offsetX: Float) {}
        fun onHorizontalScroll(offsetX: Float) {}
        fun onDragStart(offsetX: Float) {}
        fun onDragMove(offsetX: Float) {}
        fun onDragEnd(offsetX: Float) {}
        fun onVolumeChange(offsetY: Float) {}
        fun onBrightnessChange(offsetY: Float) {}
        fun onVerticalDragStart() {}
        fun onVerticalDrag(offsetY: Float) {}
        fun onVerticalDragEnd() {}
        fun onFling(offsetX: Float) {}
        fun onGestureEnd() {}
        fun onGestureCancel() {}
        fun onScrollActionUp() {}
        fun onScrollEnd() {}
        fun resetPendingSeek() {}
        fun onLandscapeChanged(isLandscape: Boolean) {}
        fun onEnable() {}
        fun onDisable() {}
        fun onActivated() {}
        fun onDeactivated() {}

        // Names a subclass's own onScroll/onFling use for the same events.
        fun onVerticalScroll(offsetY: Float) = onVerticalDrag(offsetY)
        fun onHorizontalProgress(progress: Float) = onHorizontalScroll(progress)
        fun onTouchMove(moveX: Float, moveY: Float) = onScrollOffset(moveX, moveY)
        fun onHorizontalFling(velocityX: Float) = onFling(velocityX)
    }

    protected var mCallbacks: GestureCallBack? = null
    protected var mDownMotionEvent: MotionEvent? = null
    /** 0 until the drag's direction is known, then 1 vertical or 2 horizontal. */
    protected var directionalLock = 0
    protected var isScrollingInMiddle = false
    protected var offsetX = 0f
    protected var offsetY = 0f
    protected var landscapeProgress = 0f
    /** Fraction of the height a middle drag must pass to end as a scroll up or down. */
    protected var mMiddleCutValue = 0.1f
    /** What the gesture turned into: 18 a seek, 19 a scroll down, 20 a scroll up, else 0. */
    protected var mEvent = 0

    /** Fraction of the width on each side that changes brightness (left) or volume (right). */
    private var sideCutValue = 0.5f
    private var initialRatioX = 0f
    private var initialRatioY = 0f
    private var gestureEnabled = true
    /** Of a vertical drag: 1 brightness, 2 volume, 0 the middle. */
    private var sideDrag = 0
    private val gestureDetector = GestureDetector(context, this).also { it.setOnDoubleTapListener(this) }

    fun setGestureCallBack(callBack: GestureCallBack?) {
        mCallbacks = callBack
    }

    /**
     * The brightness (x) and volume (y) the gesture starts from, as fractions of their range.
     */
    fun setInitialRatio(ratioX: Float, ratioY: Float) {
        initialRatioX = ratioX
        initialRatioY = ratioY
    }

    /**
     * 0.5 splits the layer into a left and a right half, leaving no middle.
     */
    fun setBothSideCutValue(value: Float) {
        sideCutValue = value
    }

    fun setGestureEnabled(enabled: Boolean) {
        gestureEnabled = enabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!gestureEnabled) {
            return false
        }
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> finishGesture(false)
            MotionEvent.ACTION_CANCEL -> finishGesture(true)
        }
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        mDownMotionEvent?.recycle()
        mDownMotionEvent = MotionEvent.obtain(e)
        directionalLock = 0
        isScrollingInMiddle = false
        offsetX = 0f
        offsetY = 0f
        landscapeProgress = 0f
        mEvent = 0
        mCallbacks?.onGestureStart()
        mCallbacks?.onDown(e)
        mCallbacks?.resetPendingSeek()
        return true
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        mCallbacks?.onSingleTap()
        mCallbacks?.onTap()
        return true
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        mCallbacks?.onDoubleTap()
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        mCallbacks?.onDoubleTapEvent(e)
        if (e.actionMasked == MotionEvent.ACTION_UP) {
            mCallbacks?.onDoubleTapUp()
        }
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        mCallbacks?.onLongPress()
        mCallbacks?.onFastForwardStart()
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (e2.pointerCount != 1 || width == 0 || height == 0) {
            return false
        }
        val down = mDownMotionEvent ?: e1
        if (directionalLock == 0) {
            mCallbacks?.onScrollStart()
            if (abs(distanceY) > abs(distanceX)) {
                directionalLock = 1
                sideDrag = when {
                    down.x < width * sideCutValue -> 1
                    down.x > width * (1 - sideCutValue) -> 2
                    else -> 0
                }
                isScrollingInMiddle = sideDrag == 0
                if (isScrollingInMiddle) {
                    mCallbacks?.onVerticalDragStart()
                }
            } else {
                directionalLock = 2
                mCallbacks?.onSeekStart()
                mCallbacks?.onDragStart(0f)
            }
        }
        mCallbacks?.onScroll(distanceX, distanceY)
        if (directionalLock == 1) {
            // distanceY is the previous minus the current y, so a drag up makes offsetY positive.
            offsetY += distanceY
            val ratio = offsetY / height
            when (sideDrag) {
                1 -> mCallbacks?.onBrightnessChange(ratio.coerceIn(-initialRatioX, 1 - initialRatioX))
                2 -> mCallbacks?.onVolumeChange(ratio.coerceIn(-initialRatioY, 1 - initialRatioY))
                else -> {
                    mCallbacks?.onVerticalDrag(offsetY)
                    mEvent = when {
                        offsetY > mMiddleCutValue * height -> 20
                        offsetY < -mMiddleCutValue * height -> 19
                        else -> 0
                    }
                }
            }
        } else {
            offsetX -= distanceX
            landscapeProgress = offsetX / width
            mCallbacks?.onSeekChange(landscapeProgress)
            mCallbacks?.onHorizontalScroll(landscapeProgress)
            mCallbacks?.onDragMove(landscapeProgress)
            mEvent = 18
        }
        return true
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (abs(velocityX) > abs(velocityY)) {
            mCallbacks?.onFling(velocityX)
        }
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mCallbacks?.onLandscapeChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    private fun finishGesture(canceled: Boolean) {
        when (mEvent) {
            20 -> mCallbacks?.onScrollUp()
            19 -> mCallbacks?.onScrollDown()
            18 -> {
                if (!canceled) {
                    mCallbacks?.onSeekEnd(landscapeProgress)
                    mCallbacks?.onSeekFinished(landscapeProgress)
                }
                mCallbacks?.onDragEnd(landscapeProgress)
            }
        }
        if (directionalLock == 1 && isScrollingInMiddle) {
            mCallbacks?.onVerticalDragEnd()
        }
        if (canceled) {
            mCallbacks?.onGestureCancel()
            mCallbacks?.onScrollEnd()
        } else {
            mCallbacks?.onGestureEnd()
            mCallbacks?.onScrollActionUp()
        }
        directionalLock = 0
        isScrollingInMiddle = false
        mEvent = 0
    }
}

/*
 * A linear layout manager whose smooth scrolls run at an adjustable speed: smoothScrollToPosition
 * starts an inner scroller that asks the manager for direction and for speedFactor to time each
 * pixel.
 */
package com.galbelix.commonres.animation.list

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollSpeedLinearLayoutManager protected constructor() : LinearLayoutManager(null) {

    /**
     * Milliseconds per inch of scrolling, since it is divided by dots per inch below; it stays 0
     * until set.
     */
    private var speedFactor = 0f

    public fun getSpeedFactor(): Float{
        return speedFactor
    }

    public fun setSpeedFactor(speedFactor: Float) {
        this.speedFactor = speedFactor
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val contextd: Context = recyclerView.getContext()
        val linearSmoothScroller: LinearSmoothScroller = SmoothScroller(contextd)
        linearSmoothScroller.setTargetPosition(position)
        startSmoothScroll(linearSmoothScroller)
    }

    inner class SmoothScroller(contextd: Context) : LinearSmoothScroller(contextd) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegating to the outer manager gives the scroller the direction toward the target,
            // based on the current layout and orientation.
            return this@ScrollSpeedLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Gives milliseconds per pixel: with speedFactor 300 and densityDpi 480, each pixel
            // takes 0.625 ms, so 480 pixels take 300 ms.
            return this@ScrollSpeedLinearLayoutManager.getSpeedFactor() / displayMetrics.densityDpi
        }
    }
}

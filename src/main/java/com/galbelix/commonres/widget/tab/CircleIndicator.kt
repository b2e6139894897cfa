/*
 * Tab indicator drawn as a small filled dot centred between the stored start and end x positions.
 * The dot's bottom rests on the y given as the indicator height. The setters only store values for
 * the next draw, and any fixed width is ignored.
 */
package com.galbelix.commonres.widget.tab

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.ScreenUtils

/**
 * 滑动顶部Tab指示器
 */
class CircleIndicator(private var mIndicatorColor: Int = Color.BLACK) :
    SlidingTabLayout.Indicator {

    private var mStartX: Float = 0f
    private var mEndX: Float = 0f
    private var mRadius: Float = 0f
    private var y: Float = 0f

    init {
        AppMethodBeat.i(19404)
        // The radius is 2dp converted to pixels, for example 6px at a density of 3, which gives a
        // 12px-wide dot.
        mRadius = ScreenUtils.dpToPx(2f).toFloat()
        AppMethodBeat.o(19404)
    }

    override fun setStartX(startX: Float) {
        mStartX = startX
    }

    override fun setIndicatorColor2(indicatorColor: Int) {
        mIndicatorColor = indicatorColor
    }

    override fun setEndX(endX: Float) {
        mEndX = endX
    }

    override fun setIndicatorHeight2(indicatorHeight: Int) {
        // The height is used as the baseline y the dot sits on, not as the dot's size.
        y = indicatorHeight.toFloat()
    }

    override fun setFixedWidth(width: Int) {
        // intentionally Empty
    }

    override fun draw(canvas: Canvas?) {
        AppMethodBeat.i(19403)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = mIndicatorColor
        paint.style = Paint.Style.FILL
        // With start 100, end 200, height 40 and radius 6, the circle is centred at (150, 34), so
        // its bottom touches y = 40.
        canvas?.drawCircle((mStartX + mEndX) / 2, y - mRadius, mRadius, paint)
        AppMethodBeat.o(19403)
    }
}

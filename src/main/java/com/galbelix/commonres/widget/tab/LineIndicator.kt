/*
 * Tab indicator drawn as one horizontal line whose bottom edge sits at the indicator height. The
 * line is placed in one of three ways: a fixed width centred between start and end, the exact
 * start-to-end span when the centre flag is set, or that span inset by the offset on both sides.
 * Only the colour and the fixed width can change after construction, through their setters.
 */
package com.galbelix.commonres.widget.tab

import android.graphics.Canvas
import android.graphics.Paint
import com.tencent.matrix.trace.core.AppMethodBeat

class LineIndicator(
    private var mIndicatorColor: Int,
    private val mIndicatorStrokeWidth: Int,
    private val mIndicatorRoundCap: Boolean,
    private var mIndicatorFixedWidth: Int,
    private val mCenterIndicator: Boolean,
    private val mIndicatorOffset: Int
) :
    SlidingTabLayout.Indicator {

    private var mStartX: Float = 0f
    private var mEndX: Float = 0f
    private var y: Float = 0f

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
        y = indicatorHeight.toFloat()
    }

    override fun setFixedWidth(width: Int) {
        mIndicatorFixedWidth = width
    }

    override fun draw(canvas: Canvas?) {
        AppMethodBeat.i(19410)
        //画直线
        val mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.strokeCap = Paint.Cap.BUTT
        mPaint.color = mIndicatorColor
        mPaint.strokeWidth = mIndicatorStrokeWidth.toFloat()
        // Round caps extend each end by half the stroke width, so the line looks longer than its
        // endpoints.
        if (mIndicatorRoundCap) {
            mPaint.strokeCap = Paint.Cap.ROUND
        }

        // A positive fixed width takes precedence over the centre flag and the offset. For
        // example, start 100, end 200 and width 40 draw from 130 to 170.
        if (mIndicatorFixedWidth > 0) {
            // The canvas must be non-null here. Subtracting half the stroke keeps the line above
            // the baseline: stroke 6 and height 40 put the line at y 37, covering 34 to 40.
            canvas!!.drawLine(
                (mStartX + mEndX - mIndicatorFixedWidth) / 2,
                y - mIndicatorStrokeWidth / 2f,
                (mStartX + mEndX + mIndicatorFixedWidth) / 2,
                y - mIndicatorStrokeWidth / 2f,
                mPaint
            )
        } else {
            // When the flag is set, the offset is ignored. Otherwise an offset of 10 turns the
            // span 100 to 200 into 110 to 190.
            if (mCenterIndicator) {
                canvas!!.drawLine(
                    mStartX,
                    y - mIndicatorStrokeWidth / 2f,
                    mEndX,
                    y - mIndicatorStrokeWidth / 2f,
                    mPaint
                )
            } else {
                canvas!!.drawLine(
                    mStartX + mIndicatorOffset,
                    y - mIndicatorStrokeWidth / 2f,
                    mEndX - mIndicatorOffset,
                    y - mIndicatorStrokeWidth / 2f,
                    mPaint
                )
            }
        }
        AppMethodBeat.o(19410)
    }
}

/*
 * An AppCompatImageView subclass whose onDraw only delegates to the superclass, so it draws
 * exactly as a plain image view and adds no drawing of its own.
 */
package com.velberix.island.feed.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.meituan.robust.ChangeQuickRedirect

class LikeClapShineView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    private val paint = Paint()
    private val bounds = RectF()

    public override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

}

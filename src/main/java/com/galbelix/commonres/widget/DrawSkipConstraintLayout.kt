/*
 * A `ConstraintLayout` whose whole drawing, its own and its children's, can be switched off while
 * measurement and layout keep running. `setDisableDraw` stores the flag and requests a redraw, and
 * `draw` returns before the normal drawing whenever the flag is set.
 */
package com.galbelix.commonres.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class DrawSkipConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        @kotlin.jvm.JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    private var disableDraw = false

    fun setDisableDraw(disableDraw: Boolean) {
        // The Boolean is passed to `PatchProxy` as byte 1 or 0.
        if (PatchProxy.proxy<Any>(
                arrayOf<Any?>(if (disableDraw) 1.toByte() else 0.toByte()),
                this,
                changeQuickRedirect,
                false,
                6397,
                arrayOf<Class<*>?>(Boolean::class.javaPrimitiveType),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        this.disableDraw = disableDraw
        // Requests a new frame so the change shows at once: either a blank area or the restored
        // content.
        postInvalidate()
    }

    override fun draw(canvas: Canvas?) {
        if (PatchProxy.proxy<Any>(
                arrayOf<Any?>(canvas),
                this,
                changeQuickRedirect,
                false,
                6398,
                arrayOf<Class<*>>(Canvas::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Skipping `super.draw` leaves out the background, content and every child.
        if (disableDraw)
            return
        super.draw(canvas)
    }
}

/*
 * Draws a rounded white outline as the background of danmaku items whose border colour is set. The
 * constructor configures one stroke Paint. Every drawBackground call then reuses it, so all
 * outlined items share the same colour, width and style. Whether an item gets the outline depends
 * only on its own border colour and on a canvas being supplied.
 */
package com.velberix.island.playerview.barrage

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.velberix.island.playerview.R
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.utils.coreutils.AppContext
import com.xiaomi.bn.utils.coreutils.ScreenUtils
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer

/**
 * 弹幕背景
 */
class BarrageBackgroundDrawer : SimpleTextCacheStuffer() {

    companion object {
        // Set when a hot-fix patch takes over methods of this class
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Set up only in init and read by drawBackground: a 1-pixel, anti-aliased white stroke with no
     * fill, so the outline never covers the item's text.
     */
    private val strokePaint = Paint()

    init {
        AppMethodBeat.i(14926)
        strokePaint.setStrokeWidth(1.0F)
        strokePaint.color = ContextCompat.getColor(AppContext.getContext(), R.color.white)
        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        AppMethodBeat.o(14926)
    }

    override fun drawBackground(danmaku: BaseDanmaku?, canvas: Canvas?, left: Float, top: Float, paint: Paint?)  {
        AppMethodBeat.i(14925)
        val params = arrayOf<Any?>(danmaku, canvas, left, top, paint)
        // When the patch proxy reports the call as handled, the replacement has already drawn, so
        // this body is skipped; the timing bracket is still closed before returning.
        if (PatchProxy.proxy(params, this, patchRedirect, false, 2671, arrayOf<Class<*>>(BaseDanmaku::class.java, Canvas::class.java, Float::class.java, Float::class.java, Paint::class.java), Void.TYPE).isSupported) {
            AppMethodBeat.o(14925)
            return
        }
        if (danmaku == null) {
            AppMethodBeat.o(14925)
            return
        }
        else {
            // Only items with a border colour get an outline. Nothing is drawn without a canvas.
            if (danmaku.borderColor != 0) {
                // The radius is 33 dp converted to pixels for the current screen density. It is
                // used for both x and y, so each corner is a circular arc.
                val radius = ScreenUtils.dp2px(33.0F).toFloat()
                if (canvas != null) {
                    // The rounded outline spans from (0, 0) to the item's paint width and height.
                    canvas.drawRoundRect(0.0F, 0.0F, danmaku.paintWidth, danmaku.paintHeight, radius, radius, strokePaint)
                }
            }
        }
        AppMethodBeat.o(14925)
    }

}

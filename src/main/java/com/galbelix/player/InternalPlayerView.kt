/*
 * An ExoPlayer PlayerView whose touch interception can be switched off. Each constructor delegates
 * down to the three-argument one. onInterceptTouchEvent first asks PatchProxy, then intercepts
 * only when interceptTouchEvent is true and PlayerView itself would intercept.
 */
package com.galbelix.player

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.exoplayer2.ui.PlayerView
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class InternalPlayerView : PlayerView {

    companion object {
        @JvmField
        var quickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Setting this false makes onInterceptTouchEvent return false, which leaves touches to the
     * child views.
     */
    var interceptTouchEvent = true

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val patchProxyResult = PatchProxy.proxy(
            arrayOf(ev),
            this, quickRedirect, false, 8117, arrayOf(MotionEvent::class.java),
            Boolean::class.javaPrimitiveType
        )
        if (patchProxyResult.isSupported) {
            return patchProxyResult.result as Boolean
        }

        return interceptTouchEvent && super.onInterceptTouchEvent(ev)
    }
}

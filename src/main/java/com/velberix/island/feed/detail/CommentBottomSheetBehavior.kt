/*
 * Extends the Material bottom-sheet behavior so that the end of a nested scroll can be ignored on
 * demand. A caller toggles a flag through setBlockNestedScroll; while it is set,
 * onStopNestedScroll returns before the superclass's end-of-scroll handling runs. Each method body
 * is bracketed by AppMethodBeat entry and exit calls with one shared id.
 */
package com.velberix.island.feed.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.tencent.matrix.trace.core.AppMethodBeat

class CommentBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet) : BottomSheetBehavior<V>(context, attrs) {
    /**
     * Starts false, so the sheet acts like a plain BottomSheetBehavior until a caller sets it.
     */
    private var blockNestedScroll: Boolean = false

    init {
        AppMethodBeat.i(12247)
        AppMethodBeat.o(12247)
    }

    fun setBlockNestedScroll(blockNestedScroll: Boolean) {
        this.blockNestedScroll = blockNestedScroll
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {
        AppMethodBeat.i(12246)
        // When the proxy reports the call as supported, the method returns before the flag check.
        if (PatchProxy.proxy(arrayOf<Any>(coordinatorLayout, child, target, type), this, changeQuickRedirect, false, 576,
                arrayOf<Class<*>>(CoordinatorLayout::class.java, View::class.java, View::class.java, Integer.TYPE), Void.TYPE).isSupported) {
            AppMethodBeat.o(12246)
            return
        }
        // Every return path calls AppMethodBeat.o(12246), keeping the exit paired with the entry
        // above.
        if (blockNestedScroll) {
            AppMethodBeat.o(12246)
            return
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
        AppMethodBeat.o(12246)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

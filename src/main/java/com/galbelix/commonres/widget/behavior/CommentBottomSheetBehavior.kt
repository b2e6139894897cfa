/*
 * Bottom sheet behaviour that can skip the base class's end-of-nested-scroll handling while a flag
 * is set. It also cuts short non-touch nested scrolls once they leave unconsumed downward
 * distance. The flag is set from outside through setBlockNestedScroll.
 */
package com.galbelix.commonres.widget.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tencent.matrix.trace.core.AppMethodBeat

class CommentBottomSheetBehavior<V : View>(
    context: Context,
    attrs: AttributeSet
) : BottomSheetBehavior<V>(context, attrs) {

    /**
     * False by default, so the base behaviour applies until setBlockNestedScroll(true) is called.
     */
    private var blockNestedScroll: Boolean = false

    fun setBlockNestedScroll(block: Boolean) {
        blockNestedScroll = block
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        type: Int
    ) {
        AppMethodBeat.i(18971)
        // When blocked, super is never called, so the base class does not settle the sheet at the
        // end of that nested scroll.
        if (blockNestedScroll) {
            AppMethodBeat.o(18971)
            return
        }
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
        AppMethodBeat.o(18971)
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: V,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        AppMethodBeat.i(18972)
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type
        )
        // Runs after the base class has already handled the event. A fling (TYPE_NON_TOUCH)
        // reporting, say, dyUnconsumed 30 is stopped on target, while a touch drag with the same
        // value continues.
        if (type == ViewCompat.TYPE_NON_TOUCH && dyUnconsumed > 0) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
        }
        AppMethodBeat.o(18972)
    }
}

/*
 * Puts spacing to the right of every item in a horizontal card list except the last one.
 */
package com.galbelix.commonres.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 *
 * 适用于横划卡片列表
 *
 * 除了最后一个，其他item之后距离spacing
 */
class HorizontalItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        // The adapter must be set. With 4 items, positions 0 to 2 get right spacing and position 3
        // gets none.
        if (childAdapterPosition != adapter!!.itemCount - 1) {
            outRect.left = 0
            outRect.right = spacing
        }
    }
}

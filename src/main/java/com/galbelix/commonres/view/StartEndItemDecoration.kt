/*
 * Adds outer spacing to a horizontal list: left of the first item and right of the last, with
 * middle items unchanged.
 */
package com.galbelix.commonres.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class StartEndItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        val count = adapter!!.itemCount
        // First is checked before last, so a single-item list gets only left spacing. With 5
        // items, position 0 gets left spacing and 4 gets right.
        if (childAdapterPosition == 0) {
            outRect.left = spacing
            outRect.right = 0
        } else if (childAdapterPosition == count - 1) {
            outRect.left = 0
            outRect.right = spacing
        }
    }
}

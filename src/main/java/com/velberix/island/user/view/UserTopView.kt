/*
 * Header view that inflates the user_top_part layout into itself.
 */
package com.velberix.island.user.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.velberix.island.user.R

class UserTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Passing this as root attaches the layout's views under this view at construction.
        LayoutInflater.from(context).inflate(R.layout.user_top_part, this)
    }
}

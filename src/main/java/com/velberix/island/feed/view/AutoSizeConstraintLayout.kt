/*
 * ConstraintLayout that reapplies AutoSize's global density conversion each time it builds a
 * child's layout params from XML attributes.
 */
package com.velberix.island.feed.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import me.jessyan.autosize.AutoSizeCompat

class AutoSizeConstraintLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams {
        // This runs before super so that the dimensions super reads from attrs use the adapted
        // density.
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
        return super.generateLayoutParams(attrs)
    }
}

package com.velberix.island.home.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The home header; inflated from XML.
 */
class HomeTopView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs)

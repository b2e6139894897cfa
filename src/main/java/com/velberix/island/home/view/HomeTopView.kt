package com.velberix.island.home.view

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * No constructor takes a Context or AttributeSet, so it cannot be inflated from XML.
 */
class HomeTopView protected constructor() : ConstraintLayout(null)

/*
 * Declares a ConstraintLayout subclass holding a nullable cover URL, with only a protected Context
 * constructor.
 */
package com.velberix.island.publish.view

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout

class PublishUploadingView: ConstraintLayout {
    public var coverUrl: String? = null

    protected constructor(context: Context) : super(context)
}

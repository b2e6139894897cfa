/*
 * Gives every view referenced by a ConstraintLayout Group the same lambda, each wrapped in its own
 * ClickListenerWrapper.
 */
package com.galbelix.commonbase.util

import android.view.View
import androidx.constraintlayout.widget.Group

/**
 * 给Group中包含的所有view添加点击函数
 */
fun Group.setAllOnClickListener(listener: (View) -> Unit) {
    referencedIds.forEach { id ->
        rootView.findViewById<View>(id).setOnClickListener(ClickListenerWrapper(listener))
    }
}

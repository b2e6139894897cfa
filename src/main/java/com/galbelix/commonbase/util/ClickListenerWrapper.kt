/*
 * Adapts a Kotlin lambda to View.OnClickListener, running it and then passing the clicked view to
 * AopAutoTrackHelper.trackViewOnClick.
 */
package com.galbelix.commonbase.util

import android.view.View
import com.xiaomi.bn.aop.AopAutoTrackHelper

class ClickListenerWrapper(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        listener.invoke(view)
        AopAutoTrackHelper.trackViewOnClick(view)
    }
}

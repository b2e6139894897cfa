/*
 * Singleton click listener that only reports the clicked view to AopAutoTrackHelper and raises no
 * action; feed cards in the "my" category attach it to the avatar.
 */
package com.velberix.island.user.vo

import android.view.View
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper

internal object TrackClickListener : View.OnClickListener {
    init {
        AppMethodBeat.i(16790);
        AppMethodBeat.o(16790);
    }

    override fun onClick(v: View) {
        AppMethodBeat.i(16789);


        AopAutoTrackHelper.trackViewOnClick(v)
        AppMethodBeat.o(16789);
    }
}

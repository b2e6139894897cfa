/*
 * Singleton click listener that only reports the clicked view to AopAutoTrackHelper and raises no
 * action; feed cards in the "my" category attach it to the author name.
 */
package com.velberix.island.user.vo

import android.view.View
import com.tencent.matrix.trace.core.AppMethodBeat
import com.xiaomi.bn.aop.AopAutoTrackHelper

internal object TrackClickListenerAlt : View.OnClickListener {
    init {
        AppMethodBeat.i(16792);
        AppMethodBeat.o(16792);
    }

    override fun onClick(v: View) {
        AppMethodBeat.i(16791);


        AopAutoTrackHelper.trackViewOnClick(v)
        AppMethodBeat.o(16791);
    }
}

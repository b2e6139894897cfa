/*
 * Each tap posts 1 on the LiveEventBus channel "home_select_page"; the clicked view is ignored.
 */
package com.velberix.island.feed

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus

object HomeTabClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {
        LiveEventBus.get("home_select_page").post(1)
    }
}

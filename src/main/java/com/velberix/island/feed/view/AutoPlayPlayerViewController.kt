/*
 * Player view controller that passes the start and resume lifecycle callbacks to the base
 * controller only while FocusState.focusEnabled is true, and drops them otherwise.
 */
package com.velberix.island.feed.view

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.velberix.island.home.export.FocusState
import com.velberix.island.playerview.player.BasePlayerViewController

class AutoPlayPlayerViewController @JvmOverloads constructor(
        context: Context, lifecycle: Lifecycle) : BasePlayerViewController(context, lifecycle) {

    override fun onStart() {
        if (FocusState.focusEnabled) {
            super.onStart()
        }
    }

    override fun onResume() {
        if (FocusState.focusEnabled) {
            super.onResume()
        }
    }

}

/*
 * Feed card player controller that passes start and resume on only while FocusState.focusEnabled
 * is true. It turns refresh into a pause followed by applyPlayState, and leaves restore and the
 * top-activity check empty.
 */
package com.velberix.island.feed.view

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.velberix.island.home.export.FocusState
import com.velberix.island.playerview.player.FeedPlayerViewController

class CardPlayerViewController @JvmOverloads constructor(
        context: Context, lifecycle: Lifecycle
) : FeedPlayerViewController(context, lifecycle) {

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

    override fun refreshPlayback() {
        // A null playerView skips the pause, but applyPlayState still runs.
        playerView?.pause()
        applyPlayState()
    }


    override fun restorePlayback() {
        // do nothing
    }


    override fun isTopActivity() {
        // do nothing
    }

}

/*
 * Contract for items that can be activated, deactivated and queried for playback.
 */
package com.velberix.island.feed.view.player

import android.view.ViewGroup

interface PlayerItem {
    fun onActive()
    fun inActive()
    fun isPlaying(): Boolean
    fun getOwner(): ViewGroup?
}

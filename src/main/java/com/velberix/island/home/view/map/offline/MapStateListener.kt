package com.velberix.island.home.view.map.offline

/**
 * Notified when the map is shown and again when it is hidden.
 */
interface MapStateListener {
    fun onMapShown()
    fun onMapHidden()
}

package com.velberix.island.home.view.map.offline

/**
 * Notified when the map package has been loaded, or when loading it failed.
 */
interface MapStateListener {
    fun onLoaded()
    fun onError()
}

package com.velberix.island.playerview

interface SpeedChangeListener {
    /**
     * This is called with the new speed each time it changes.
     */
    fun onSpeedChanged(speed: Float)
}

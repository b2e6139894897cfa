package com.velberix.island.playerview

interface AspectRatioListener {
    /**
     * This is called with the new aspect ratio each time it changes.
     */
    fun onAspectRatioChanged(aspectRatio: Float)
}

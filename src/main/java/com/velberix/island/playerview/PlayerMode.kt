package com.velberix.island.playerview

/**
 * The play mode reported with playback tracking; the card feed plays immersive only.
 */
enum class PlayerMode {
    IMMERSIVE
}

package com.velberix.island.playerview

/**
 * How a player view is shown: NORMAL (the video above the page's content, portrait) or IMMERSIVE
 * (the video filling the page, controls over it).
 */
enum class PlayerViewMode {
    NORMAL,
    IMMERSIVE
}

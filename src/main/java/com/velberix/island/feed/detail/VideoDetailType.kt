package com.velberix.island.feed.detail

/**
 * How a video detail cover is laid out: the normal portrait detail, the immersive (full-screen
 * portrait) mode, or landscape.
 */
enum class VideoDetailType {
    NORMAL, IMMERSIVE, LANDSCAPE
}

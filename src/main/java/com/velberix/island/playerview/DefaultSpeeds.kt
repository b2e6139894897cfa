/*
 * Fallback playback speeds, fastest first, used when no speed list is configured.
 */
package com.velberix.island.playerview

val defaultSpeeds = arrayListOf(2.0f, 1.5f, 1.25f, 1.0f, 0.75f)

/*
 * Process-wide in-memory map from a play id to a saved long value, held in a single object for the
 * life of the process.
 */
package com.velberix.island.feed.export

object PlayStatusCache {

    private val playStatusMap = HashMap<String, Long>()
    var isEnabled: Boolean = true
        private set

    fun savePlayStatus(id: String, value: Long) {
        playStatusMap[id] = value
    }

    fun getPlayStatus(id: String): Long {
        // -1 means no saved value, so a stored -1 cannot be told apart from an unknown id.
        return playStatusMap[id] ?: -1
    }

    fun removePlayStatus(key: String) {
        playStatusMap.remove(key)
    }

}

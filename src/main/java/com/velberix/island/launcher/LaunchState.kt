/*
 * Holds one process-wide launch timestamp, which stays zero until a caller sets it; JvmStatic
 * gives Java callers static accessors.
 */
package com.velberix.island.launcher

object LaunchState {
    @JvmStatic
    var timestamp: Long = 0
}

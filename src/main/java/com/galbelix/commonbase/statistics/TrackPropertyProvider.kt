/*
 * Supplies extra properties for tracked events, chosen by key.
 */
package com.galbelix.commonbase.statistics

/**
 * 埋点参数提供类
 */
interface TrackPropertyProvider {
    fun getTrackProperty(key: String = ""): Map<String, Any>?
}

package com.galbelix.commonbase.statistics

/**
 * 埋点参数
 */
data class TrackGeneralParams(
    val actionType: String,// 行为类型
    val sourcePage: String, // 来源页面
    val belongPage: String,// 所属页面
    val trackPropertyProvider: TrackPropertyProvider?,
    val subTrackPropertyProvider: TrackPropertyProvider?,
)

package com.galbelix.commonbase.statistics

/** The name other modules use for [TrackGeneralParams]. */
typealias TrackParams = TrackGeneralParams

/*
 * Supplies a timestamp: system wall time when no offset is set, otherwise the offset plus elapsed
 * time since boot.
 */
package com.galbelix.commonbase.activity

import android.os.SystemClock

/**
 * 本地时间偏差校准，通过[SyncedClock.now]获取时间戳。
 */
object SyncedClock {
    private var offset: Long = 0
    private var hasOffset: Boolean = false

    // 返回经偏移量校准后的时间戳，未设置偏移量时返回系统时间
    fun now(): Long {
        if (!hasOffset) {
            return System.currentTimeMillis()
        }
        return offset + SystemClock.elapsedRealtime()
    }
}

/*
 * Gates the rating dialog. It shows only when DeviceUtils.isNight() holds, the user has not gone
 * to rate, AppStatsTracker reports the same day, and the stored intervals have passed. It then
 * records the time and shows the dialog.
 */
package com.velberix.island.home

import android.content.Context
import com.galbelix.commonbase.account.AppPrefs
import com.galbelix.commonbase.statistics.AppStatsTracker
import com.galbelix.commonbase.util.DeviceUtils

object NpsDialogScheduler {

    /**
     * Read once when this object is first used, so later config pushes apply only in a new
     * process. The default 30 days gives 2,592,000,000 ms.
     */
    private val dayIntervalMillis = HomePrefs.getStoreScoreIntervalDay().toLong() * 24 * 60 * 60 * 1000
    private val minuteIntervalMillis = HomePrefs.getStoreScoreIntervalMinute().toLong() * 60 * 1000

    fun shouldShow(context: Context, currentPage: String): Boolean {
        if (!DeviceUtils.isNight() || HomePrefs.isNpsDialogGotoMark()) {
            return false
        }
        val now = System.currentTimeMillis()
        // same day
        if (!AppStatsTracker.isSameDay(now)) {
            return false
        }
        // respect the interval between twice
        if (now - HomePrefs.getNpsDialogShowTime() <= dayIntervalMillis) {
            return false
        }
        if ((now - AppStatsTracker.getAppStartTime() + AppPrefs.getAppLastUseTime()) <= minuteIntervalMillis) {
            return false
        }
        HomePrefs.setNpsDialogShowTime(now)
        NpsDialog(context, currentPage).show()
        return true
    }
}

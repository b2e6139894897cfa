package com.galbelix.commonbase.statistics

import com.galbelix.commonbase.model.ModelBase
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

/** Video-view reporting under the name the feed uses; [AppStatsTracker.trackView] does the work. */
object StatisticsManager {
    fun reportVideoPlay(videoId: String?, consumer: Consumer<in ModelBase<JsonObject>>) = AppStatsTracker.trackView(videoId, consumer)
}

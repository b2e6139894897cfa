package com.galbelix.commonbase.statistics

import com.galbelix.commonbase.model.ModelBase
import com.google.gson.JsonObject
import io.reactivex.functions.Consumer

/** Video-view reporting under the name the card feed uses; [AppStatsTracker.trackView] does the work. */
object VideoPlayReporter {
    fun report(videoId: String?, consumer: Consumer<in ModelBase<JsonObject>>) = AppStatsTracker.trackView(videoId, consumer)
}

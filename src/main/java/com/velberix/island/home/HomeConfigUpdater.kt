/*
 * Applies a pushed JSON config by copying the two store-score interval fields into HomePrefs; a
 * key missing from the payload leaves its stored value untouched.
 */
package com.velberix.island.home

import com.google.gson.JsonObject
import com.galbelix.commonbase.router.ConfigListener
import com.xiaomi.bn.utils.coreutils.GsonUtils

class HomeConfigUpdater : ConfigListener {
    override fun getConfigName(): String {
        return ""
    }

    override fun configUpdate(config: String) {
        val obj = GsonUtils.fromJson(config, JsonObject::class.java)
        // If the text does not parse to an object, obj is null and nothing is written.
        obj?.apply {
            if (has("store_score_intervals_day")) {
                val value = get("store_score_intervals_day")
                HomePrefs.setStoreScoreIntervalDay(value.asInt)
            }
            if (has("store_score_intervals_minute")) {
                val value = get("store_score_intervals_minute")
                HomePrefs.setStoreScoreIntervalMinute(value.asInt)
            }
        }
    }
}

/*
 * Persists player settings in the "player_pref" store and parses the saved player config on
 * demand. PlayerConfigListener writes the raw JSON through setPlayerConfig, and the speed getters
 * read it lazily and cache the parsed result in memory. A later setPlayerConfig does not clear
 * either cache, so new values take effect only after the process restarts. A non-positive
 * fast-forward value is the exception and is re-read on every call.
 */
package com.velberix.island.playerview

import com.google.gson.reflect.TypeToken
import com.galbelix.commonbase.storage.MmkvStore
import com.xiaomi.bn.utils.coreutils.GsonUtils
import org.json.JSONException
import org.json.JSONObject

object PlayerPrefs {
    private val prefs = MmkvStore.openStore("player_pref")

    fun setBarrageOpen(open: Boolean) {
        prefs.encode("barrage_open", open)
    }

    fun isBarrageOpen(): Boolean {
        // Barrage counts as open until the user turns it off.
        return prefs.decodeBool("barrage_open", true)
    }

    fun setLastBarrageInput(input: String) {
        prefs.encode("barrage_last_input", input)
    }

    fun getLastBarrageInput(): String? {
        return prefs.decodeString("barrage_last_input")
    }

    fun setPlayerConfig(config: String) {
        prefs.encode("player_config", config)
    }

    private var cachedSpeeds: List<Float>? = null
    /**
     * If the config is missing, "{"… the saved text is null, JSONObject("") throws JSONException,
     * and the catch falls through to the default list. Any empty or absent "speed" entry also ends
     * with a copy of defaultSpeeds. The cached list is returned itself, so callers share one
     * instance.
     */
    fun getSpeedOptions(): List<Float>? {
        if (cachedSpeeds.isNullOrEmpty()) {
            try {
                val config = JSONObject(prefs.decodeString("player_config") ?: "")
                cachedSpeeds = GsonUtils.fromJson(
                    config.optString("speed"),
                    object : TypeToken<List<Float>>() {}.type
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (cachedSpeeds.isNullOrEmpty()) {
                cachedSpeeds = ArrayList()
                (cachedSpeeds as ArrayList<Float>).addAll(defaultSpeeds)
            }
        }
        return cachedSpeeds
    }

    private var cachedFastForwardSpeed = 0f
    fun getFastForwardSpeed(): Float {
        // Zero means not yet read, so a configured value of 0 or below is cached but parsed again
        // on every call.
        if (cachedFastForwardSpeed > 0) {
            return cachedFastForwardSpeed
        }
        var fastForward = 3.0f
        try {
            val config = JSONObject(prefs.decodeString("player_config") ?: "")
            // A config without "fast_forward" yields 3.0, which matches the fallback used when
            // parsing fails.
            fastForward = config.optDouble("fast_forward", 3.0).toFloat()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        cachedFastForwardSpeed = fastForward
        return cachedFastForwardSpeed
    }
}

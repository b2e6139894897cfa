/*
 * Sampling setting serialised as "p", set at construction to 50 in debug mode and 1 otherwise.
 */
package com.galbelix.commonbase.analytics

import com.google.gson.annotations.SerializedName
import com.galbelix.commonbase.util.AppEnvUtil

class CatchExConfig {
    @SerializedName("p")
    val sampleRate: Long? = when (AppEnvUtil.isDebugMode()) {
        true -> 50L
        false -> 1L
    }
}

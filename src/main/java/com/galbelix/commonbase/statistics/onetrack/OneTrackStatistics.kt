package com.galbelix.commonbase.statistics.onetrack

import android.content.Context
import com.xiaomi.bn.utils.logger.Logger
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Event tracking facade. The OneTrack SDK behind it is not in the build, so each event is kept in
 * [events] (with the common properties and the logged-in user merged in) and written to the log.
 */
object OneTrackStatistics {
    /** The same object, for callers that go through `instance`. */
    val instance: OneTrackStatistics
        get() = this

    private val commonProperties = ConcurrentHashMap<String, Any>()

    /** Every tracked event in order: its name and its merged properties. */
    val events: MutableList<Pair<String, Map<String, Any?>>> = Collections.synchronizedList(ArrayList())

    var networkEnabled = false
        private set
    var userId: String? = null
        private set

    fun trackEvent(name: String, params: Map<String, Any?>?) {
        val properties = HashMap<String, Any?>(commonProperties)
        userId?.let { properties["user_id"] = it }
        params?.let { properties.putAll(it) }
        events.add(Pair(name, properties))
        Logger.debug("OneTrack", "event: $name, properties: $properties, network: $networkEnabled")
    }

    /** Added to every later event; a null value removes the property. */
    fun setCommonProperty(key: String, value: Any?) {
        if (value == null) commonProperties.remove(key) else commonProperties[key] = value
    }

    /** Network use starts only after the privacy agreement, which turns it on. */
    fun setNetworkEnabled(context: Context, enabled: Boolean) {
        networkEnabled = enabled
    }

    fun login(userId: String, isNewUser: Boolean) {
        this.userId = userId
        Logger.debug("OneTrack", "login: $userId, new user: $isNewUser")
    }

    fun logout() {
        userId = null
    }
}

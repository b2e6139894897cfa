package com.galbelix.commonbase.util

/**
 * Returns a new map of key-value pairs with non-null keys and values.
 */
fun <K, V> Map<out K, V?>.filterNotNull(): Map<K, V> {
    // Pairs with a null key or value are dropped. toMap keeps the iteration order.
    return mapNotNull { (k, v) ->
        if (k != null && v != null) {
            k to v
        } else {
            null
        }
    }.toMap()
}

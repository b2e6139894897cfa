package com.galbelix.commonbase.util

/**
 * A video waiting to be opened once the main screen has the focus: the main screen reads it as
 * the class it expects and clears it after opening it.
 */
object PendingVideoHolder {
    private var pending: Any? = null

    /** The pending video if there is one of that class, else null. */
    @JvmStatic
    fun <T> get(clazz: Class<T>): T? = if (clazz.isInstance(pending)) clazz.cast(pending) else null

    @JvmStatic
    fun clear() {
        pending = null
    }
}

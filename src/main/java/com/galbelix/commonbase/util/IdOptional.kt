package com.galbelix.commonbase.util

/**
 * A value that may be absent, for streams that cannot carry null.
 */
class IdOptional<T>(private val value: T?) {
    fun isEmpty(): Boolean = value == null

    /** The value; only call it when [isEmpty] is false. */
    fun get(): T = value!!
}

package com.galbelix.commonbase.base

import androidx.lifecycle.Lifecycle

/**
 * Describes a fragment together with the container, tag and lifecycle state it is added with
 */
interface FragmentHolder {

    /**
     * Fragment
     */
    fun getFragment(): BaseFragment2

    /**
     * Container resource
     */
    fun getContainerId(): Int

    /**
     * Fragment Tag Name
     */
    fun getTagName(): String?

    /**
     * Lifecycle state
     */
    fun getLifecycleSate(): Lifecycle.State

    /**
     * Handle back pressed
     * @return true 表示事件被消费
     */
    fun handleBackPressed(): Boolean
}

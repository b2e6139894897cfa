/*
 * Exposes an AutoDispose ScopeProvider that implementers supply for scoping subscriptions.
 */
package com.galbelix.commonbase.base.lifecycle

import com.uber.autodispose.ScopeProvider

/**
 * 定义 LifecycleProvider 提供者
 */
interface AutoDisposeProvider<T> {
    val lifecycleProvider: ScopeProvider
}

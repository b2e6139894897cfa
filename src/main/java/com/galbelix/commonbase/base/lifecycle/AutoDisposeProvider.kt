package com.galbelix.commonbase.base.lifecycle

import com.uber.autodispose.n

/**
 * 定义 LifecycleProvider 提供者
 */
interface AutoDisposeProvider<T> {
    val lifecycleProvider: n
}

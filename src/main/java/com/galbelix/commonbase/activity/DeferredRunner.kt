package com.galbelix.commonbase.activity

import io.reactivex.functions.Action
import java.lang.ref.SoftReference
import java.util.concurrent.CopyOnWriteArrayList

// 未就绪时提交的任务以软引用缓存，就绪后统一执行
object DeferredRunner {
    private var ready = false
    private val pending = CopyOnWriteArrayList<SoftReference<Action>>()

    val instance: DeferredRunner
        get() = this

    fun setReady(ready: Boolean) {
        this.ready = ready
        if (ready) {
            for (action in pending) {
                // An action reclaimed under memory pressure before readiness is skipped and never
                // runs.
                val actionRef = action.get() ?: continue
                actionRef.run()
            }
            // Cleared only after every queued action has run.
            pending.clear()
        }
    }

    fun whenReady(action: Action) {
        if (ready) {
            action.run()
        } else {
            pending.add(SoftReference(action))
        }
    }
}

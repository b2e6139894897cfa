/*
 * Holds actions submitted while not ready and runs them in submission order once setReady(true) is
 * called; while ready, whenReady runs each action at once.
 */
package com.galbelix.commonbase.activity

import io.reactivex.functions.Action
import java.util.concurrent.CopyOnWriteArrayList

// 未就绪时提交的任务缓存起来，就绪后统一执行
object DeferredRunner {
    private var ready = false
    private val pending = CopyOnWriteArrayList<Action>()

    val instance: DeferredRunner
        get() = this

    fun setReady(ready: Boolean) {
        this.ready = ready
        if (ready) {
            for (action in pending) {
                // Each action queued before readiness is held strongly and runs here.
                action.run()
            }
            // The loop walks a snapshot of the CopyOnWriteArrayList, so this clear empties the
            // queue of the actions that just ran.
            pending.clear()
        }
    }

    fun whenReady(action: Action) {
        if (ready) {
            action.run()
        } else {
            pending.add(action)
        }
    }
}

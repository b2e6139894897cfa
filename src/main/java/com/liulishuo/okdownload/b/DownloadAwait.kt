/*
 * Bridges the callback-based DownloadTask to coroutines: await enqueues the task with a listener
 * built by taskListener and suspends until taskEnd resumes the continuation, either with a
 * DownloadResult or with the real exception.
 */
package com.liulishuo.okdownload.b

import com.liulishuo.okdownload.b.a.taskListener
import com.liulishuo.okdownload.DownloadTask
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * @Describe 使只有下载任务在协同程序取消时被取消
 */
internal fun CancellableContinuation<*>.cancelDownloadOnCancellation(task: DownloadTask) {
    // Cancelling the waiting coroutine cancels the download task through this handler.
    invokeOnCancellation { task.cancel() }
}

/**
 * 开始下载并等待它完成。
 */
suspend fun DownloadTask.await(onStart: () -> Unit = {}) =
    suspendCancellableCoroutine<DownloadResult> { cont ->
        enqueue(taskListener({
            cont.cancelDownloadOnCancellation(this@await)
        }) { _, cause, e ->
            if (e != null) {
                cont.resumeWithException(e)
            } else {
                cont.resume(DownloadResult(cause))
            }
        })
        // onStart runs as soon as enqueue returns, not when the download actually starts.
        onStart()
    }

package com.liulishuo.okdownload.b.a

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.DownloadListener2

/**
 * taskEnd forwards task end and taskStart forwards task start to the given
 * lambdas.
 */
fun taskListener(
    onTaskStart: (task: DownloadTask) -> Unit,
    onTaskEnd: (task: DownloadTask, cause: EndCause, realCause: Exception?) -> Unit
) = object : DownloadListener2() {
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        onTaskEnd(task, cause, realCause)
    }

    override fun taskStart(task: DownloadTask) {
        onTaskStart(task)
    }
}

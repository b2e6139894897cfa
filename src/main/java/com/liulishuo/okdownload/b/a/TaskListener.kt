package com.liulishuo.okdownload.b.a

import com.liulishuo.okdownload.a.b.a_2
import com.liulishuo.okdownload.a.i.b_2
import com.liulishuo.okdownload.c_2

/**
 * The three-argument a forwards task end and the one-argument a forwards task start to the given
 * lambdas.
 */
fun taskListener(
    onTaskStart: (task: c_2) -> Unit,
    onTaskEnd: (task: c_2, cause: a_2, realCause: Exception?) -> Unit
) = object : b_2 {
    override fun a(task: c_2, cause: a_2, realCause: Exception?) {
        onTaskEnd(task, cause, realCause)
    }

    override fun a(task: c_2) {
        onTaskStart(task)
    }
}

/*
 * Wraps the EndCause of a finished download; isCompleted is true only for COMPLETED.
 */
package com.liulishuo.okdownload.b

import com.liulishuo.okdownload.core.cause.EndCause

/**
 * @Describe 返回下载结果
 */
data class DownloadResult internal constructor(private val cause: EndCause) {

    val isCompleted: Boolean
        get() = cause === EndCause.COMPLETED

}

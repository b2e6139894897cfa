package com.liulishuo.okdownload.b

import com.liulishuo.okdownload.a.b.a_2

/**
 * @Describe 返回下载结果
 */
data class DownloadResult internal constructor(private val cause: a_2) {

    /**
     * Identity check, so only the exact COMPLETED constant counts.
     */
    val isCompleted: Boolean
        get() = cause === a_2.COMPLETED

}

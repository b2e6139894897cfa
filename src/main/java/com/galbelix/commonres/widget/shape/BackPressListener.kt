/*
 * Callback with a single method, run when a back key press is detected.
 */
package com.galbelix.commonres.widget.shape

/**
 * 返回事件回调接口
 */
interface BackPressListener {
    fun onBack()
}

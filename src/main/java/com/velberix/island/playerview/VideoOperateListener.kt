/*
 * Callback for reporting a video action, with an optional lesson name.
 */
package com.velberix.island.playerview

/**
 * 追踪视频操作
 */
interface VideoOperateListener {
    fun trackVideoOperate(action: String, lessonName: String? = null);
}

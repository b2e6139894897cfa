package com.velberix.island.home.export

/**
 * 首页对外提供的“刷新焦点计数器”能力。
 */
interface FocusUpdateCounter {
    /**
     * 获取焦点刷新次数。
     */
    fun getFocusUpdateCount(): Int
}

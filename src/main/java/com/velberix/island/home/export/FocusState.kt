package com.velberix.island.home.export

/**
 * 首页的焦点状态。
 */
object FocusState {
    /**
     * Starts true, so focus stays enabled until setFocusEnabled(false) runs.
     */
    private var focusEnabled = true

    @JvmStatic
    fun setFocusEnabled(enabled: Boolean) {
        focusEnabled = enabled
    }

    @JvmStatic
    fun getFocusEnabled(): Boolean {
        return focusEnabled
    }
}

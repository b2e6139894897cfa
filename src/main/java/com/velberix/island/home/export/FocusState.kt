package com.velberix.island.home.export

/**
 * 首页的焦点状态。
 */
object FocusState {
    /**
     * Starts true, so focus stays enabled until setFocusEnabled(false) runs.
     */
    private var enabled = true

    /** The property form some callers read. */
    val focusEnabled: Boolean
        @JvmName("focusEnabled") get() = enabled

    @JvmStatic
    fun setFocusEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun getFocusEnabled(): Boolean {
        return enabled
    }

    /**
     * Once the privacy agreement is accepted, the home feed has the focus.
     */
    @JvmStatic
    fun onProtocolAgreed() {
        setFocusEnabled(true)
    }
}

/*
 * Holds an empty-state message and flags; by default there is no text, no login button, and a
 * horizontal style.
 */
package com.velberix.island.feed.model

import com.meituan.robust.ChangeQuickRedirect

data class EmptyModel(var emptyMsg: String = "", val showingLoginBtn: Boolean = false, val horizontalStyle: Boolean = true) {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Immutable holder for a single title string, empty by default.
 */
package com.velberix.island.feed.model

import com.meituan.robust.ChangeQuickRedirect

data class TitleModel(val title: String = "") {
    companion object {
        @JvmField
        var patchRedirect: ChangeQuickRedirect? = null
    }
}
